/*
 * Runnable that forwards run to the OverviewSetupTask given at construction and adds nothing else.
 */
package app.dataprovider;

public final class RunDelegate implements Runnable {
    public final Runnable delegate;

    public RunDelegate(OverviewSetupTask task) {
        this.delegate = task;
    }

    @Override
    public void run() {
        this.delegate.run();
    }
}
