/*
 * Opens a central connection to every scanned device that has no entry in owner.gattConnections,
 * storing the returned BluetoothGatt under owner.connectionLock together with a new
 * BleCentralGattCallback for that device. Scan failures are only logged.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import util.ActivityProvider;
import app.logging.Logger;

public final class BleScanCallback extends ScanCallback {

    public final BleManager owner;
    public BleScanCallback(BleManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onScanFailed(final int errorCode) {
        Logger.warn("PSCBLEDetectorView", "LEScanner scan Failed: " + errorCode);
    }

    @Override
    public final void onScanResult(final int callbackType, final ScanResult result) {
        // Connect to every scanned device that has no GATT connection yet
        final BluetoothDevice device = result.getDevice();
        if (owner.gattConnections.get(device) == null) {
            Logger.log("connectToDevice: " + device.toString());
            synchronized (owner.connectionLock) {
                // autoConnect is false, so a direct connection is attempted; the entry stays until
                // BleCentralGattCallback removes it on disconnect.
                owner.gattConnections.put(device, device.connectGatt(
                        ActivityProvider.getContext(),
                        false,
                        new BleCentralGattCallback(owner, device)
                ));
            }
        }
    }
}
