/*
 * Feeds Robolectric shadow sensors, location and a fake microphone into a DevicesSampleScene,
 * starts and stops its detector units with script calls, and checks the event lists the scene
 * records.
 */
package sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.dataprovider.DevicesSampleScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DevicesSensorTest {
    /**
     * Written by the test thread and read by the recorder thread through the audio source, hence
     * volatile.
     */
    private volatile short amplitude;

    /**
     * Idles the main looper after delivery so any main-thread work queued by a listener runs
     * before the assertions.
     */
    private static void send(SensorManager sensors, Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build(), sensor);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The short real sleep lets background threads run; idleFor then moves the looper clock on,
     * running tasks delayed by up to that time.
     */
    private static void idleFor(long millis) throws InterruptedException {
        Thread.sleep(30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @After
    public void clearMicrophone() {
        // The audio source is static in the shadow, so it is cleared to keep it out of later
        // tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void motionCompassAndShakeFireOnCrossingTheirRangesUntilStopped() throws Exception {
        DevicesSampleScene scene = new DevicesSampleScene();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(rotation);
        shadowOf(sensors).addSensor(accelerometer);
        scene.script("core.callUnitMethod('motionDetector', 'startSensor', []); core.callUnitMethod('accelerometerDetector', 'startSensor', []);");

        // Rotation-vector values are sin(θ/2) per axis: 0.7071 turns 90° about z, changing only
        // heading, and 0.5 turns 60° about x, tilting while heading returns to its first reading.
        send(sensors, rotation, 0, 0, 0);
        send(sensors, rotation, 0, 0, 0.7071f);
        send(sensors, rotation, 0.5f, 0, 0);
        assertEquals("[\"ENTER\",\"EXIT\"]", scene.events("tilt"));
        assertEquals("[\"ENTER\",\"EXIT\",\"ENTER\"]", scene.events("heading"));

        // 9.81 on z is gravity at rest; 30 sideways fires one SHAKE, and a repeat of that sample
        // adds none.
        send(sensors, accelerometer, 0, 0, 9.81f);
        send(sensors, accelerometer, 30, 0, 9.81f);
        send(sensors, accelerometer, 30, 0, 9.81f);
        assertEquals("[\"SHAKE\"]", scene.events("shake"));
        // After the looper clock moves on one second, a strong sample fires again.
        idleFor(1000);
        send(sensors, accelerometer, 0, 30, 9.81f);
        assertEquals("[\"SHAKE\",\"SHAKE\"]", scene.events("shake"));

        // Once stopped, the detector is no longer a listener, so a later sample leaves tilt
        // unchanged.
        scene.script("core.callUnitMethod('motionDetector', 'stopSensor', []);");
        assertFalse(shadowOf(sensors).hasListener((detector.MotionDetector) scene.manager.getUnit("motionDetector")));
        send(sensors, rotation, 0, 0, 0);
        assertEquals("[\"ENTER\",\"EXIT\"]", scene.events("tilt"));
    }

    @Test
    public void locationAnswersTheScriptAndBlowFiresWhenHeldLongEnough() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        DevicesSampleScene scene = new DevicesSampleScene();
        LocationManager locations = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Keeps the coordinate read before any fix, which is checked as null below.
        scene.script("core.callUnitMethod('locationDetector', 'startSensor', []); window.before = core.getUnitProperty('where', 'coordinate');");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        scene.script("window.after = core.getUnitProperty('where', 'coordinate');");
        // One change is logged per fix, with the unit, the event and latitude then longitude.
        assertEquals("[[\"where\",\"CHANGE\",[48.85,2.35]]]", scene.log());
        assertEquals("null 48.85 2.35", scene.manager.runtime.executeScript("JSON.stringify(window.before) + ' ' + window.after.lat + ' ' + window.after.lng"));

        // Fills each read with an alternating +amplitude/-amplitude wave; the 10 ms sleep paces
        // the recorder thread.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int index = 0; index < sizeInShorts; index++) {
                    audioData[offsetInShorts + index] = (short) (index % 2 == 0 ? amplitude : -amplitude);
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInShorts;
            }
        });
        scene.script("core.callUnitMethod('blowDetector', 'startSensor', []);");
        amplitude = 20000;
        idleFor(100);
        idleFor(100);
        // 200 ms of loud input is not yet enough for a blow, so the loop waits up to 1 s more.
        assertEquals("[]", scene.events("blow"));
        for (int step = 0; step < 10 && !scene.events("blow").contains("ENTER"); step++) {
            idleFor(100);
        }
        assertEquals("[\"ENTER\"]", scene.events("blow"));
        // Quiet input should end the blow with EXIT.
        amplitude = 100;
        for (int step = 0; step < 10 && !scene.events("blow").contains("EXIT"); step++) {
            idleFor(100);
        }
        assertEquals("[\"ENTER\",\"EXIT\"]", scene.events("blow"));
        scene.script("core.callUnitMethod('blowDetector', 'stopSensor', []);");
    }
}
