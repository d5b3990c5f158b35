package com.zenvolix.myzxing.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zenvolix.myzxing.camera.CameraManager;

/**
 * Listens to the light sensor while scanning. The torch is switched by the user with the torch
 * button, so the reading is only kept, not acted on.
 */
public final class AmbientLightManager implements SensorEventListener {

    private final Context context;
    private CameraManager cameraManager;
    private Sensor lightSensor;
    /**
     * -1 means no reading yet; illuminance is never negative.
     */
    private float lastLux = -1f;

    public AmbientLightManager(Context context) {
        this.context = context;
    }

    public void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor != null) {
                // Without a handler, readings arrive on the main thread.
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stop() {
        if (lightSensor != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            lightSensor = null;
        }
        cameraManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Readings that arrive after stop leave lastLux as it was.
        if (cameraManager != null) {
            // values[0] of a light sensor is the illuminance in lux.
            lastLux = sensorEvent.values[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not used
    }
}
