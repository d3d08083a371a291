/*
 * Bridges Android's gyroscope to static query methods, backed by one live handler; constructing a
 * new handler destroys the previous one. The sensor is registered only while the game has asked
 * for data and the activity is resumed, so onPause drops the listener but keeps the request and
 * onResume restores it. Sensor callbacks store the latest sample and pollers read it. getValue and
 * getState apply a two-second no-data timeout lazily when called. All mutable fields are guarded
 * by mStateLock because sensor callbacks and lifecycle calls can run on different threads from the
 * pollers.
 */
package com.cocos.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

public final class CocosGyroscopeHandler implements SensorEventListener {
    private static final String TAG = "AndroidGyroscope";

    /**
     * These integers are returned unchanged by getGyroscopeState, so their numeric values are what
     * callers compare against.
     */
    private static final int STATE_UNAVAILABLE = 0;
    private static final int STATE_STOPPED = 1;
    private static final int STATE_WAITING_FOR_DATA = 2;
    private static final int STATE_ACTIVE = 3;
    private static final int STATE_REGISTRATION_FAILED = 4;
    private static final int STATE_DATA_TIMEOUT = 5;

    /**
     * Passed to registerListener as microseconds: 200_000 us is 0.2 s, a requested rate of five
     * samples per second.
     */
    private static final int DEFAULT_SAMPLING_PERIOD_US = 200_000;
    /**
     * If no sample arrives within 2000 ms while waiting or active, the next poll reports
     * STATE_DATA_TIMEOUT.
     */
    private static final long DATA_TIMEOUT_MS = 2_000L;
    private static final long DATA_LOG_INTERVAL_MS = 1_000L;

    /**
     * Each static accessor copies this into a local before use, so a concurrent onDestroy that
     * nulls it cannot slip in between the null check and the call.
     */
    private static volatile CocosGyroscopeHandler sInstance;

    private final Object mStateLock = new Object();
    private final Context mContext;

    private SensorManager mSensorManager;
    private Sensor mGyroscope;
    private int mState;
    private int mSamplingPeriodUs = DEFAULT_SAMPLING_PERIOD_US;

    private boolean mSensorInitialized = false;
    /**
     * mRequestedEnabled records the caller's wish and mRegistered records the real listener state;
     * registration happens only when the wish is set and mActivityResumed is true.
     */
    private boolean mRequestedEnabled = false;
    private boolean mActivityResumed = false;
    private boolean mRegistered = false;
    private boolean mHasValue = false;
    private float mX = 0.0f;
    private float mY = 0.0f;
    private float mZ = 0.0f;
    /**
     * Times are SystemClock.elapsedRealtime milliseconds; 0 means unset and disables the timeout
     * check.
     */
    private long mWaitingForDataSinceMs = 0L;
    private long mLastSampleTimeMs = 0L;
    private long mLastDataLogTimeMs = 0L;

    /**
     * The application context is kept rather than the given one, and the sensor lookup waits for
     * the first hasGyroscope or setEnabled call.
     */
    public CocosGyroscopeHandler(Context context) {
        mContext = context.getApplicationContext();
        mState = STATE_UNAVAILABLE;
        if (sInstance != null && sInstance != this) {
            sInstance.onDestroy();
        }
        sInstance = this;
        Log.i(TAG, "created; sensor initialization deferred");
    }

    public static boolean hasGyroscope() {
        CocosGyroscopeHandler handler = sInstance;
        return handler != null && handler.hasGyroscopeHardware();
    }

    public static boolean setGyroscopeEnabled(boolean enabled) {
        CocosGyroscopeHandler handler = sInstance;
        if (handler == null) {
            Log.w(TAG, "set enabled failed: handler is not initialized");
            return false;
        }
        return handler.setEnabled(enabled);
    }

    public static boolean setGyroscopeInterval(float intervalSeconds) {
        CocosGyroscopeHandler handler = sInstance;
        if (handler == null) {
            Log.w(TAG, "set interval failed: handler is not initialized");
            return false;
        }
        return handler.setInterval(intervalSeconds);
    }

    public static String getGyroscopeValue() {
        CocosGyroscopeHandler handler = sInstance;
        // Returns an empty string when there is no handler or no fresh sample; otherwise it
        // returns "x,y,z".
        return handler == null ? "" : handler.getValue();
    }

    public static int getGyroscopeState() {
        CocosGyroscopeHandler handler = sInstance;
        return handler == null ? STATE_UNAVAILABLE : handler.getState();
    }

    /**
     * Disabling always returns true, even when nothing was running. Enabling fails only when no
     * hardware exists or SensorManager rejects registration.
     */
    private boolean setEnabled(boolean enabled) {
        synchronized (mStateLock) {
            if (!enabled) {
                boolean wasActive = mRequestedEnabled || mRegistered;
                mRequestedEnabled = false;
                unregisterLocked();
                clearValueLocked();
                mState = getStoppedStateLocked();
                if (wasActive) {
                    Log.i(TAG, "stopped");
                }
                return true;
            }

            if (!initializeSensorLocked()) {
                Log.w(TAG, "start failed: gyroscope hardware is unavailable");
                return false;
            }

            mRequestedEnabled = true;
            clearValueLocked();
            // While paused the request is recorded and onResume registers later; the
            // since-timestamp stays 0, so no timeout fires in the meantime.
            if (!mActivityResumed) {
                mState = STATE_WAITING_FOR_DATA;
                Log.i(TAG, "start deferred until activity resumes");
                return true;
            }

            // When the listener is already registered, only the wait timer restarts, and the
            // current sampling period stays in force.
            if (mRegistered) {
                markWaitingForDataLocked();
                Log.i(TAG, "already started, intervalUs=" + mSamplingPeriodUs);
                return true;
            }
            if (!registerLocked()) {
                // The request is dropped so onResume will not retry, and the state stays
                // STATE_REGISTRATION_FAILED.
                mRequestedEnabled = false;
                return false;
            }
            return true;
        }
    }

    private boolean hasGyroscopeHardware() {
        synchronized (mStateLock) {
            return initializeSensorLocked();
        }
    }

    /**
     * The lookup runs once; later calls return the cached result. The flag is set before the try,
     * so a thrown lookup is not retried until onDestroy resets it.
     */
    private boolean initializeSensorLocked() {
        if (mSensorInitialized) {
            return mGyroscope != null;
        }
        mSensorInitialized = true;
        try {
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            mGyroscope = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        } catch (RuntimeException exception) {
            mSensorManager = null;
            mGyroscope = null;
            Log.e(TAG, "sensor initialization threw", exception);
        }
        mState = mGyroscope == null ? STATE_UNAVAILABLE : STATE_STOPPED;
        Log.i(TAG, "sensor initialized, hardwareSupported=" + (mGyroscope != null));
        return mGyroscope != null;
    }

    private int getStoppedStateLocked() {
        return mSensorInitialized && mGyroscope != null ? STATE_STOPPED : STATE_UNAVAILABLE;
    }

    private boolean setInterval(float intervalSeconds) {
        // Example: 0.02 s gives 20000 us, while 0.0000004 s is 0.4 us, which rounds to 0 and is
        // rejected.
        if (Float.isNaN(intervalSeconds) || Float.isInfinite(intervalSeconds) || intervalSeconds <= 0.0f) {
            Log.w(TAG, "invalid intervalSeconds=" + intervalSeconds);
            return false;
        }
        long intervalUs = Math.round(intervalSeconds * 1_000_000.0f);
        if (intervalUs <= 0L || intervalUs > Integer.MAX_VALUE) {
            Log.w(TAG, "interval is outside Android range: " + intervalSeconds);
            return false;
        }

        synchronized (mStateLock) {
            int newSamplingPeriodUs = (int) intervalUs;
            if (mSamplingPeriodUs == newSamplingPeriodUs) {
                return true;
            }
            mSamplingPeriodUs = newSamplingPeriodUs;
            Log.i(TAG, "interval updated, intervalUs=" + mSamplingPeriodUs);
            // While unregistered, the new period takes effect at the next registerLocked.
            if (!mRegistered) {
                return true;
            }

            // The period is fixed at registration, so a live listener must be re-registered to use
            // it; on failure the request is dropped.
            unregisterLocked();
            if (!registerLocked()) {
                mRequestedEnabled = false;
                return false;
            }
            return true;
        }
    }

    private String getValue() {
        synchronized (mStateLock) {
            // The timeout is checked first so a stale sample is never returned as current.
            refreshDataTimeoutLocked();
            if (mState != STATE_ACTIVE || !mHasValue) {
                return "";
            }
            return Float.toString(mX) + "," + Float.toString(mY) + "," + Float.toString(mZ);
        }
    }

    private int getState() {
        synchronized (mStateLock) {
            refreshDataTimeoutLocked();
            return mState;
        }
    }

    /**
     * Requires mSensorManager and mGyroscope to be non-null, which holds once
     * initializeSensorLocked has succeeded. Marking waiting before registering starts the timeout
     * clock now; a rejected registration then overwrites that state with
     * STATE_REGISTRATION_FAILED.
     */
    private boolean registerLocked() {
        clearValueLocked();
        markWaitingForDataLocked();
        try {
            mRegistered = mSensorManager.registerListener(
                this,
                mGyroscope,
                mSamplingPeriodUs
            );
        } catch (RuntimeException exception) {
            mRegistered = false;
            Log.e(TAG, "sensor registration threw", exception);
        }
        if (mRegistered) {
            Log.i(TAG, "started, intervalUs=" + mSamplingPeriodUs);
        } else {
            mState = STATE_REGISTRATION_FAILED;
            Log.w(TAG, "start failed: SensorManager rejected registration");
        }
        return mRegistered;
    }

    private void unregisterLocked() {
        if (!mRegistered || mSensorManager == null) {
            return;
        }
        try {
            mSensorManager.unregisterListener(this, mGyroscope);
        } catch (RuntimeException exception) {
            Log.e(TAG, "sensor unregister threw", exception);
        } finally {
            mRegistered = false;
        }
    }

    private void clearValueLocked() {
        mHasValue = false;
        mX = 0.0f;
        mY = 0.0f;
        mZ = 0.0f;
        mWaitingForDataSinceMs = 0L;
        mLastSampleTimeMs = 0L;
        mLastDataLogTimeMs = 0L;
    }

    private void markWaitingForDataLocked() {
        mState = STATE_WAITING_FOR_DATA;
        mWaitingForDataSinceMs = SystemClock.elapsedRealtime();
    }

    /**
     * Only STATE_WAITING_FOR_DATA and STATE_ACTIVE can time out. Example: waiting since 10000 ms
     * and polled at 12000 ms gives a gap of 2000, so the state becomes STATE_DATA_TIMEOUT; the
     * next sample restores STATE_ACTIVE.
     */
    private void refreshDataTimeoutLocked() {
        long lastReferenceMs;
        if (mState == STATE_WAITING_FOR_DATA) {
            lastReferenceMs = mWaitingForDataSinceMs;
        } else if (mState == STATE_ACTIVE) {
            lastReferenceMs = mLastSampleTimeMs;
        } else {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (lastReferenceMs > 0L && now - lastReferenceMs >= DATA_TIMEOUT_MS) {
            mState = STATE_DATA_TIMEOUT;
            Log.w(TAG, "sensor data timeout, timeoutMs=" + DATA_TIMEOUT_MS);
        }
    }

    void onPause() {
        synchronized (mStateLock) {
            mActivityResumed = false;
            // The listener is released while in the background but the request is kept. The state
            // reads as waiting, with a zero since-time, so no timeout fires.
            if (mRequestedEnabled) {
                unregisterLocked();
                clearValueLocked();
                mState = STATE_WAITING_FOR_DATA;
                Log.i(TAG, "paused with active request");
            }
        }
    }

    void onResume() {
        synchronized (mStateLock) {
            mActivityResumed = true;
            if (mRequestedEnabled && !mRegistered) {
                Log.i(TAG, "resuming active request");
                // A failure keeps mRequestedEnabled set, so the next resume tries again.
                if (!registerLocked()) {
                    Log.w(TAG, "resume failed: keep request for next activity resume");
                }
            }
        }
    }

    void onDestroy() {
        synchronized (mStateLock) {
            mRequestedEnabled = false;
            mActivityResumed = false;
            unregisterLocked();
            clearValueLocked();
            // Clearing the init flag and references makes a later call look up the sensor again.
            // sInstance is reset outside the lock and only if it still points here, so a newer
            // handler stays reachable.
            mSensorInitialized = false;
            mGyroscope = null;
            mSensorManager = null;
            mState = STATE_UNAVAILABLE;
        }
        if (sInstance == this) {
            sInstance = null;
        }
        Log.i(TAG, "destroyed");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE || event.values.length < 3) {
            return;
        }

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        boolean shouldLogSample;

        // Events arriving while unregistered are dropped so they cannot revive a stopped or paused
        // handler.
        synchronized (mStateLock) {
            if (!mRegistered) {
                return;
            }

            long now = SystemClock.elapsedRealtime();
            boolean recoveredFromTimeout = mState == STATE_DATA_TIMEOUT;
            // A sample is logged if it is the first one, the first after a timeout, or at least
            // DATA_LOG_INTERVAL_MS after the last logged one; the log call itself runs outside the
            // lock.
            shouldLogSample = !mHasValue
                || recoveredFromTimeout
                || now - mLastDataLogTimeMs >= DATA_LOG_INTERVAL_MS;
            mX = x;
            mY = y;
            mZ = z;
            mHasValue = true;
            mLastSampleTimeMs = now;
            mState = STATE_ACTIVE;
            if (shouldLogSample) {
                mLastDataLogTimeMs = now;
            }
        }
        if (shouldLogSample) {
            Log.d(TAG, "sample rad/s: x=" + x + ", y=" + y + ", z=" + z);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor != null && sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            Log.d(TAG, "accuracy changed: " + accuracy);
        }
    }
}
