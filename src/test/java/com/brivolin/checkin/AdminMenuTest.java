/*
 * Clicks AdministratorActivity's buttons under Robolectric and uses the harness's next to check
 * which screen each one opens. A second test checks that sign-out clears the stored login before
 * opening LoginActivity.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

/** The admin menu (AdministratorActivity) without the server's part. */
public class AdminMenuTest extends AppHarness {

    /**
     * The same preferences file the app reads, under UiHelper.prefsName.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(UiHelper.prefsName, Context.MODE_PRIVATE);
    }

    @Test
    public void eachButtonOpensItsScreen() {
        signedIn();
        // Marks the walkthrough as done, so the test shows that the settings button opens it
        // anyway.
        prefs().edit().putBoolean("welcome", true).commit();
        AdministratorActivity admin = start(AdministratorActivity.class);

        // Each click is followed by next, which also takes the started intent off the queue, so
        // the following check sees only the screen from the next click.
        admin.findViewById(R.id.btnNewUser).performClick();
        next(admin, NewUserActivity.class);
        admin.findViewById(R.id.btnStaffMembers).performClick();
        next(admin, StaffMembersActivity.class);
        admin.findViewById(R.id.btnSetting).performClick();
        // From the admin menu the walkthrough shows again although it was finished once.
        WelcomeActivity welcome = next(admin, WelcomeActivity.class);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.rlPage1).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.rlPage2).getVisibility());
        admin.findViewById(R.id.btnGoHome).performClick();
        next(admin, PhotoTakeActivity.class);

        // With capture and the enabled flag both off, home is the manual e-mail path.
        UiHelper.facialRecognitionEnabled = false;
        UiHelper.qrCodeEnabled = false;
        admin.findViewById(R.id.btnGoHome).performClick();
        next(admin, ManualEmailActivity.class);
    }

    @Test
    public void signOutClearsTheStoredLoginAndOpensLogin() {
        signedIn();
        // Stores a logged-in flag first, so the assertion below proves that sign-out wrote false
        // and not just that the key was missing.
        prefs().edit().putBoolean(UiHelper.loginStatusKey, true).putBoolean("welcome", true).commit();
        AdministratorActivity admin = start(AdministratorActivity.class);
        admin.findViewById(R.id.btnSignOut).performClick();

        assertFalse(prefs().getBoolean(UiHelper.loginStatusKey, true));
        assertFalse(UiHelper.signatureEnabled);
        Intent started = shadowOf(admin).peekNextStartedActivity();
        // peek leaves the intent queued for next below; the two flags start LoginActivity in a new
        // task with nothing under it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        // The login form shows instead of the stored session opening home.
        LoginActivity login = next(admin, LoginActivity.class);
        assertTrue(login.findViewById(R.id.txtUsername) instanceof EditText);
        // The new LoginActivity starts no other screen on its own.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
