/*
 * Registers a fake orientation sensor with Robolectric's SensorManager shadow, starts the compass
 * screen and sends it one reading of 225 degrees. It then checks the pointer rotation and the
 * direction and angle texts, and waits for the location line. The sensor is added before
 * setupActivity so that it exists when the screen starts.
 */
package com.garlerel.zjjk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    @Test
    public void thePointerAndTheDirectionFollowTheOrientationSensor() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowSensors.addSensor(orientation);
        final CompassActivity act = Robolectric.setupActivity(CompassActivity.class);

        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setTimestamp(1).setValues(new float[] { 225f, 0f, 0f }).build());

        // The pointer turns against the heading, so a reading of 225 gives a rotation of -225,
        // within 0.01.
        assertEquals(-225f, act.findViewById(R.id.compass_pointer).getRotation(), 0.01f);
        // 225 lies between south and west, which gives 西南 and the whole-degree text 225°.
        assertEquals("西南", text(act, R.id.layout_direction));
        assertEquals("225°", text(act, R.id.layout_angle));
        // Only the prefix is compared, because the location line fills in later and may continue
        // after the coordinates.
        ScreenTests.waitUntil("the place", () -> text(act, R.id.textview_location).startsWith("北纬 31°21′  东经 121°35′"));
    }

    private static String text(CompassActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }
}
