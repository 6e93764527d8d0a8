// Stand-in for Google Play services availability. The device's Play services are this stand-in,
// installed at installedVersion (the version the app is built against unless a test sets another).
package t5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class e_2 {
    public static final e_2 d = new e_2();

    public static int installedVersion = f_2.a;

    /** 0 when usable, 1 when missing, 2 when older than minVersion (isGooglePlayServicesAvailable). */
    public int b(Context context, int minVersion) {
        if (installedVersion <= 0) {
            return 1;
        }
        return installedVersion >= minVersion ? 0 : 2;
    }

    /** The dialog that tells the user about the error (getErrorDialog). */
    public Dialog c(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        String message = errorCode == 2 ? "This app needs an update of Google Play services."
                : "This app needs Google Play services, which are not available on this device.";
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
