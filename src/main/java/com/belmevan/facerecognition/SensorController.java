/*
 * Watches the accelerometer and calls the registered listener when the phone settles after moving,
 * and again at intervals while it stays still. Each reading is truncated to whole units and
 * compared with the previous one. The movement size drives a NONE/STATIC/MOVE state and the
 * lastStaticStamp timer. onResume resets the state and registers for readings, and onPause
 * unregisters. While lockFocus is in effect, isFocusing holds back the timed callbacks until
 * unlockFocus.
 */
package com.belmevan.facerecognition;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.util.Calendar;

/**
 * 根据加速度传感器判断手机是否静止,静止时回调对焦
 */
public class SensorController implements SensorEventListener {

    public static final String TAG = "SensorController";
    /**
     * One shared instance, created on the first getInstance call.
     */
    private static SensorController mInstance;

    private static final int STATUS_NONE = 0;
    private static final int STATUS_STATIC = 1;
    private static final int STATUS_MOVE = 2;
    /**
     * NONE until the first reading after onResume. MOVE after a change of at least 1.0; STATIC
     * after a smaller one.
     */
    private int STATUE = STATUS_NONE;

    /**
     * The previous reading after truncation to int, used as the baseline for the next distance.
     */
    private int mX, mY, mZ;
    /**
     * Time of the last still moment or the last timed callback. restParams does not reset it, so
     * it carries over across pause and resume.
     */
    private long lastStaticStamp = 0;

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private boolean isFocusing = false;
    private boolean canFocus = false;

    private boolean focusIsLock = false;

    private CameraFocusListener mCameraFocusListener;

    public interface CameraFocusListener {
        void onShouldFocus();
    }

    private SensorController() {
        // 获得传感器管理器
        mSensorManager = (SensorManager) Utils.getApp().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            return;
        }
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public static SensorController getInstance() {
        if (mInstance == null) {
            mInstance = new SensorController();
        }
        return mInstance;
    }

    public void setCameraFocusListener(CameraFocusListener mCameraFocusListener) {
        this.mCameraFocusListener = mCameraFocusListener;
    }


    /**
     * Resetting to NONE makes the first reading after resume a baseline, so it is not compared
     * with stale values.
     */
    public void onResume() {
        restParams();
        canFocus = true;
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onPause() {
        mSensorManager.unregisterListener(this, mSensor);
        canFocus = false;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (!canFocus) {
            return;
        }
        if (sensorEvent.sensor == null) {
            return;
        }
        if (sensorEvent.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        // Truncation drops fractional jitter: readings (0.3, 9.7, 0.9) become (0, 9, 0).
        int x = (int) sensorEvent.values[0];
        int y = (int) sensorEvent.values[1];
        int z = (int) sensorEvent.values[2];

        long stamp = Calendar.getInstance().getTimeInMillis();

        if (STATUE == STATUS_NONE) {
            lastStaticStamp = stamp;
            STATUE = STATUS_STATIC;
            mX = x;
            mY = y;
            mZ = z;
            return;
        }

        int px = Math.abs(mX - x);
        int py = Math.abs(mY - y);
        int pz = Math.abs(mZ - z);

        // Euclidean distance between successive readings: from (0,9,1) to (1,9,0) it is
        // sqrt(1+0+1) ≈ 1.41, which counts as movement.
        double value = Math.sqrt(px * px + py * py + pz * pz);
        Log.d(TAG, "运动坐标量：" + value);

        if (value < 1.0) {
            if (lastStaticStamp == 0) {
                if (mCameraFocusListener != null) {
                    mCameraFocusListener.onShouldFocus();
                }
                mX = x;
                mY = y;
                mZ = z;
                return;
            }

            // Coming out of MOVE, the callback fires only if the last still moment is older than
            // SENSOR_CALLBACK_DELAY_TIME. With a 500 ms delay, still at t=1000 and still again at
            // t=1800 gives 800 > 500, so it fires. The stamp is refreshed either way.
            if (STATUE == STATUS_MOVE) {
                if ((stamp - lastStaticStamp) > RunConfig.SENSOR_CALLBACK_DELAY_TIME) {
                    if (!isFocusing) {
                        if (mCameraFocusListener != null) {
                            mCameraFocusListener.onShouldFocus();
                        }
                    }
                }
                STATUE = STATUS_STATIC;
                lastStaticStamp = stamp;
            } else if (STATUE == STATUS_STATIC) {
                // While still, the callback repeats only after twice the delay, and the stamp
                // moves only when it fires.
                if (value <= 0.2 && value > 0) {
                    if ((stamp - lastStaticStamp) > 2 * RunConfig.SENSOR_CALLBACK_DELAY_TIME) {
                        if (!isFocusing) {
                            if (mCameraFocusListener != null) {
                                mCameraFocusListener.onShouldFocus();
                            }
                        }
                        lastStaticStamp = stamp;
                    }
                }
            }
            mX = x;
            mY = y;
            mZ = z;

        } else {
            // The baseline is updated on movement too, so the next comparison is against this
            // reading, not the last still one.
            STATUE = STATUS_MOVE;
            mX = x;
            mY = y;
            mZ = z;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void restParams() {
        STATUE = STATUS_NONE;
        mX = 0;
        mY = 0;
        mZ = 0;
    }

    public boolean isFocusing() {
        return isFocusing;
    }

    public boolean isFocusLocked() {
        return focusIsLock;
    }

    /**
     * Setting isFocusing holds back the timed callbacks on both the MOVE and STATIC paths until
     * unlockFocus clears it.
     */
    public void lockFocus() {
        focusIsLock = true;
        isFocusing = true;
        Log.i(TAG, "lockFocus");
    }

    public void unlockFocus() {
        isFocusing = false;
        focusIsLock = false;
        Log.i(TAG, "unlockFocus");
    }

}
