/*
 * Signs in on CredentialActivity against the server the harness started and checks each outcome.
 * An admin reaches the admin menu, a parent account gets the refusal text, and an admin in another
 * gallery gets the not-found text.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;

/** Admin sign-in on an activated station opens the admin menu. */
public class AdminSignInTest extends AppHarness {

    private CredentialActivity signIn(String username, String password) {
        CredentialActivity credential = start(CredentialActivity.class);
        ((EditText) credential.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) credential.findViewById(R.id.txtPassword)).setText(password);
        credential.findViewById(R.id.btnSignIn).performClick();
        return credential;
    }

    @Test
    public void adminSignInOpensTheAdminMenu() {
        signedIn();
        next(signIn("admin", "admin123"), AdministratorActivity.class);
        // The location that signedIn set is still "7" after the sign-in.
        assertEquals("7", UiHelper.locationId);
    }

    @Test
    public void parentsAndOtherAccountsAreRefused() {
        signedIn();
        CredentialActivity credential = signIn("dana.whitfield", "dana2024");
        assertEquals("You are not authorized to activate this station. Please speak to an administrator.", dialogMessage());
        pressOk();
        assertNull(shadowOf(credential).getNextStartedActivity());

        // A gallery in which the test expects the admin account to be unknown, so the same
        // credentials now fail.
        UiHelper.galleryId = "oakridge";
        credential = signIn("admin", "admin123");
        assertEquals("This user was not found at this location. Please see your locations supervisor.", dialogMessage());
        pressOk();
        // After OK on that alert the screen goes on to PhotoTakeActivity, and galleryId keeps the
        // value set above.
        next(credential, PhotoTakeActivity.class);
        assertEquals("oakridge", UiHelper.galleryId);
        failWithoutMessage(credential);
    }
}
