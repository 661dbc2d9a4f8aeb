/*
 * Checks the Save button on CameraModeActivity. The back camera is always saved, while the front
 * one is saved only with a light reading of at least 250 lux. A saved choice goes to both
 * UiHelper.frontCameraEnabled and the preferences file.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Camera choice, front (needs 250 lux) or back, saved. */
public class CameraModeTest extends AppHarness {

    private SharedPreferences prefs() {
        return app.getSharedPreferences(UiHelper.prefsName, Context.MODE_PRIVATE);
    }

    @Test
    public void saveWithBackCameraStoresIt() {
        CameraModeActivity mode = start(CameraModeActivity.class);
        // The screen preselects the front radio button because the harness leaves
        // frontCameraEnabled true.
        assertTrue(((RadioButton) mode.findViewById(R.id.radioFrontCamera)).isChecked());
        mode.findViewById(R.id.radioBackCamera).performClick();
        // The lux reading matters only for the front camera, so choosing back hides it.
        assertEquals(View.INVISIBLE, mode.findViewById(R.id.txtLux).getVisibility());
        mode.findViewById(R.id.btnSave).performClick();
        assertFalse(UiHelper.frontCameraEnabled);
        assertFalse(prefs().getBoolean(UiHelper.frontCameraKey, true));
        assertTrue(mode.isFinishing());
    }

    /** Picks the front camera on a fresh screen, reads the given light level and presses Save. */
    private void saveFrontAt(SensorManager sensors, Sensor light, float lux) {
        CameraModeActivity mode = start(CameraModeActivity.class);
        // The caller sets frontCameraEnabled to false first, so each new screen starts on back.
        assertTrue(((RadioButton) mode.findViewById(R.id.radioBackCamera)).isChecked());
        mode.findViewById(R.id.radioFrontCamera).performClick();
        assertEquals(View.VISIBLE, mode.findViewById(R.id.txtLux).getVisibility());
        // The shadow hands the event straight to the registered listeners, as a real light reading
        // would arrive.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {lux}).build());
        assertEquals("Lux: " + lux, ((TextView) mode.findViewById(R.id.txtLux)).getText().toString());
        mode.findViewById(R.id.btnSave).performClick();
        // The screen closes even when the save was refused.
        assertTrue(mode.isFinishing());
    }

    @Test
    public void frontCameraIsSavedOnlyFrom250Lux() {
        UiHelper.frontCameraEnabled = false;
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);

        // 249.5 is half a lux under the bound: a toast refuses it, no key is written and the flag
        // stays false.
        saveFrontAt(sensors, light, 249.5f);
        assertEquals("Lux value must over 250", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains(UiHelper.frontCameraKey));
        assertFalse(UiHelper.frontCameraEnabled);

        // Cleared so that the next assertion sees only toasts from the second save.
        ShadowToast.reset();
        // Exactly 250 is accepted, so the bound is inclusive.
        saveFrontAt(sensors, light, 250f);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(prefs().getBoolean(UiHelper.frontCameraKey, false));
        assertTrue(UiHelper.frontCameraEnabled);
    }
}
