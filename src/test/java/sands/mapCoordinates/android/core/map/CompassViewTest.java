/*
 * Drives the compass view on the main screen with synthetic sensor events and reads its private
 * azimuth field by reflection. This checks the heading it derives, in radians, once it has both
 * accelerometer and magnetic-field readings.
 */
package sands.mapCoordinates.android.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import sands.mapCoordinates.paidPro.android.MainProActivity;
import sands.mapCoordinates.res.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompassViewTest {

    private static SensorEvent event(int type, float... values) {
        // The sensor type is what onSensorChanged uses to tell the two kinds of reading apart.
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).build();
    }

    @Test
    public void compassOnMapScreenTurnsWithTheSensors() {
        MainProActivity activity = Robolectric.buildActivity(MainProActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CompassView compass = (CompassView) activity.findViewById(R.id.compass_view);

        // one kind of reading alone gives no heading
        compass.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f));
        // Azimuth is a boxed Float and stays null until both kinds of reading have arrived.
        assertNull(ReflectionHelpers.getField(compass, "azimuth"));

        // lying flat, top edge to magnetic north
        compass.onSensorChanged(event(Sensor.TYPE_MAGNETIC_FIELD, 0f, 22f, -42f));
        // Gravity along +z, with the horizontal field along +y, puts north at the top edge, so the
        // heading is 0.
        assertEquals(0, (Float) ReflectionHelpers.getField(compass, "azimuth"), 0.01);
        // turned so that north lies to the device's right: heading west
        compass.onSensorChanged(event(Sensor.TYPE_MAGNETIC_FIELD, 22f, 0f, -42f));
        // Moving the horizontal field to +x gives -π/2. The angle is therefore in radians and
        // negative toward west, checked within 0.01.
        assertEquals(-Math.PI / 2, (Float) ReflectionHelpers.getField(compass, "azimuth"), 0.01);
    }
}
