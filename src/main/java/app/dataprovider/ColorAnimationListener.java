package app.dataprovider;

import app.animation.OffsetAnimation;

public final class ColorAnimationListener extends OffsetAnimation.Callback {
    public final BlindableView view;
    public final int endColor;
    public final int startColor;

    public ColorAnimationListener(BlindableView view, int startColor, int endColor) {
        this.view = view;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public final boolean a(float valueIn) {
        this.view.setBackgroundColor((int)this.view.colorEvaluator.evaluate(valueIn, startColor, endColor));
        return false;
    }
}
