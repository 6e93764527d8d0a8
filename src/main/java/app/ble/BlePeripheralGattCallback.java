/*
 * Handles GATT server events when remote centrals connect to this device acting as peripheral.
 * Connection changes update owner.connectedDevices under owner.connectionLock and add or remove
 * the device in the manager. Characteristic writes are stored on the characteristic and forwarded
 * through sendCharacteristic with false. Descriptor writes that enable notifications on the client
 * configuration descriptor register the device. When a notification has been sent,
 * owner.notificationInProgress is cleared and processQueue is called so the next queued
 * notification can go out.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothProfile;

import java.util.Arrays;

import app.logging.Logger;

// Central starts connection with peripheral
public final class BlePeripheralGattCallback extends BluetoothGattServerCallback {

    public final BleManager owner;
    public BlePeripheralGattCallback(BleManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onCharacteristicWriteRequest(
            final BluetoothDevice device,
            final int requestId,
            final BluetoothGattCharacteristic characteristic,
            final boolean preparedWrite,
            final boolean responseNeeded,
            final int offset, final byte[] value
    ) {
        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
        Logger.log("Peripheral onCharacteristicWriteRequest " + characteristic.getUuid().toString());

        // The value is stored first so sendCharacteristic sees the bytes the central just wrote.
        characteristic.setValue(value);
        BleManager.sendCharacteristic(owner, characteristic, false);
        // A response goes out only when the central asked for one, echoing the offset and value
        // with success.
        if (responseNeeded) owner.gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
    }

    @Override
    public final void onConnectionStateChange(final BluetoothDevice device, final int status, final int newState) {
        super.onConnectionStateChange(device, status, newState);
        Logger.debug("PSCBLEDetectorView", "Peripheral onConnectionStateChange " + status + " " + newState);

        synchronized (owner.connectionLock) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Logger.debug("PSCBLEDetectorView", "Peripheral STATE_CONNECTED " + device);
                // The set and the manager's device list are updated together under the lock, so
                // other holders of connectionLock see them change as one step.
                owner.connectedDevices.add(device);
                BleManager.addDevice(owner, device);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.debug("PSCBLEDetectorView", "Peripheral STATE_DISCONNECTED " + device.toString());
                owner.connectedDevices.remove(device);
                // Also cancels the server side of the connection after the remote end has gone.
                owner.gattServer.cancelConnection(device);
                BleManager.removeDevice(owner, device);
            }
        }
    }

    @Override
    public final void onDescriptorWriteRequest(
            final BluetoothDevice device,
            final int requestId,
            final BluetoothGattDescriptor descriptor,
            final boolean preparedWrite,
            final boolean responseNeeded,
            final int offset,
            final byte[] value
    ) {
        super.onDescriptorWriteRequest(
                device, requestId, descriptor, preparedWrite, responseNeeded, offset, value
        );
        // The acknowledgement is sent before the descriptor is checked, so every descriptor write
        // gets a success response, whether or not it enables notifications.
        if (responseNeeded) owner.gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);

        // Is it notification enablement?
        if (descriptor.getUuid().equals(BleManager.CLIENT_CONFIGURATION)) {
            // Is it for enable?
            if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                Logger.log("Peripheral subscribeToCharacteristic " + device.toString());
                BleManager.addDevice(owner, device);
            }
        }
    }

    @Override
    public final void onNotificationSent(final BluetoothDevice device, final int status) {
        super.onNotificationSent(device, status);
        Logger.log("Peripheral onNotificationSent " + device.toString() + " " + status);
        // Allow next notification in queue to be processed
        owner.notificationInProgress = false;
        // Clearing the flag before processQueue lets that call treat the channel as free and send
        // the next notification.
        owner.processQueue();
    }
}
