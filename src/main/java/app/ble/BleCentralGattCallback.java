/*
 * Handles GATT client events for one remote device that this app connected to as central, working
 * on state held by the owning BleManager. A connect triggers service discovery, and discovery adds
 * every matching notify-capable characteristic to owner.pendingCharacteristics. Each completed
 * characteristic or descriptor write clears owner.writeInProgress and calls writeNextQueued, so
 * queued writes move forward one completion at a time. A disconnect closes the client, drops the
 * device from owner.gattConnections under owner.connectionLock and removes it from the manager's
 * device list.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

import app.logging.Logger;

// Central starts connection with peripheral
public final class BleCentralGattCallback extends BluetoothGattCallback {

    /**
     * Manager whose queues, flags, connection map and lock this callback reads and changes.
     */
    public final BleManager owner;
    /**
     * Device this callback was created for, used as the key into owner.gattConnections and for
     * addDevice and removeDevice.
     */
    public final BluetoothDevice device;
    public BleCentralGattCallback(BleManager owner, BluetoothDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void onCharacteristicChanged(
            final BluetoothGatt gatt,
            final BluetoothGattCharacteristic characteristic
    ) {
        // Passes true here, while the peripheral write path passes false, so sendCharacteristic
        // can tell a central-side notification from a write received as peripheral.
        BleManager.sendCharacteristic(owner, characteristic, true);
    }

    @Override
    public final void onCharacteristicWrite(
            final BluetoothGatt gatt,
            final BluetoothGattCharacteristic characteristic,
            final int status
    ){
        super.onCharacteristicWrite(gatt, characteristic, status);
        Logger.log("Central onCharacteristicWrite " + gatt.getDevice() + " " + characteristic.toString() + " " + status);

        // Allow next action in queue to be processed
        owner.writeInProgress = false;
        // The flag must be cleared first because onServicesDiscovered treats a set writeInProgress
        // as a write still outstanding and would not start the queue itself.
        owner.writeNextQueued(gatt);
    }

    @Override
    public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                Logger.debug("PSCBLEDetectorView", "Central gattCallback STATE_CONNECTED " + device);
                // Attempts to discover services after successful connection.
                gatt.discoverServices();
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                Logger.debug("PSCBLEDetectorView", "Central gattCallback STATE_DISCONNECTED " + device + " " + status + " " + newState);
                // Disconnect and close release the client; removing the map entry lets
                // BleScanCallback, which connects only when the entry is null, connect to this
                // device again on a later scan result.
                gatt.disconnect();
                gatt.close();
                synchronized (owner.connectionLock) {
                    owner.gattConnections.remove(device);
                }
                BleManager.removeDevice(owner, device);
                break;
            // Intermediate states such as connecting or disconnecting are only logged.
            default:
                Logger.warn("PSCBLEDetectorView", "Central gattCallback STATE_OTHER");
        }
    }

    @Override
    public final void onDescriptorWrite(
            final BluetoothGatt gatt,
            final BluetoothGattDescriptor descriptor,
            final int status
    ){
        super.onDescriptorWrite(gatt, descriptor, status);
        Logger.log("Central onDescriptorWrite " + descriptor.toString() + " " + status);
        // Make sure it's added to the list of current devices as something's been established
        BleManager.addDevice(owner, device);

        // Allow next action in queue to be processed
        owner.writeInProgress = false;
        // Same hand-off as in onCharacteristicWrite, so enabling notifications on several
        // characteristics proceeds as each descriptor write completes.
        owner.writeNextQueued(gatt);
    }

    @Override
    public final void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        // Determine what services are offered
        synchronized (owner.connectionLock) {
            // The whole scan of services runs under connectionLock, so the emptiness check and the
            // add below happen as one step with respect to other code holding the lock.
            final List<BluetoothGattService> services = gatt.getServices();
            for (BluetoothGattService service : services) {
                Logger.debug("PSCBLEDetectorView", "Central onServicesDiscovered " + service.getUuid().toString());

                final List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                for (BluetoothGattCharacteristic c : characteristics) {
                    final int charaProperties = c.getProperties();

                    // Client characteristic configuration descriptor
                    final BluetoothGattDescriptor descriptor = c.getDescriptor(BleManager.CLIENT_CONFIGURATION);
                    Logger.log("Service characteristic found: " + c.getUuid().toString());
                    // The lookup key is a ParcelUuid rebuilt from the service UUID string; a
                    // service with no entry gives null, and none of its characteristics are
                    // queued.
                    final ArrayList filter = owner.serviceCharacteristicMap.get(
                            ParcelUuid.fromString(service.getUuid().toString())
                    );
                    Logger.log("Compare with list: " + filter);
                    Logger.log("And descriptor: " + c.getDescriptors());
                    // A characteristic is queued only if it is listed for its service, has the
                    // notify property and has a client configuration descriptor; failing any of
                    // these skips it silently.
                    if (filter != null && filter.contains(c.getUuid())) {
                        if ((charaProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            if (descriptor != null) {
                                Logger.debug("PSCBLEDetectorView", "Characteristic matched! " + c.getUuid().toString());
                                // Emptiness is measured before the add: with both pending lists
                                // empty and no write in progress, this is the first item and no
                                // completion callback will come to start the queue, so
                                // writeNextQueued is called here; otherwise a later completion
                                // picks it up.
                                boolean queueEmpty = owner.pendingCharacteristics.isEmpty() &&
                                        owner.pendingDescriptors.isEmpty() &&
                                        !owner.writeInProgress;
                                owner.pendingCharacteristics.add(c);
                                // Check if this is the first element that was added, we have to process it
                                if (queueEmpty) {
                                    owner.writeNextQueued(gatt);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
