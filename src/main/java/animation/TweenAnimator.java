package animation;

/**
 * Holder of the tween step type used by the radius and page-index steps.
 */
public final class TweenAnimator {
    private TweenAnimator() {
    }

    /**
     * A step of an OffsetAnimation, under the name the tween steps use.
     */
    public abstract static class Callback extends OffsetAnimation.Listener {
    }
}
