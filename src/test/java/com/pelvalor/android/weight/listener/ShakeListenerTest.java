/*
 * Drives ShakeListener with accelerometer events sent through Robolectric's sensor shadow. It
 * checks that a small change gives no shake, a large one gives exactly one, and nothing counts
 * after stop.
 */
package com.pelvalor.android.weight.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeListenerTest {
    private int shakes;
    private long time;

    @Test
    public void strongAccelerometerChangeShakesAndWeakOneDoesNot() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(accelerometer);
        ShakeListener listener = new ShakeListener(context);
        // Each shake reported adds one to the count.
        listener.setOnShakeListener(() -> shakes++);

        send(manager, accelerometer, 0, 0, 9.8f);
        // A change of (2, 1, -0.8) from the last reading does not count as a shake.
        send(manager, accelerometer, 2, 1, 9.0f);
        assertEquals(0, shakes);
        // A change of (14, -9, -7) counts as one shake.
        send(manager, accelerometer, 16, -8, 2f);
        assertEquals(1, shakes);

        listener.stop();
        // After stop, an even stronger reading is not counted.
        send(manager, accelerometer, -14, 6, 20f);
        assertEquals(1, shakes);
    }

    private void send(SensorManager manager, Sensor sensor, float x, float y, float z) {
        // Timestamps are in nanoseconds, so each reading comes 100 ms after the one before.
        time += 100_000_000L;
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] { x, y, z }).setTimestamp(time).build());
    }
}
