/*
 * Tests CocosGyroscopeHandler's static state as activities come and go. With no gyroscope,
 * enabling fails and the state stays 0. With one registered, the test traces state codes 1, 2, 3
 * and 5 as the handler is enabled, gets a sample and times out. Pausing unregisters the listener
 * and resuming registers it again. A sample is reported as comma-separated x,y,z.
 */
package com.cocos.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.cocos.game.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CocosGyroscopeHandlerTest {

    @Test
    public void gyroscopeStartsSamplesTimesOutAndFollowsTheActivity() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertFalse(CocosGyroscopeHandler.hasGyroscope());
        assertFalse(CocosGyroscopeHandler.setGyroscopeEnabled(true));
        assertEquals(0, CocosGyroscopeHandler.getGyroscopeState());
        // The first activity is destroyed before a sensor exists; the next one must pick up the
        // gyroscope added to the shared sensor manager.
        controller.pause().stop().destroy();

        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensorManager = shadowOf(sensorManager);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowSensorManager.addSensor(gyroscope);
        controller = Robolectric.buildActivity(AppActivity.class).setup();

        assertTrue(CocosGyroscopeHandler.hasGyroscope());
        assertEquals(1, CocosGyroscopeHandler.getGyroscopeState());
        // Zero and NaN intervals are rejected; 0.02 is accepted.
        assertFalse(CocosGyroscopeHandler.setGyroscopeInterval(0f));
        assertFalse(CocosGyroscopeHandler.setGyroscopeInterval(Float.NaN));
        assertTrue(CocosGyroscopeHandler.setGyroscopeInterval(0.02f));
        assertTrue(CocosGyroscopeHandler.setGyroscopeEnabled(true));
        assertEquals(2, CocosGyroscopeHandler.getGyroscopeState());
        // Once enabled, the value stays empty until the first event arrives.
        assertEquals("", CocosGyroscopeHandler.getGyroscopeValue());

        SensorEvent event = SensorEventBuilder.newBuilder(gyroscope, new float[]{0.5f, -1.25f, 2f}).build();
        shadowSensorManager.sendSensorEventToListeners(event);
        assertEquals(3, CocosGyroscopeHandler.getGyroscopeState());
        assertEquals("0.5,-1.25,2.0", CocosGyroscopeHandler.getGyroscopeValue());

        // After 2000 ms with no new event, the state moves to 5 and the value is cleared.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        assertEquals(5, CocosGyroscopeHandler.getGyroscopeState());
        assertEquals("", CocosGyroscopeHandler.getGyroscopeValue());

        // Pausing removes the listener and returns the state to 2; resuming registers it again and
        // events update the value.
        controller.pause();
        assertEquals(0, shadowSensorManager.getListeners().size());
        assertEquals(2, CocosGyroscopeHandler.getGyroscopeState());
        controller.resume();
        assertEquals(1, shadowSensorManager.getListeners().size());
        shadowSensorManager.sendSensorEventToListeners(event);
        assertEquals("0.5,-1.25,2.0", CocosGyroscopeHandler.getGyroscopeValue());

        // Disabling unregisters the listener and returns the state to 1, the available-but-off
        // state.
        assertTrue(CocosGyroscopeHandler.setGyroscopeEnabled(false));
        assertEquals(1, CocosGyroscopeHandler.getGyroscopeState());
        assertEquals(0, shadowSensorManager.getListeners().size());
    }
}
