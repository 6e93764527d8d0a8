/*
 * Plays a timeline on a ValueAnimator that runs from 0 to 1 over duration milliseconds and repeats
 * without end. The update listener uses repeatCount to decide when playback really ends. The
 * position is the animator's play time while running, or pausedTime while paused or stopped, and
 * loopCount holds the current repetition. Markers in the sorted markerList fire MARKER events as
 * time crosses them. play, pause, stop and the natural end send OBJECT_ events to the script side,
 * and subclasses supply onPlaybackUpdate, toTimeMillis and syncToPlayback.
 */
package app.dataprovider;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

import com.dratazo.sdk.core.ui.manager.UnitManager;
import sync.PlaybackSyncer;
import sync.SyncTarget;
import timing.PlaybackMath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TimelineView extends SceneNode implements SyncTarget {

  /**
   * 0 plays once, and -1 repeats forever.
   */
  public int repeatCount = 0;
  public long duration = 2000;
  public ArrayList markerList = new ArrayList();
  public PlaybackSyncer syncable = null;

  public ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
  /**
   * -1 means no time is kept; any other value is used as the position instead of the animator's.
   */
  public long pausedTime = -1;

  public long loopCount = 0;

  public boolean cancelled = false;
  /**
   * Set while end() is in progress so the listener does not call it again.
   */
  public boolean ending = false;

  public ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
      // Ends the animation once the last allowed repetition has been played through
      boolean inRange = repeatCount == -1 || (loopCount < repeatCount || (loopCount == repeatCount && animation.getCurrentPlayTime() <= duration * (repeatCount + 1)));
      // With repeatCount 1 and duration 2000, the end comes during loop 1 once the play time
      // passes 4000 ms.
      if (!inRange && !ending) {
        ending = true;
        animation.end();
        return;
      }

      if (!getIsPlaying()) {
        return;
      }
      // Update callbacks are skipped while a time is kept in pausedTime.
      if (pausedTime == -1) {
        onPlaybackUpdate(animation);
      }
    }
  };

  public Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationCancel(Animator animation) {
      cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      String script;

      // Android calls onAnimationEnd after onAnimationCancel too, so a cancel skips the stop and
      // OBJECT_END and clears the flag for the next run.
      if (!cancelled) {
        stop(false);
        script = "window.core.triggerEvent('"+ proxyId + "', 'OBJECT_END')";
        ((UnitManager) manager).evaluateScript(script, null);
      } else {
        cancelled = false;
      }
      ending = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
      // Repeats are counted only while no time is kept.
      if (pausedTime == -1) {
        loopCount++;
      }
    }
  };

  public TimelineView(Context context) {
    super(context);
    // RESTART with a linear interpolator makes the fraction grow evenly from 0 to 1 in each loop.
    this.animator.setRepeatMode(ValueAnimator.RESTART);
    this.animator.setInterpolator(new LinearInterpolator());
    this.animator.addUpdateListener(updateListener);
    this.animator.addListener(animatorListener);
    this.animator.setDuration(duration);
  }

  /**
   * Here marker keys are already taken as milliseconds.
   */
  public long toTimeMillis(Number time) {
    return time.longValue();
  }

  public void fireMarkers(long newTime, long oldTime, boolean trigger) {
    Number key;
    boolean reversed;

    reversed = newTime < oldTime;
    // Going backward, the list is reversed so markers fire from the latest to the earliest; it is
    // reversed again at the end so markerList stays ascending.
    if (reversed) {
      Collections.reverse(this.markerList);
    }
    Collection c = this.markerList;
    Iterator it = c.iterator();
    while (it.hasNext()) {
      key = (Number)it.next();
      if (isMarkerInRange(toTimeMillis(key), newTime, oldTime)) {
        String script;

        script = "window.core.triggerEvent('" + this.proxyId + "', 'MARKER', ['" + (String) markerIds.get(key) + "'])";
        ((UnitManager) manager).evaluateScript(script, null);
        if (this.markerList.size() > 1) {
          int index;

          index = this.markerList.indexOf(key);
          if (reversed) {
            // Maps the index back to its ascending position: with 5 reversed markers, a match at 0
            // becomes 4 and syncs 100.
            index = this.markerList.size() - 1 - index;
          }
          // With 3 markers, the second one syncs 1 × 100 / 2 = 50.
          getSyncable().sync("markers", (float) (index * 100) / (this.markerList.size() - 1), trigger, false);
        }
      }
    }
    if (reversed) {
      Collections.reverse(this.markerList);
    }
  }

  public boolean isMarkerInRange(long markerTime, long newTime, long oldTime) {
    return PlaybackMath.isInRange(markerTime, newTime, oldTime, duration, -1);
  }

  public void onPlaybackUpdate(ValueAnimator animation) {}

  @Override
  public void clear() {
    Runnable task;

    super.clear();
    pausedTime = -1;
    loopCount = 0;

    task = new Runnable() {
      @Override
      public void run() {
        animator.cancel();
      }
    };

    // cancel runs at once on the main thread and is posted to the view's queue from any other
    // thread.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      task.run();
    } else {
      post(task);
    }
  }

  public void seekForward(Number seconds) {
    int millis = (int)(seconds.floatValue() * 1000);
    long time = getCurrentTime() + millis;
    // Adds the loop offset so setCurrentTime can split it again. With duration 2000, loop 1, a
    // time of 1500 and a one-second seek, 2500 + 2000 = 4500 gives loop 2 at 500 ms.
    setCurrentTime(duration * loopCount + time);
  }

  public void seekBackward(Number seconds) {
    int millis = (int)(seconds.floatValue() * 1000);
    long time = getCurrentTime() - millis;
    setCurrentTime(duration * loopCount + time);
  }

  public long getCurrentTime() {
    long currentTime = -1;
    if (pausedTime == currentTime) {
      currentTime = animator.getCurrentPlayTime();
    } else {
      currentTime = pausedTime;
    }

    return currentTime;
  }

  public void setCurrentTime(long time) {
    // Negative times clamp to 0.
    long value = Math.max(0, time);

    if (duration != 0) {
      long currentLoop;

      currentLoop = (int) value / duration;
      loopCount = currentLoop;
      // With repeatCount 1 and duration 2000, a value of 2000 is in loop 1 and stays 2000, so the
      // end of the final loop is not wrapped to 0. A value of 4500 passes the last loop and is
      // pinned to loop 1 at 2000.
      if (currentLoop != repeatCount || duration != value) {
        value = value % duration;
      }
      if (repeatCount != -1 && currentLoop > repeatCount) {
        loopCount = repeatCount;
        value = duration;
      }
    }
    // While playing, the animator is moved; otherwise the time is kept for play() to apply.
    if (getIsPlaying()) {
      this.animator.setCurrentPlayTime(value);
    } else {
      pausedTime = value;
    }
  }

  public void setRepeatCount(Number count) {
    this.repeatCount = count.intValue();
    // The animator always repeats, and the finite count is enforced by the update listener.
    this.animator.setRepeatCount(ValueAnimator.INFINITE);
  }

  public void setDuration(Number seconds) {
    // Seconds become milliseconds: 1.5 gives 1500.
    this.duration = (long)(seconds.doubleValue() * 1000.0D);
    this.animator.setDuration(this.duration);
  }

  @Override
  public void setMarkers(Map<String, Object> markers) {
    String markerKey;

    // Null or empty input replaces the map. Otherwise each marker's "data" value is mapped to its
    // name and added to the existing entries.
    if ((markers == null) || (markers.size() <= 0)) {
      this.markerIds = new HashMap();
    } else {
      Iterator iterator = markers.keySet().iterator();
      while (iterator.hasNext()) {
        markerKey = (String)iterator.next();
        this.markerIds.put(((Map)markers.get(markerKey)).get("data"), markerKey);
      }
    }
    Collection c = this.markerIds.keySet();
    this.markerList = new ArrayList(c);
    Collections.sort(this.markerList, new NumberComparator());
  }

  @Override
  public void setPropertyValue(String key, float percent, boolean animated) {
    PlaybackSyncer playbackSyncer = getSyncable();
    playbackSyncer.externalChange = true;
  }

  public void setIsAutoPlay(Boolean autoPlay) {

  }

  public final void play() {
    String script;

    if (getIsPlaying()) {
      return;
    }
    this.animator.start();
    // start() begins at 0, so a kept time is applied afterwards and then cleared.
    if (this.pausedTime != -1) {
      this.animator.setCurrentPlayTime(this.pausedTime);
      this.pausedTime = -1;
    }
    script = "window.core.triggerEvent('"+ this.proxyId + "', 'OBJECT_PLAYED')";
    ((UnitManager) manager).evaluateScript(script, null);
  }

  public final void pause(Boolean notify) {
    String script;

    // The play time is captured before cancel() resets the animator; a time already kept (paused,
    // or set while stopped) stays.
    if (this.pausedTime == -1) {
      this.pausedTime = this.animator.getCurrentPlayTime();
    }
    this.animator.cancel();
    if (notify) {
      script = "window.core.triggerEvent('"+ this.proxyId + "', 'OBJECT_PAUSED')";
      ((UnitManager) manager).evaluateScript(script, null);
    }
  }

  public final void stop(Boolean fromUser) {
    String script;

    this.animator.cancel();
    // Resets the position and loop. OBJECT_STOPED is sent only when fromUser is false, as with the
    // natural end's stop(false).
    pausedTime = -1;
    loopCount = 0;
    if (!fromUser) {
      script = "window.core.triggerEvent('"+ this.proxyId + "', 'OBJECT_STOPED')";
      ((UnitManager) manager).evaluateScript(script, null);
    }
  }

  public boolean getIsPlaying() {
    // Both paused and stopped timelines count as not playing.
    return this.animator.isStarted() && this.animator.isRunning();
  }

  @Override
  public PlaybackSyncer getSyncable() {
    // One syncer is created on first use and reused after that.
    if (syncable == null) {
      syncable = new PlaybackSyncer(this);
    }

    return syncable;
  }

  @Override
  public boolean syncToPlayback(boolean trigger, boolean force) {
    return false;
  }
}
