/*
 * Registers itself with the accelerometer when built and listens until stop is called. Each
 * reading becomes a force in g, and a strong enough reading far enough from the last shake calls
 * onShake.
 */
package com.calnonor.intelligent.communit.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：创建即开始监听加速度传感器，晃动时回调 onShake
 */
public class ShakeListener implements SensorEventListener {
	// 合加速度超过 2 倍重力算一次晃动，两次晃动至少间隔 500 毫秒
	private static final float SHAKE_GRAVITY = 2.0f;
	private static final long SHAKE_GAP_NS = 500000000L;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private long lastShakeTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// With no accelerometer nothing is registered, so onShake never fires.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Example: x=15, y=10, z=12 give about 21.7 m/s², roughly 2.2 g, which counts; a phone at
		// rest reads about 1 g.
		double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (gForce > SHAKE_GRAVITY && event.timestamp - lastShakeTime > SHAKE_GAP_NS) {
			// Recorded even when no listener is set, so a shake just before setOnShakeListener
			// still blocks the next 500 ms of timestamps, which are in nanoseconds.
			lastShakeTime = event.timestamp;
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
