package app.dataprovider;

public final class InvalidateRunnable2 implements Runnable {
    public final BlindableView view;
    public InvalidateRunnable2(BlindableView view) {
        this.view = view;
    }
    @Override
    public final void run() {
        this.view.invalidate();
    }
}
