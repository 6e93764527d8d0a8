/*
 * Maps a Play Billing response code to a fixed English message and shows it as a long toast on the
 * given activity. run() does no thread switching of its own, so it is handed to
 * Activity.runOnUiThread, as PurchaseView does for result codes other than OK and
 * ITEM_ALREADY_OWNED.
 */
package app.dataprovider;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;

/**
 * Both fields are fixed at construction, so one instance always describes exactly one result code.
 */
public final class BillingErrorToast implements Runnable {
    public final android.app.Activity activity;
    public final int code;

    public BillingErrorToast(final android.app.Activity activity, final int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void run() {
        String message = "";

        // Each case compares against a BillingClient.BillingResponseCode constant, and any value
        // that matches none of them reaches the default branch and is reported as unknown.
        switch (code) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                message = "Billing API version is not supported for the type requested";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                message = "Invalid arguments provided to the API";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                message = "Fatal error during the API action";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                message = "Requested feature is not supported by Play Store on the current device";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                message = "Failure to purchase since item is already owned";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                message = "Failure to consume since item is not owned";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                message = "Requested product is not available for purchase";
                break;
            // OK still gets its own message, so a success code passed in shows text rather than
            // the unknown-code fallback.
            case BillingClient.BillingResponseCode.OK:
                message = "Success";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                message = "Play Store service is not connected now - potentially transient state";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                message = "The request has reached the maximum timeout before Google Play responds";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                message = "Network connection is down";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                message = "User pressed back or canceled a dialog";
                break;
            default:
                message = "Unknown error code";
                break;
        }

        // Toast.makeText needs a thread with a Looper, normally the UI thread; the activity serves
        // as the toast's context, and LENGTH_LONG keeps the toast on screen for the system's long
        // duration.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
