/*
 * Maps a 0–100 slider value onto one entry of the "stacks" list property and tells the script side
 * through the unit manager when the chosen stack changes. currentStack remembers the last choice,
 * so repeated values for the same stack send no script. The single lazily created PlaybackSyncer
 * is marked as changed externally before the script runs, and syncToPlayback turns the current
 * stack back into a percent.
 */
package app.dataprovider;

import android.content.Context;

import com.dratazo.sdk.core.ui.manager.UnitManager;
import sync.PlaybackSyncer;
import sync.SyncTarget;

import java.util.ArrayList;
import java.util.Map;

public class StackSlider extends TransformableView implements SyncTarget {

  public PlaybackSyncer syncable = null;
  public String currentStack = null;

  public StackSlider(Context context) {
    super(context);
  }

  @Override
  public final void applyProperties(Map values) {
    String script;

    // Values are ignored until the view is attached.
    if (attached) {
      script = "window.core.triggerEvent('" + this.proxyId + "', 'MARKER', ['" + (String) values.get("stackId") + "'])";
      ((UnitManager) manager).evaluateScript(script, null);
    }
  }

  @Override
  public PlaybackSyncer getSyncable() {
    if (syncable == null) {
      syncable = new PlaybackSyncer(this);
    }

    return syncable;
  }

  @Override
  public void setPropertyValue(String key, float value, boolean animated) {
    ArrayList stacks;
    int size;
    float percent;
    String stackId;

    stacks = (ArrayList)properties.get("stacks");
    size = stacks.size();
    // The stacks list must be non-empty. With 5 stacks, a value of 60 gives 60 × 4 / 100 = 2.4,
    // which rounds to index 2. A value of 130 clamps to 100 and gives index 4.
    percent = Math.max(Math.min(value, 100.0f), 0.0f);

    int layerId = Math.round((percent * (size - 1)) / 100.0f);
    stackId = (String)stacks.get(layerId);
    // The first call always sends, because currentStack starts as null.
    if (currentStack == null || !currentStack.equals(stackId)) {
      PlaybackSyncer playbackSyncer = getSyncable();
      playbackSyncer.externalChange = true;
      currentStack = stackId;
      // When animated, 0 is passed as the second script argument, otherwise undefined.
      String script = new StringBuilder("window.core.triggerFunction('")
          .append(this.proxyId)
          .append("', 'layer', [{ layerId: ")
          .append(layerId)
          .append(", fromView: true}, ")
          .append(animated ? "0" : "undefined")
          .append("])").toString();
      ((UnitManager) manager).evaluateScript(script, null);
    }
  }

  @Override
  public boolean syncToPlayback(boolean trigger, boolean force) {
    ArrayList stacks = (ArrayList)this.properties.get("stacks");
    // At least two stacks are needed, because the index is divided by size minus one. For the
    // third of five stacks, integer division gives 2 × 100 / 4 = 50.
    return (stacks != null) && 1 < stacks.size() && currentStack != null &&
        getSyncable().sync("states", stacks.indexOf(currentStack) * 100 / (stacks.size() - 1), trigger, force);
  }
}
