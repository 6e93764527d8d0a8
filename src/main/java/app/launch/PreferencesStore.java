/*
 * Wraps one app-wide SharedPreferences file. Until init() runs, the field stays null and both
 * getters return the caller's default. init() depends on Application.instance being set.
 */
package app.launch;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratazo.viewer.application.Application;

public final class PreferencesStore {
  /**
   * Also read directly by ChannelSyncTask, which likewise treats null as no stored value.
   */
  public static SharedPreferences prefs = null;

  public static Boolean getBooleanPref(final String key, final Boolean defaultValue) {
    Boolean value;

    if (PreferencesStore.prefs != null) {
      value = PreferencesStore.prefs.getBoolean(key, defaultValue);
    } else {
      value = defaultValue;
    }

    return value;
  }

  public static String getStringPref(final String key, final String defaultValue) {
    String value;

    if (PreferencesStore.prefs != null) {
      value = PreferencesStore.prefs.getString(key, defaultValue);
    } else {
      value = defaultValue;
    }

    return value;
  }

  public static void init() {
    // Opened in private mode, so only this app can read the file.
    PreferencesStore.prefs = Application.instance.getSharedPreferences("com.beingenious.pandasuiteviewer.prefs", Context.MODE_PRIVATE);
  }
}
