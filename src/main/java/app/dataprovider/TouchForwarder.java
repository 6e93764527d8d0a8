package app.dataprovider;

import android.view.MotionEvent;
import android.view.View;

public final class TouchForwarder implements View.OnTouchListener {

  public final RecyclerSetupTask gestureHandler;

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    // Every touch on the view goes to the flex container, and its result decides whether the
    // touch is consumed.
    return gestureHandler.flexContainerView.onTouchEvent(event);
  }

  public TouchForwarder(RecyclerSetupTask gestureHandler) {
    this.gestureHandler = gestureHandler;
  }
}
