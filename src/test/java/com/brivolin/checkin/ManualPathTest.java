/*
 * Covers check-in without face recognition. enrollAndSetPin goes through the e-mail, password,
 * enrollment and PIN screens in that order. At each step it clicks Continue and hands the current
 * screen to next() with the class it should have opened. The tests then check which screen the
 * path ends on (CheckActivity or StaffCheckActivity, depending on the account) and the PIN now
 * stored in the server's user list.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolin.host.CameraStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Check-in without recognition, by e-mail, password, enrollment photo and a new PIN. */
public class ManualPathTest extends AppHarness {

    /** From the e-mail screen through password, enrollment and the new PIN 4321 twice. */
    private SetPinActivity enrollAndSetPin(ManualEmailActivity emailScreen, String email, String password) {
        ((EditText) emailScreen.findViewById(R.id.txtEmail)).setText(email);
        // Clicking Continue is what starts the next screen; next() is then given the class that
        // should have opened.
        emailScreen.findViewById(R.id.btnContinue).performClick();
        PasswordActivity passwordScreen = next(emailScreen, PasswordActivity.class);
        ((EditText) passwordScreen.findViewById(R.id.txtPassword)).setText(password);
        passwordScreen.findViewById(R.id.btnContinue).performClick();
        EnrollActivity enroll = next(passwordScreen, EnrollActivity.class);
        // Set just before the shutter. CameraStandIn.takePicture hands this array to the JPEG
        // callback and never clears it itself.
        CameraStandIn.picture = jpeg(personA());
        enroll.findViewById(R.id.btnShutter).performClick();
        enroll.findViewById(R.id.btnContinue).performClick();
        SetPinActivity setPin = next(enroll, SetPinActivity.class);
        // The first round of 4, 3, 2, 1 chooses the PIN and the second confirms it. A second round
        // that differs would show the mismatch panel and open nothing, as SetPinTest checks.
        for (int round = 0; round < 2; round++) {
            for (int id : new int[] {R.id.btnPin4, R.id.btnPin3, R.id.btnPin2, R.id.btnPin1}) {
                setPin.findViewById(id).performClick();
            }
            setPin.findViewById(R.id.btnContinue).performClick();
        }
        return setPin;
    }

    @Test
    public void parentByEmailEnrollsSetsPinAndSeesTheirChildren() {
        signedIn();
        PhotoTakeActivity home = start(PhotoTakeActivity.class);
        home.findViewById(R.id.btnNoRecog).performClick();
        ManualEmailActivity emailScreen = next(home, ManualEmailActivity.class);

        CheckActivity check = next(enrollAndSetPin(emailScreen, "dana.whitfield@example.com", "dana2024"), CheckActivity.class);
        LinearLayout rows = check.findViewById(R.id.listview);
        // The child rows arrive asynchronously, so the test waits for exactly three rows before
        // reading the first name.
        waitFor("the children", () -> rows.getChildCount() == 3);
        assertEquals("Mia W.", ((TextView) rows.getChildAt(0).findViewById(R.id.childname)).getText().toString());
        // Index 1 in the server's user list is the parent account whose e-mail was entered above.
        assertEquals("4321", server.data.users.get(1).pin);
    }

    @Test
    public void staffByEmailEndsInStaffCheck() {
        signedIn();
        // This test starts directly on the e-mail screen without going through home. The staff
        // account's path ends on StaffCheckActivity instead of CheckActivity.
        StaffCheckActivity staff = next(enrollAndSetPin(start(ManualEmailActivity.class),
                "priya.raman@maplestreet.example", "priya2024"), StaffCheckActivity.class);
        assertEquals("Priya Raman", ((TextView) staff.findViewById(R.id.txtStaffName)).getText().toString());
        // Index 3 in the server's user list is the staff account that was just enrolled.
        assertEquals("4321", server.data.users.get(3).pin);
    }

    @Test
    public void emptyOrUnknownEmailIsRefused() {
        signedIn();
        ManualEmailActivity emailScreen = start(ManualEmailActivity.class);
        // Continue with the field left empty gives the empty-email alert before any lookup.
        emailScreen.findViewById(R.id.btnContinue).performClick();
        assertEquals("Please Write Email", dialogMessage());
        pressOk();

        ((EditText) emailScreen.findViewById(R.id.txtEmail)).setText("nobody@example.com");
        emailScreen.findViewById(R.id.btnContinue).performClick();
        assertEquals("This user was not found at this location.", dialogMessage());
        assertNull(shadowOf(emailScreen).getNextStartedActivity());
        failWithoutMessage(emailScreen);
        // A PasswordActivity built from a bare intent, with no e-mail passed on from the previous
        // screen, is also handed to failWithoutMessage.
        failWithoutMessage(Robolectric.buildActivity(PasswordActivity.class).setup().get());
    }
}
