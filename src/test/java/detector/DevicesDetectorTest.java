/*
 * Checks two device detectors in DevicesSampleScene, each started by a script call. The network
 * detector reacts to connectivity broadcasts, and the beacon detector reacts to Bluetooth LE scan
 * results. Robolectric shadows supply the network state and the scanner's registered callback. The
 * main looper is idled so queued work is delivered before scene.events reads what each detector
 * reported.
 */
package detector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.dataprovider.DevicesSampleScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.ByteBuffer;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DevicesDetectorTest {

    /**
     * Builds a scan result from a 27-byte record: fixed leading bytes, the UUID's two 64-bit
     * halves, the given major, a minor of 1 and a final byte. These fill the buffer exactly, so
     * array() has no trailing zeros. The device address is fixed, so every result comes from the
     * same device.
     */
    private static ScanResult beacon(BluetoothAdapter adapter, String uuid, int major, int rssi) {
        UUID id = UUID.fromString(uuid);
        ByteBuffer record = ByteBuffer.allocate(27).put((byte) 26).put((byte) 0xff).put((byte) 0x4c).put((byte) 0)
                .put((byte) 0x02).put((byte) 0x15).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                .putShort((short) major).putShort((short) 1).put((byte) -59);
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(record.array()), rssi, 0);
    }

    @Test
    public void networkAndBeaconDetectorsReportChangesToTheScript() throws Exception {
        DevicesSampleScene scene = new DevicesSampleScene();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        scene.script("core.callUnitMethod('networkDetector', 'startSensor', []);");
        // Clearing the active network and then broadcasting gives the OFFLINE event.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The same connected state is broadcast twice but reported once, so an unchanged state
        // adds no event.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The leading ONLINE is reported before the first broadcast is handled, that is, for the
        // state current when the sensor started.
        assertEquals("[\"ONLINE\",\"OFFLINE\",\"ONLINE\"]", scene.events("networkDetector"));

        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        scene.script("core.callUnitMethod('beaconDetector', 'startSensor', []);");
        // Starting the sensor registers a scan callback, and the first one is then driven by hand.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        String uuid = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
        callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon(adapter, uuid, 7, -59));
        callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon(adapter, uuid, 8, -90));
        callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon(adapter, "e2c56db5-dffb-48d2-b060-d0f5a71096e0", 7, -90));
        callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon(adapter, uuid, 7, -79));
        shadowOf(Looper.getMainLooper()).idle();
        // The four results vary the UUID, the major and the signal strength, and together they
        // must yield exactly one ENTER followed by one EXIT.
        assertEquals("[\"ENTER\",\"EXIT\"]", scene.events("beacon"));
    }
}
