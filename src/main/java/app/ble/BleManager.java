/*
 * Runs Bluetooth LE peer exchange in both roles, over one shared set of maps, queues and flags.
 * startAdvertising opens a GATT server that holds the device info's services, each with its mapped
 * characteristics, and advertises them. startScanning looks for the same services. sendData queues
 * notifications to connected centrals and writes to connected peripherals. Two flags keep one
 * write and one notification in flight at a time, and in this class only stop clears them, so each
 * further operation needs its flag cleared before writeNextQueued or processQueue is called again.
 * stop undoes everything and resets every queue and flag.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.ParcelUuid;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

/**
 * BLE peer detection in both roles. As a peripheral it serves and advertises the services of its
 * device info; as a central it scans for them, connects to each device found and subscribes to the
 * listed characteristics. Data received either way, and devices coming and going, are reported to
 * the device info; data sent goes to the subscribed peers. GATT writes and notifications run one at
 * a time from their queues.
 */
public final class BleManager {
    /**
     * Event codes passed to the device info's notifyEvent: connected and disconnected carry the
     * address and name, data carries the text and the characteristic UUID.
     */
    public static final int EVENT_CONNECTED = 0;
    public static final int EVENT_DISCONNECTED = 1;
    public static final int EVENT_DATA = 2;
    /**
     * The standard Client Characteristic Configuration descriptor, which a central writes to turn
     * notifications on.
     */
    public static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final Context context;
    public final BleDeviceInfo info;
    /**
     * Held by stop and sendData while they walk or clear gattConnections.
     */
    public final Object connectionLock = new Object();
    public final Map<BluetoothDevice, BluetoothGatt> gattConnections = new HashMap<>();
    /**
     * Characteristic UUIDs served under each service; a service with no entry is served with no
     * characteristics.
     */
    public final Map<ParcelUuid, ArrayList<UUID>> serviceCharacteristicMap = new HashMap<>();
    /**
     * Characteristics still waiting to be subscribed; writeNextQueued turns each one into a
     * descriptor write.
     */
    public final Queue<BluetoothGattCharacteristic> pendingCharacteristics = new LinkedList<>();
    public final Queue<BluetoothGattDescriptor> pendingDescriptors = new LinkedList<>();
    /** Data writes to peripherals: [gatt, characteristic, value]. */
    public final Queue<Object[]> pendingWrites = new LinkedList<>();
    /** Notifications to centrals: [device, characteristic, value]. */
    public final Queue<Object[]> pendingNotifications = new LinkedList<>();
    /**
     * Centrals connected to the GATT server; sendData queues one notification to each.
     */
    public final Collection<BluetoothDevice> connectedDevices = new HashSet<>();
    /**
     * Devices already reported as connected, so each arrival or departure is reported only once.
     */
    public final Set<BluetoothDevice> devices = new HashSet<>();
    /**
     * Set while a descriptor or data write is outstanding; writeNextQueued starts nothing while it
     * is true.
     */
    public boolean writeInProgress;
    /**
     * Set while a notification is outstanding; processQueue starts nothing while it is true.
     */
    public boolean notificationInProgress;
    public BluetoothGattServer gattServer;
    public BroadcastReceiver stateReceiver;
    public BleScanCallback scanCallback;
    public BlePeripheralAdvertiseCallback advertiseCallback;

    public BleManager(Context context, BleDeviceInfo info) {
        this.context = context;
        this.info = info;
    }

    public Context getContext() {
        return context;
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Opens the GATT server with the services and advertises them under the device name. */
    public static void startAdvertising(BleManager owner) {
        BluetoothAdapter adapter = owner.adapter();
        BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
        // A null advertiser, or a callback left by an earlier start, makes the call do nothing, so
        // repeated calls do not open a second GATT server.
        if (advertiser == null || owner.advertiseCallback != null) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) owner.context.getSystemService(Context.BLUETOOTH_SERVICE);
        owner.gattServer = manager.openGattServer(owner.context, new BlePeripheralGattCallback(owner));
        AdvertiseData.Builder data = new AdvertiseData.Builder().setIncludeDeviceName(true);
        for (UUID serviceId : owner.info.getServiceUuids()) {
            BluetoothGattService service = new BluetoothGattService(serviceId, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            ArrayList<UUID> characteristicIds = owner.serviceCharacteristicMap.get(new ParcelUuid(serviceId));
            if (characteristicIds != null) {
                for (UUID characteristicId : characteristicIds) {
                    // Every served characteristic can be read, written and notified.
                    BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicId,
                            BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ,
                            BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
                    // Each characteristic gets a configuration descriptor, so a central can
                    // subscribe to it.
                    characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                            BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
                    service.addCharacteristic(characteristic);
                }
            }
            owner.gattServer.addService(service);
            data.addServiceUuid(new ParcelUuid(serviceId));
        }
        // Setting the adapter name makes the advertised device name, included by the builder
        // above, the device info's name.
        adapter.setName(owner.info.getDeviceName());
        // Stored before advertising starts, so stop can cancel it and the guard above sees it.
        owner.advertiseCallback = new BlePeripheralAdvertiseCallback();
        advertiser.startAdvertising(new AdvertiseSettings.Builder().setConnectable(true).build(), data.build(), owner.advertiseCallback);
    }

    /** Scans for devices that offer one of the services. */
    public static void startScanning(BleManager owner) {
        BluetoothLeScanner scanner = owner.adapter().getBluetoothLeScanner();
        // As in startAdvertising, a null scanner or a scan already running makes the call do
        // nothing.
        if (scanner == null || owner.scanCallback != null) {
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        for (UUID serviceId : owner.info.getServiceUuids()) {
            // One filter per service: a device that advertises any one of them matches.
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceId)).build());
        }
        owner.scanCallback = new BleScanCallback(owner);
        scanner.startScan(filters, new ScanSettings.Builder().build(), owner.scanCallback);
    }

    /** Stops scanning and advertising and closes every connection. */
    public void stop() {
        BluetoothAdapter adapter = adapter();
        // The scanner and advertiser are fetched again and may be null, for example with Bluetooth
        // off; then only the stop call is skipped.
        if (scanCallback != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        if (advertiseCallback != null && adapter.getBluetoothLeAdvertiser() != null) {
            adapter.getBluetoothLeAdvertiser().stopAdvertising(advertiseCallback);
        }
        // Cleared even when a stop call was skipped, so the start methods can run again later.
        scanCallback = null;
        advertiseCallback = null;
        // Closed under the same lock sendData holds while it walks the connections.
        synchronized (connectionLock) {
            for (BluetoothGatt gatt : gattConnections.values()) {
                gatt.close();
            }
            gattConnections.clear();
        }
        if (gattServer != null) {
            gattServer.close();
            gattServer = null;
        }
        // Every queue is dropped and both flags reset, so a later start begins empty.
        connectedDevices.clear();
        devices.clear();
        pendingCharacteristics.clear();
        pendingDescriptors.clear();
        pendingWrites.clear();
        pendingNotifications.clear();
        writeInProgress = false;
        notificationInProgress = false;
    }

    /** Starts the next queued central write: a subscription first, then data. */
    public void writeNextQueued(BluetoothGatt gatt) {
        if (writeInProgress) {
            return;
        }
        // A pending subscription goes first: notification is enabled locally and the
        // characteristic's configuration descriptor is queued for writing.
        BluetoothGattCharacteristic characteristic = pendingCharacteristics.poll();
        if (characteristic != null) {
            gatt.setCharacteristicNotification(characteristic, true);
            pendingDescriptors.add(characteristic.getDescriptor(CLIENT_CONFIGURATION));
        }
        // Descriptor writes come before data writes; once one starts, the method returns, leaving
        // a single write in flight.
        BluetoothGattDescriptor descriptor = pendingDescriptors.poll();
        if (descriptor != null) {
            writeInProgress = true;
            gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return;
        }
        // Each queued data write carries its own GATT, so it may go to a different connection than
        // the one passed in; the argument is used only for subscriptions.
        Object[] write = pendingWrites.poll();
        if (write != null) {
            writeInProgress = true;
            ((BluetoothGatt) write[0]).writeCharacteristic((BluetoothGattCharacteristic) write[1], (byte[]) write[2],
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    /** Sends the next queued notification to a central. */
    public void processQueue() {
        // With no GATT server running, notifications stay in the queue.
        if (notificationInProgress || gattServer == null) {
            return;
        }
        Object[] notification = pendingNotifications.poll();
        if (notification != null) {
            notificationInProgress = true;
            // The false argument sends a plain notification, not an indication that waits for
            // confirmation.
            gattServer.notifyCharacteristicChanged((BluetoothDevice) notification[0],
                    (BluetoothGattCharacteristic) notification[1], false, (byte[]) notification[2]);
        }
    }

    /**
     * Sends data on a characteristic to the subscribed peers: a notification to each connected
     * central and a write to each connected peripheral that offers it.
     */
    public void sendData(UUID characteristicId, byte[] value) {
        synchronized (connectionLock) {
            for (UUID serviceId : info.getServiceUuids()) {
                // The lookup is repeated for each service, so a characteristic found under two
                // services sends each central two notifications.
                BluetoothGattService service = gattServer != null ? gattServer.getService(serviceId) : null;
                BluetoothGattCharacteristic local = service != null ? service.getCharacteristic(characteristicId) : null;
                if (local != null) {
                    for (BluetoothDevice device : connectedDevices) {
                        pendingNotifications.add(new Object[] {device, local, value});
                    }
                }
                // Likewise a peripheral gets one write for each of its services that holds the
                // characteristic.
                for (BluetoothGatt gatt : gattConnections.values()) {
                    BluetoothGattService remoteService = gatt.getService(serviceId);
                    BluetoothGattCharacteristic remote = remoteService != null ? remoteService.getCharacteristic(characteristicId) : null;
                    if (remote != null) {
                        pendingWrites.add(new Object[] {gatt, remote, value});
                    }
                }
            }
            // Starts at most one notification, then offers each connection a write; once
            // writeInProgress is set, the remaining calls start nothing.
            processQueue();
            for (BluetoothGatt gatt : gattConnections.values()) {
                writeNextQueued(gatt);
            }
        }
    }

    /** Reports data received on a characteristic: notified by a peripheral, or written by a central. */
    public static void sendCharacteristic(BleManager owner, BluetoothGattCharacteristic characteristic, boolean fromRemotePeripheral) {
        // A null value is reported as empty text, other bytes as UTF-8 text, with the
        // characteristic UUID as the second argument.
        byte[] value = characteristic.getValue();
        owner.info.notifyEvent(EVENT_DATA, value != null ? new String(value, StandardCharsets.UTF_8) : "",
                characteristic.getUuid().toString());
    }

    public static void addDevice(BleManager owner, BluetoothDevice device) {
        // add returns false for a device already in the set, so a device found twice is reported
        // connected once.
        if (owner.devices.add(device)) {
            owner.info.notifyEvent(EVENT_CONNECTED, device.getAddress(), device.getName());
        }
    }

    public static void removeDevice(BleManager owner, BluetoothDevice device) {
        // Only a device that was reported connected is reported as gone.
        if (owner.devices.remove(device)) {
            owner.info.notifyEvent(EVENT_DISCONNECTED, device.getAddress(), device.getName());
        }
    }
}
