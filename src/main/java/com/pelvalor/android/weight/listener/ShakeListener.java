package com.pelvalor.android.weight.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the device: the accelerometer reading changes by more than SHAKE_DELTA
 * (m/s^2) between two samples at least SAMPLE_INTERVAL_MS apart. Listening starts in the
 * constructor.
 */
public class ShakeListener implements SensorEventListener {
	private static final float SHAKE_DELTA = 15f;
	private static final long SAMPLE_INTERVAL_MS = 70;

	private final SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean hasLast;
	private long lastTime;
	private float lastX, lastY, lastZ;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
		hasLast = false;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long time = event.timestamp / 1000000;
		if (hasLast && time - lastTime < SAMPLE_INTERVAL_MS) {
			return;
		}
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		boolean shaken = hasLast && Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_DELTA;
		hasLast = true;
		lastTime = time;
		lastX = x;
		lastY = y;
		lastZ = z;
		if (shaken && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
