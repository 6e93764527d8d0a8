/*
 * Reports the result of starting BLE advertising, logging the error code on failure or a start
 * message on success, and changes no state.
 */
package app.ble;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

import app.logging.Logger;

public final class BlePeripheralAdvertiseCallback extends AdvertiseCallback {
    @Override
    public final void onStartFailure(final int errorCode) {
        Logger.warn("PSCBLEDetectorView", "Peripheral Advertise Failed: " + errorCode);
    }

    @Override
    public final void onStartSuccess(final AdvertiseSettings settingsInEffect) {
        Logger.debug("PSCBLEDetectorView", "Peripheral Advertise Started.");
    }
}
