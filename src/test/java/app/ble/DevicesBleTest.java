/*
 * Robolectric tests that drive the BLE unit through a sample scene's script and check both of its
 * roles. As central, it finds a peer by scan, connects, enables notifications, reports received
 * data and writes outgoing data. As peripheral, it answers write requests and reports only
 * subscriptions that enable notifications. Before each test, startBle grants permissions, enables
 * the shadow adapter and starts the sensor through a script call. The tests then use the
 * BleManager that call created, and check reported events through scene.log() and
 * scene.events("ble").
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import app.dataprovider.DevicesSampleScene;
import ble.BleDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The Robolectric runner supplies the shadow Bluetooth adapter, scanner, advertiser, GATT client
 * and GATT server that the tests drive.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesBleTest {
    /**
     * These ids must be the ones the unit advertises and serves: the first test asserts SERVICE in
     * the advertising data, and the second looks up the served characteristic by both ids.
     */
    private static final UUID SERVICE = UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000feab-0000-1000-8000-00805f9b34fb");

    private DevicesSampleScene scene;
    private BluetoothAdapter adapter;
    private BleManager manager;

    @Before
    public void startBle() throws Exception {
        // The three Bluetooth runtime permissions are granted before startSensor runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        scene = new DevicesSampleScene();
        scene.script("core.callUnitMethod('bleDetector', 'startSensor', []);");
        // The manager is read only after startSensor, which is expected to have created it
        // together with its GATT server.
        manager = ((BleDetector) scene.manager.getUnit("bleDetector")).bleManager;
    }

    @Test
    public void centralConnectsSubscribesReceivesAndSends() throws Exception {
        assertEquals(new ParcelUuid(SERVICE), shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids().get(0));
        // The test takes the scan callback registered by startSensor and feeds it one result for
        // the peer, with RSSI -50 and no scan record. The unit is expected to open a GATT
        // connection stored in gattConnections under that device.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:55");
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(peer, null, -50, 0));
        BluetoothGatt gatt = manager.gattConnections.get(peer);

        // The peer's service has a characteristic supporting notify and write, with a client
        // configuration descriptor. Marking it discoverable before notifyConnection lets the
        // manager find it after connecting.
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BleManager.CLIENT_CONFIGURATION, 0));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(peer.getAddress());
        // A script that does nothing by itself is evaluated between triggering the callbacks and
        // asserting their effects.
        scene.script("0");
        // The manager must have subscribed by writing the enable value to the peer's client
        // configuration descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                characteristic.getDescriptor(BleManager.CLIENT_CONFIGURATION).getValue());

        // Setting the value and firing onCharacteristicChanged simulates the peer notifying
        // "hello".
        characteristic.setValue("hello".getBytes(StandardCharsets.UTF_8));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        scene.script("core.callUnitMethod('ble', 'sendData', ['" + CHARACTERISTIC + "', 'ping']);");
        // The log holds CONNECTED with the peer address and DATA with the characteristic id and
        // the text. Sending 'ping' adds no entry.
        assertEquals("[[\"ble\",\"CONNECTED\",[\"00:11:22:33:44:55\"]],[\"ble\",\"DATA\",[\"" + CHARACTERISTIC + "\",\"hello\"]]]", scene.log());
        // sendData must write 'ping' as UTF-8 to the connected peer.
        assertEquals("ping", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void peripheralAnswersWritesAndCountsOnlyEnablingSubscriptions() throws Exception {
        BluetoothDevice central = adapter.getRemoteDevice("66:55:44:33:22:11");
        BluetoothGattCharacteristic served = manager.gattServer.getService(SERVICE).getCharacteristic(CHARACTERISTIC);
        BlePeripheralGattCallback callback = (BlePeripheralGattCallback) shadowOf(manager.gattServer).getGattServerCallback();
        // A subscription that disables notifications is sent first, and the log stays "[]", so
        // disabling is not reported as a connection.
        callback.onDescriptorWriteRequest(central, 1, served.getDescriptor(BleManager.CLIENT_CONFIGURATION), false, true, 0,
                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        assertEquals("[]", scene.log());
        callback.onDescriptorWriteRequest(central, 2, served.getDescriptor(BleManager.CLIENT_CONFIGURATION), false, true, 0,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Request ids 1, 2 and 3 each ask for a response, including the disabling one.
        shadowOf(manager.gattServer).notifyOnCharacteristicWriteRequest(central, 3, served, false, true, 0, "hi".getBytes(StandardCharsets.UTF_8));
        scene.script("0");
        // Three responses means every request was answered, the disabling one included.
        assertEquals(3, shadowOf(manager.gattServer).getResponses().size());
        // CONNECTED comes only from the enabling subscription and DATA from the "hi" write. The
        // disabling request added no event.
        assertEquals("[\"CONNECTED\",\"DATA\"]", scene.events("ble"));
    }
}
