/*
 * When started, builds a BleManager with this detector as its device info and registers one
 * service for each delegate BLE sensor that has a service id. It then asks for the Bluetooth
 * permissions that suit the running Android version, and the permission listener takes over the
 * manager from there. Stopping unregisters the manager's state receiver, stops the manager and
 * drops it. BLE events come back through notifyEvent.
 */
package ble;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import app.ble.BleDeviceInfo;
import app.ble.BleManager;
import app.ble.BluetoothPermissionListener;
import app.unit.ProxyElement;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import com.karumi.dexter.Dexter;
import detectors.SensorDetector;
import sensors.BleSensor;
import util.ActivityProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * BLE peers ("bleDetector"): shares the services of its delegate BLE sensors with nearby devices
 * through a BleManager, once the Bluetooth permissions are granted, and hands each BLE event to
 * its delegates as [category, data, message].
 */
public final class BleDetector extends SensorDetector implements BleDeviceInfo {
    public BleManager bleManager;

    public BleDetector(Context context) {
        super(context);
    }

    @Override
    protected void startReading() {
        bleManager = new BleManager(getContext(), this);
        for (BleSensor sensor : sensors()) {
            // A sensor without characteristic ids still gets its service, with an empty list; the
            // list is a copy, so later changes to the sensor's ids don't reach the manager.
            bleManager.serviceCharacteristicMap.put(ParcelUuid.fromString(sensor.serviceId),
                    sensor.characteristicIds != null ? new ArrayList<>(sensor.characteristicIds) : new ArrayList<UUID>());
        }
        // API 31 and up use the separate scan, advertise and connect permissions; older versions
        // need fine location for BLE scanning.
        List<String> permissions = Build.VERSION.SDK_INT >= 31
                ? Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
                : Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION);
        Dexter.withActivity(ActivityProvider.getActivity()).withPermissions(permissions)
                .withListener(new BluetoothPermissionListener(bleManager)).onSameThread().check();
    }

    @Override
    protected void stopReading() {
        // Must follow startReading, since bleManager is set only there and is used here without a
        // null check.
        if (bleManager.stateReceiver != null) {
            getContext().unregisterReceiver(bleManager.stateReceiver);
        }
        bleManager.stop();
        bleManager = null;
    }

    private List<BleSensor> sensors() {
        List<BleSensor> sensors = new ArrayList<>();
        // Delegate keys are unit ids; only units of the manager that are BLE sensors with a
        // service id are kept.
        for (Object id : delegates.keySet()) {
            ProxyElement unit = ((UnitManager) manager).getUnit((String) id);
            if (unit instanceof BleSensor && ((BleSensor) unit).serviceId != null) {
                sensors.add((BleSensor) unit);
            }
        }
        return sensors;
    }

    @Override
    public String getDeviceName() {
        return ((BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getName();
    }

    @Override
    public ArrayList<UUID> getServiceUuids() {
        ArrayList<UUID> services = new ArrayList<>();
        // Reports the services startReading registered, so this needs the manager to exist.
        for (ParcelUuid service : bleManager.serviceCharacteristicMap.keySet()) {
            services.add(service.getUuid());
        }
        return services;
    }

    @Override
    public void notifyEvent(int category, Object data, String message) {
        deliver(new Object[] {category, data, message});
    }
}
