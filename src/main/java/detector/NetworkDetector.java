/*
 * Watches connectivity broadcasts while running, and on each one re-reads the active network; only
 * a change of state fires an event and a delivery.
 */
package detector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import detectors.SensorDetector;

/**
 * The network connection ("networkDetector"): fires ONLINE or OFFLINE on its own unit when it
 * starts and whenever the connection changes between the two.
 */
public final class NetworkDetector extends SensorDetector {
    /**
     * The last state reported; null means none yet in this run.
     */
    public Boolean online;
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public NetworkDetector(Context context) {
        super(context);
    }

    @Override
    protected void startReading() {
        // Resetting to null makes the first update after each start report the state, even if it
        // is unchanged since the last run.
        online = null;
        getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        update();
    }

    @Override
    protected void stopReading() {
        getContext().unregisterReceiver(receiver);
    }

    public void update() {
        NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        // Example: online true and still connected fires nothing; online true and now disconnected
        // fires OFFLINE and delivers false.
        if (online == null || online != connected) {
            online = connected;
            triggerEvent(manager, proxyId, connected ? "ONLINE" : "OFFLINE");
            deliver(connected);
        }
    }
}
