/*
 * Reacts to the result of a multi-permission request: once every permission is granted it starts
 * advertising and scanning, and on first grant it registers a BluetoothStateReceiver for adapter
 * state changes. A partial grant does nothing, and rationale prompts are passed straight on.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public final class BluetoothPermissionListener implements MultiplePermissionsListener {

    public final BleManager owner;
    public BluetoothPermissionListener(BleManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onPermissionsChecked(final MultiplePermissionsReport report) {
        if(report.areAllPermissionsGranted()) {
            // Permissions granted! Start advertising and scanning
            BleManager.startAdvertising(owner);
            BleManager.startScanning(owner);
            // Setup the state change receiver if not yet set
            if (owner.stateReceiver == null) {
                owner.stateReceiver = new BluetoothStateReceiver(owner);
                try {
                    final IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                    owner.getContext().registerReceiver(owner.stateReceiver, stateFilter);
                } catch (Error e) {
                    // Registration errors are ignored
                }
            }
        }
    }

    @Override
    public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
        // Continues to the system permission dialog without showing a rationale of its own.
        token.continuePermissionRequest();
    }
}
