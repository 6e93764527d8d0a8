package com.dratazo.sdk.core.ui.activity;

import android.app.Activity;

import push.PermissionRequester;

/** The screen of one folder of a displayed publication (the core area's class; push needs only G). */
public class PSCProjectFolderActivity extends Activity {
    /** Asks for runtime permissions (the notification permission for push). */
    public final PermissionRequester G = new PermissionRequester(this);
}
