package app.dataprovider;

/**
 * Settles the load of a vector animation unit once its composition has been read or has failed.
 */
public final class AnimationLoadCompletion implements Runnable {
    public final AnimationView view;

    public AnimationLoadCompletion(AnimationView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.dispatchLoad(true, view.renderMode);
    }
}
