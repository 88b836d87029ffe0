/*
 * Turns accelerometer samples into shake events. The length of each sample is divided by standard
 * gravity, so a device at rest reads about 1. Samples of at least SHAKE_THRESHOLD count as jolts,
 * and lastShake decides whether a jolt opens a new shake.
 */
package com.lannoro.pmkoo.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer from construction on and reports a shake once: a jolt stronger than
 * the threshold fires onShake (on the main thread, where the sensor events arrive), and further
 * jolts within the same shake are ignored. stop() unregisters; start() registers again.
 */
public class ShakeListener implements SensorEventListener {

	/** Acceleration, in multiples of gravity, that counts as a shake. */
	private static final float SHAKE_THRESHOLD = 2.0f;
	/** Jolts closer together than this belong to the same shake. */
	private static final long SHAKE_GAP_MS = 1000;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean started;
	/**
	 * Starts one gap in the past, so the first jolt always counts as a new shake.
	 */
	private long lastShake = -SHAKE_GAP_MS;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		if (!started) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// started stays false when the device has no accelerometer or registration fails, so
			// start may be called again later.
			started = sensor != null
					&& sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
		started = false;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// For example, values (20, 5, 5) give sqrt(450) ≈ 21.2, and 21.2 / 9.81 ≈ 2.16, which is a
		// jolt; (15, 10, 5) gives about 1.91 and is dropped.
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (g < SHAKE_THRESHOLD) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		boolean newShake = now - lastShake > SHAKE_GAP_MS;
		// lastShake is updated on every jolt, so the gap runs from the latest one: jolts at 0, 800
		// and 1600 ms make one shake.
		lastShake = now;
		if (newShake && started && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
