package base;

/** Sets the progress bar of a viewer screen to a value. */
public final class ProgressUpdateRunnable implements Runnable {
    private final BaseViewerActivity activity;
    private final int progress;

    public ProgressUpdateRunnable(BaseViewerActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        activity.progressBar.setProgress(progress);
    }
}
