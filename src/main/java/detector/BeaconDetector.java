/*
 * Turns Bluetooth LE scan results into beacon readings. The scan callback pulls Apple manufacturer
 * data, parses the iBeacon fields and delivers them, while startReading and stopReading start and
 * stop the scan with that same callback object. If no scanner is available or scanning is refused,
 * running is reset, so a later stop does nothing.
 */
package detector;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import detectors.SensorDetector;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * iBeacons nearby ("beaconDetector"): scans for Bluetooth LE advertisements and hands each beacon
 * seen as [uuid, major, minor, distance in metres] to its delegates. The distance is estimated from
 * the signal strength and the beacon's measured power.
 */
public final class BeaconDetector extends SensorDetector {
    public static final int APPLE = 0x004C;

    public final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            byte[] data = record != null ? record.getManufacturerSpecificData(APPLE) : null;
            // Two prefix bytes are checked, then 21 bytes are read below: 16 of UUID, 2 major, 2
            // minor and 1 measured power. Shorter data or another prefix is ignored.
            if (data != null && data.length >= 23 && data[0] == 0x02 && data[1] == 0x15) {
                ByteBuffer buffer = ByteBuffer.wrap(data, 2, 21);
                UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
                // Masking reads major and minor as unsigned values from 0 to 65535.
                int major = buffer.getShort() & 0xffff;
                int minor = buffer.getShort() & 0xffff;
                // The measured power is a signed byte, such as -59.
                int measuredPower = buffer.get();
                // Log-distance estimate: measured power -59 and RSSI -79 give 10^((-59+79)/20) =
                // 10 m, and equal values give 1 m.
                double distance = Math.pow(10, (measuredPower - result.getRssi()) / 20.0);
                deliver(new Object[] {uuid.toString(), String.valueOf(major), String.valueOf(minor), distance});
            }
        }
    };

    public BeaconDetector(Context context) {
        super(context);
    }

    @Override
    protected void startReading() {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            running = false;
            return;
        }
        try {
            scanner.startScan(callback);
        } catch (SecurityException e) {
            running = false;
        }
    }

    @Override
    protected void stopReading() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(callback);
        }
    }

    private BluetoothLeScanner scanner() {
        BluetoothManager bluetooth = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetooth != null && bluetooth.getAdapter() != null ? bluetooth.getAdapter().getBluetoothLeScanner() : null;
    }
}
