/*
 * Checks start-up in two ways. First, what the Application has already done when a test begins:
 * the API client set, the kiosk service started and a screen-off receiver registered. Second, that
 * the launch intent opens the login form. Stored login preferences with a finished walkthrough
 * make LoginActivity forward to home and finish.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The station starts, from the launcher or from a stored login. */
public class StartTest extends AppHarness {

    @Test
    public void applicationStartsItsPartsAndTheLauncherOpensTheLogin() {
        assertNotNull(UiHelper.apiClient);
        // getNextStartedService gives the earliest recorded start, so the kiosk service must be
        // the first service started.
        assertEquals(KioskService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(login.findViewById(R.id.txtUsername) instanceof EditText);
        assertTrue(login.findViewById(R.id.txtPassword) instanceof EditText);
        assertTrue(login.findViewById(R.id.btnSignIn) instanceof Button);
    }

    @Test
    public void storedLoginWithWalkthroughDoneOpensHome() {
        // Committed before the screen starts, so LoginActivity reads these values as it is
        // created.
        app.getSharedPreferences(UiHelper.prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean(UiHelper.loginStatusKey, true)
                .putString(UiHelper.galleryIdKey, "maplestreet")
                .putString(UiHelper.locationIdKey, "7")
                .putBoolean("welcome", true)
                .commit();

        LoginActivity login = start(LoginActivity.class);
        next(login, PhotoTakeActivity.class);
        assertEquals("maplestreet", UiHelper.galleryId);
        // The login screen finishes itself, so it does not stay beneath home.
        assertTrue(login.isFinishing());
    }
}
