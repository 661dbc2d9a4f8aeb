/*
 * Checks the face-and-PIN screen. enroll puts faces into the session gallery through the shared
 * recognition client. pin stores the captured face in UiHelper and starts the PIN screen.
 * typeAndContinue presses the digit buttons by their resource names and then presses continue. The
 * screen matches the face against the gallery, looks up the matched subject's user and checks the
 * PIN, opening CheckActivity for subject 2 and StaffCheckActivity for subject 4. A mismatch, an
 * unknown face and a failed lookup each end in a message instead.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.recognition.RecognitionCallback;

import org.junit.Test;

/** Face + PIN (PinActivity), the captured face against the gallery and the user's PIN. */
public class FacePinTest extends AppHarness {

    /** Puts a face in the session's gallery under the subject id, as enrollment does. */
    static void enroll(Bitmap face, String subjectId) throws Exception {
        // Both callbacks are empty, so an enroll failure shows up only later, as a failed
        // recognition.
        UiHelper.apiClient.enroll(face, subjectId, "maplestreet", "FULL", "false", "0.25", new RecognitionCallback() {
            public void onSuccess(String json) {
            }

            public void onError(String message) {
            }
        });
    }

    /** The PIN screen as the home screen's capture opens it. */
    private PinActivity pin(Bitmap captured) {
        signedIn();
        // Set before start, because the screen reads the face when it opens.
        UiHelper.capturedFace = captured;
        return start(PinActivity.class);
    }

    private static void typeAndContinue(Activity pin, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each digit is turned into a view id by name, for example '7' into btnPin7, looked up
            // in the app's own package.
            pin.findViewById(pin.getResources().getIdentifier("btnPin" + digit, "id", pin.getPackageName())).performClick();
        }
        pin.findViewById(R.id.btnContinue).performClick();
    }

    @Test
    public void recognisedParentWithTheRightPinOpensParentCheck() throws Exception {
        enroll(personA(), "2");
        enroll(personB(), "4");
        PinActivity pin = pin(personA());
        typeAndContinue(pin, "1234"); // before the user's details are back: the screen waits for them

        next(pin, CheckActivity.class);
        // The first name and the notice come from subject 2's user record.
        assertEquals("Dana", UiHelper.firstName);
        assertEquals("Mia's sun hat is in her cubby.", UiHelper.notice);
    }

    @Test
    public void shortOrWrongPinIsRefusedAndTheRightOneOpensStaffCheck() throws Exception {
        enroll(personB(), "4");
        PinActivity pin = pin(personB());
        // Unlike the test above, this one waits for the details, so the PIN checks below run
        // against a loaded user.
        waitFor("Priya's details", () -> "Priya".equals(UiHelper.firstName));

        typeAndContinue(pin, "123");
        // Three digits is too short; the message names 4 or 5 as the allowed lengths.
        assertTrue(dialogMessage().contains("4 or 5"));
        pressOk();
        pin.findViewById(R.id.btnPinDel).performClick();
        // Five digits, one off the right PIN 24680, so the mismatch panel opens instead of an
        // alert.
        typeAndContinue(pin, "24681");
        View mismatch = pin.findViewById(R.id.layoutPinMatchFailed);
        assertEquals(View.VISIBLE, mismatch.getVisibility());
        // The error icon dismisses the panel.
        pin.findViewById(R.id.btnerrorpopupicon).performClick();
        assertEquals(View.GONE, mismatch.getVisibility());

        typeAndContinue(pin, "24680");
        assertEquals("Priya", next(pin, StaffCheckActivity.class).getIntent().getStringExtra("firstname"));
    }

    @Test
    public void anotherPersonOrAFaceWithoutAUserIsNotLetIn() throws Exception {
        enroll(personA(), "2");
        PinActivity pin = pin(personB());
        typeAndContinue(pin, "1234");
        // Only the first person is enrolled, so the second person's face finds no match.
        assertEquals("Facial recognition has failed to confirm your identity.  Please try again.", dialogMessage());
        pressOk();
        // OK on the alert leads back to the home screen.
        next(pin, PhotoTakeActivity.class);
        failWithoutMessage(pin);

        // Subject 9 has a face in the gallery but no user at this location, which gives the
        // not-found message.
        enroll(personB(), "9");
        typeAndContinue(pin(personB()), "1234");
        assertEquals("This user was not found at this location.", dialogMessage());

        server.data.users = null; // the server fails on the lookup
        typeAndContinue(pin(personB()), "1234");
        // The alert text starts with the HTTP 500 status of the failed lookup.
        assertTrue(dialogMessage().startsWith("HTTP 500"));
    }
}
