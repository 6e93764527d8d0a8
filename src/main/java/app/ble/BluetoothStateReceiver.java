package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Follows the Bluetooth adapter: when it turns off every connection ends; when it turns on again, advertising and scanning restart. */
public final class BluetoothStateReceiver extends BroadcastReceiver {
    public final BleManager owner;

    public BluetoothStateReceiver(BleManager owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_OFF) {
            owner.stop();
        } else if (state == BluetoothAdapter.STATE_ON) {
            BleManager.startAdvertising(owner);
            BleManager.startScanning(owner);
        }
    }
}
