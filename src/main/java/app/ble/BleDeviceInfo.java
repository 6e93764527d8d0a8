/*
 * Describes a remote device by name and service UUIDs and receives event notifications.
 */
package app.ble;

import java.util.ArrayList;
import java.util.UUID;

public interface BleDeviceInfo {
    String getDeviceName();
    ArrayList<UUID> getServiceUuids();
    void notifyEvent(int category, Object data, String message);
}
