/*
 * Drives LoginActivity through its form and checks the result. signIn starts a fresh screen, fills
 * both fields and clicks Sign In. Each test then checks which activity came next, what the alert
 * said, and what was written to the shared preferences named by UiHelper.prefsName and to
 * UiHelper's static fields. Preferences persist between signIn calls in one test, so an earlier
 * login shapes where a later one lands.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;

/** Station login against the check-in server. */
public class LoginTest extends AppHarness {

    /**
     * Every call builds a new LoginActivity, so a second signIn in the same test never reuses the
     * first screen.
     */
    private LoginActivity signIn(String username, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        return login;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(UiHelper.prefsName, Context.MODE_PRIVATE);
    }

    @Test
    public void firstLoginOpensTheWalkthroughAndStoresTheSessionLaterOnesHome() {
        // No "welcome" flag is stored yet, so a successful first login goes to the walkthrough
        // instead of home.
        next(signIn("admin", "admin123"), WelcomeActivity.class);
        assertEquals("maplestreet", UiHelper.galleryId);
        assertTrue(UiHelper.facialRecognitionEnabled && UiHelper.signatureEnabled);
        assertTrue(prefs().getBoolean(UiHelper.loginStatusKey, false));
        assertEquals("maplestreet", prefs().getString(UiHelper.galleryIdKey, null));
        assertEquals("7", prefs().getString(UiHelper.locationIdKey, null));
        assertEquals("Maple Street Center", prefs().getString(UiHelper.locationNameKey, null));
        assertEquals("America/New_York", prefs().getString(UiHelper.timezoneKey, null));

        // walkthrough done, then signed out: the next login opens home
        prefs().edit().putBoolean("welcome", true).putBoolean(UiHelper.loginStatusKey, false).commit();
        // An e-mail address is accepted in the username field. The password has spaces around it
        // and is still expected to pass.
        next(signIn("priya.raman@maplestreet.example", " priya2024 "), PhotoTakeActivity.class);
    }

    @Test
    public void emptyFieldsAlertWithoutAsking() {
        // A username made only of spaces counts as empty.
        LoginActivity login = signIn("  ", "admin123");
        assertEquals("Please Write Username", dialogMessage());
        pressOk();
        ((EditText) login.findViewById(R.id.txtUsername)).setText("admin");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("");
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals("Please Write Password", dialogMessage());
        // Neither alert opened a screen, so both refusals stay on the login form.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordAndRoleNotAllowedAreRefused() {
        LoginActivity login = signIn("admin", "admin124");
        assertEquals("Invalid username or password.", dialogMessage());
        pressOk();

        // The password is the one this account uses successfully on the manual path. The refusal
        // here comes from the account not being allowed to activate a station, not from a wrong
        // password.
        login = signIn("dana.whitfield@example.com", "dana2024");
        assertEquals("You are not authorized to activate this station. Please speak to an administrator.", dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves the stored status false and sets no gallery id.
        assertFalse(prefs().getBoolean(UiHelper.loginStatusKey, false));
        assertNull(UiHelper.galleryId);
        failWithoutMessage(login);
    }
}
