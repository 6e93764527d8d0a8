package app.dataprovider;

import android.animation.ValueAnimator;
import android.content.Context;

import com.dratazo.sdk.core.ui.manager.UnitManager;

public final class TimedTimelineView extends TimelineView {

  public long lastTime = 0;

  @Override
  public final void onPlaybackUpdate(ValueAnimator valueAnimator) {
    // The animated fraction becomes milliseconds: 0.25 × 2000 gives 500. Listeners are only
    // notified when that value changes. Playing only moves forward, so an earlier time is a new
    // loop or a new start: its markers count from the start (-1), not back from lastTime.
    long time = Math.round(((Number)valueAnimator.getAnimatedValue()).floatValue() * duration);

    if (time != lastTime) {
      notifyTimeChanged(time, time < lastTime ? -1 : lastTime, false);
    }
  }

  @Override
  public long getCurrentTime() {
    long value = super.getCurrentTime();
    // A zero from the base is replaced by lastTime.
    if (value == 0) {
      value = lastTime;
    }
    return value;
  }

  public final void notifyTimeChanged(long newValue, long oldValue, boolean trigger) {
    // Markers between the old and new time fire before lastTime moves.
    fireMarkers(newValue, oldValue, trigger);
    lastTime = newValue;
    syncToPlayback(trigger, false);

    if (pendingSource != null) {
      String script;

      script = "window.core.triggerFunction('" + this.proxyId + "', 'notifyUnits')";
      ((UnitManager) manager).evaluateScript(script, null);
    }
  }

  @Override
  public final void allocate() {
    super.allocate();
    if (loaded) {
      fireMarkers(lastTime, -1, false);
    }
  }

  @Override
  public final void setPropertyValue(String name, float value, boolean animated) {
    float percent;

    super.setPropertyValue(name, value, animated);
    percent = Math.max(Math.min(value, 100.0F), 0.0F);
    if (name.equals("time")) {
      // The percent spans every repetition, or one loop when endless; lastTime is the time in its
      // loop. With repeat 1 and duration 2000, 50 gives 2000 ms, 75 gives 1000 and 100 gives 2000.
      long time = Math.round(percent * (repeatCount == -1 ? duration : (repeatCount + 1) * duration) / 100.0F);
      notifyTimeChanged(time > duration ? (time - 1) % duration + 1 : time, lastTime, true);
    } else if (name.equals("markers") && !markerList.isEmpty()) {
      // The raw value picks a marker index, clamped to the list. With 4 markers, 50 gives
      // round(1.5) = 2.
      notifyTimeChanged(toTimeMillis((Number)markerList.get(Math.min(Math.max(0, Math.round(value * (markerList.size() - 1) / 100.0F)), markerList.size() - 1))), lastTime, true);
    }
  }

  @Override
  public void setCurrentTime(long time) {
    super.setCurrentTime(time);
    if (!getIsPlaying()) {
      long previousTime = lastTime;

      // Reads back the wrapped in-loop time after the seek.
      lastTime = super.getCurrentTime();
      if (loaded) {
        notifyTimeChanged(lastTime, previousTime, true);
      }
    }
  }

  public void setTime(Number seconds) {
    // Seconds become milliseconds.
    setCurrentTime((long)(seconds.doubleValue() * 1000.0D));
    if (getIsPlaying()) {
      notifyTimeChanged(lastTime, -1, false);
    }
  }

  @Override
  public final void onAttach() {
    if (attached) {
      fireMarkers(lastTime, -1, false);
    }
    super.onAttach();
  }

  public double getTime() {
    return lastTime / 1000.0F;
  }

  @Override
  public final boolean syncToPlayback(boolean trigger, boolean force) {

    float percent;
    if (repeatCount == -1) {
      percent = (float) (lastTime * 100) / duration;
    } else {
      // Progress covers all repetitions. Loop 1 at 500 ms, with repeat 1 and duration 2000, gives
      // 2500 × 100 / 4000 = 62.5. With -1 only the current loop counts.
      percent = (float) ((loopCount * duration + lastTime) * 100) / (repeatCount * duration + duration);
    }
    return getSyncable().sync("time", percent, trigger, force);
  }

  @Override
  public final long toTimeMillis(Number time) {
    // Marker keys and times are in seconds here, so 1.5 gives 1500 ms.
    return (long)(time.doubleValue() * 1000.0D);
  }

  public TimedTimelineView(Context context) {
    super(context);
  }
}
