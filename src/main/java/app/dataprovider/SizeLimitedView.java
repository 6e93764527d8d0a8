/*
 * A SceneNode whose measured size can be capped by a maximum width and height, where 0 means no
 * cap. When the base class does not handle a tap, double-tap or fling, the event is passed on
 * together with the parent view, and the override returns false.
 */
package app.dataprovider;

import android.content.Context;
import android.view.MotionEvent;

import androidx.activity.n;

public final class SizeLimitedView extends SceneNode {

  public int maxWidth = 0;
  public int maxHeight = 0;

  @Override
  public final boolean onDoubleTap(MotionEvent e) {
    if (!(super.onDoubleTap(e))) {
      n.s(e, getParent());
      return false;
    }
    return true;
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float speedX, float speedY) {
    // A fling missing its start or end event is reported as unhandled and never reaches the base
    // class.
    if (e1 != null && e2 != null) {
      if (!(super.onFling(e1, e2, speedX, speedY))) {
        n.t(e1, e2, speedX, speedY, getParent());
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    // With a measured width of 800, a maxWidth of 600 gives 600, while 0 keeps 800.
    if (maxWidth != 0) { width = Math.min(width, maxWidth); }
    if (maxHeight != 0) { height = Math.min(height, maxHeight); }
    setMeasuredDimension(width, height);
  }

  @Override
  public final boolean onSingleTapConfirmed(MotionEvent e) {
    if (!(super.onSingleTapConfirmed(e))) {
      n.u(e, getParent());
      return false;
    }
    return true;
  }

  @Override
  public final boolean onSingleTapUp(MotionEvent e) {
    if (!(super.onSingleTapUp(e))) {
      n.v(e, getParent());
      return false;
    }
    return true;
  }

  public SizeLimitedView(Context context) {
    super(context);
  }

  /**
   * requestLayout makes the next onMeasure apply the new cap.
   */
  public void setMaximumHeight(int height) {
    this.maxHeight = height;
    requestLayout();
  }

  public void setMaximumWidth(int width) {
    this.maxWidth = width;
    requestLayout();
  }
}
