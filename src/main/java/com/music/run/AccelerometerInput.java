/*
 * Turns raw sensor events into device orientation angles and a one-shot tilt notification. Each
 * event updates either the magnetic vector or the shared gravity vector, which comes from the
 * gravity sensor once it has reported and from the accelerometer until then. When a gravity-type
 * vector and a magnetic vector are both available, the rotation matrix and orientation angles are
 * recomputed in place. orientation[1] is then tested against two bands: leaving the outer band
 * fires the listener once, and returning inside the inner release band rearms it. start must run
 * before events arrive, and stop unregisters the listener and clears the readiness flags.
 */
package com.music.run;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the accelerometer, gravity and magnetic sensors to compute the device
 * orientation and report tilts
 * 
 */
public class AccelerometerInput implements SensorEventListener {

	private float[] gravity;
	private float[] magnetic;
	private float[] rotation;
	private float[] orientation;
	private boolean magneticReady;
	private boolean accelReady;
	private boolean gravityReady;

	private float lowThreshold;
	private float highThreshold;
	private float releaseLow;
	private float releaseHigh;
	private boolean tilted;

	private TiltListener listener;

	private Context context;

	private Sensor accelSensor;
	private Sensor magSensor;
	private Sensor gravitySensor;
	SensorManager sensorManager;

	public AccelerometerInput(Context context) {
		this.context = context;
		magnetic = new float[3];
		gravity = new float[3];
		rotation = new float[16];
		// Sixteen elements make getRotationMatrix fill a 4x4 matrix, and these diagonal values
		// hold only until the first gravity and magnetic pair arrives.
		rotation[0] = 1.0f;
		rotation[5] = -1.0f;
		rotation[10] = 1.0f;

		orientation = new float[3];
		sensorManager = null;

		magneticReady = false;
		accelReady = false;
		gravityReady = false;
	}

	public float[] getOrientation() {
		return orientation;
	}

	public void start() throws Exception {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		accelSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		sensorManager.registerListener(this, accelSensor,
				SensorManager.SENSOR_DELAY_GAME);

		// Only a missing accelerometer aborts start; the magnetic and gravity sensors are not
		// checked.
		if (accelSensor == null) {
			throw new Exception("Device has no accelerometer !");
		}

		magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		sensorManager.registerListener(this, magSensor,
				SensorManager.SENSOR_DELAY_GAME);

		gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

		sensorManager.registerListener(this, gravitySensor,
				SensorManager.SENSOR_DELAY_GAME);
		tilted = false;
	}

	public void stop() {
		if (sensorManager == null) {
			return;
		}

		sensorManager.unregisterListener(this);
		// With both flags false, orientation is not recomputed after a restart until a fresh
		// magnetic vector and a fresh gravity or accelerometer vector arrive.
		magneticReady = false;
		accelReady = false;
		gravityReady = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {

		case Sensor.TYPE_MAGNETIC_FIELD:
			magnetic[0] = event.values[0];
			magnetic[1] = event.values[1];
			magnetic[2] = event.values[2];
			magneticReady = true;

			break;
		case Sensor.TYPE_ACCELEROMETER:
			// the gravity sensor takes precedence once it delivers values
			if (!gravityReady) {
				gravity[0] = event.values[0];
				gravity[1] = event.values[1];
				gravity[2] = event.values[2];
				accelReady = true;
			}
			break;

		case Sensor.TYPE_GRAVITY:
			gravity[0] = event.values[0];
			gravity[1] = event.values[1];
			gravity[2] = event.values[2];
			gravityReady = true;

			break;
		}

		if ((gravityReady || accelReady) && magneticReady) {
			SensorManager.getRotationMatrix(rotation, null, gravity, magnetic);

			SensorManager.getOrientation(rotation, orientation);
		}

		if (listener != null) {

			// Hysteresis example with thresholds -0.5/0.5 and release bounds -0.3/0.3: a pitch of
			// 0.6 fires once, 0.4 keeps tilted set with no new call, and 0.2 rearms.
			if (tilted == false) {
				if (orientation[1] < lowThreshold
						|| orientation[1] > highThreshold) {
					tilted = true;
					listener.onTilt(orientation[1]);
				}
			} else {
				if (orientation[1] > releaseLow && orientation[1] < releaseHigh) {
					tilted = false;
				}
			}
		}
	}

	public interface TiltListener {
		public void onTilt(float amount);
	}
}
