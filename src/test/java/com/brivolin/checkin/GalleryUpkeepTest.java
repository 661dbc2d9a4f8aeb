/*
 * Checks gallery upkeep: the thank-you screen adds the session's captured face to the gallery
 * under the current user, up to nine images per subject, and removing a person on the parent or
 * staff user list deletes that person's faces. gallery() idles the main looper so queued app work
 * runs, asks the recognition client for the gallery, and idles again so the callback has filled
 * the list before it returns.
 */
package com.brivolin.checkin;

import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.recognition.RecognitionCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The thank-you screen adds the recognised face to the gallery; the user lists remove a face. */
public class GalleryUpkeepTest extends AppHarness {

    /** The session gallery's subject ids, one per image, once the app's pending work has run. */
    static List<String> gallery() throws Exception {
        // The first idle lets pending enroll, thank-you or remove work finish before the gallery
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ids = new ArrayList<>();
        UiHelper.apiClient.viewGallery("maplestreet", new RecognitionCallback() {
            public void onSuccess(String json) {
                try {
                    // subject_ids holds one entry per image, so a subject with two images appears
                    // twice.
                    JSONArray subjects = new JSONObject(json).getJSONArray("subject_ids");
                    for (int i = 0; i < subjects.length(); i++) {
                        ids.add(subjects.getString(i));
                    }
                } catch (Exception e) {
                    // Rethrown as an AssertionError so a bad reply fails the test instead of being
                    // lost inside the callback.
                    throw new AssertionError(e);
                }
            }

            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        // The second idle lets a callback delivered on the main looper run before ids is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ids;
    }

    @Test
    public void thankYouAddsTheRecognisedFaceUntilTheSubjectHasNine() throws Exception {
        signedIn();
        UiHelper.currentUserId = "2";
        UiHelper.capturedFace = personA();
        UiHelper.notice = "Mia's sun hat is in her cubby.";
        FacePinTest.enroll(personA(), "2");
        FacePinTest.enroll(personB(), "4");
        ThankyouActivity thanks = start(ThankyouActivity.class);
        assertEquals("Mia's sun hat is in her cubby.", ((TextView) thanks.findViewById(R.id.txtNotice)).getText().toString());
        List<String> ids = gallery();
        // Subject 2 has two images: the one from enroll and the captured face that the thank-you
        // screen added. Subject 4 keeps its one image.
        assertEquals(2, frequency(ids, "2"));
        assertEquals(1, frequency(ids, "4"));

        // Seven more enrolls (i from 2 to 8) bring subject 2 to 9 images, and the next thank-you
        // screen is expected not to add a tenth.
        for (int i = 2; i < 9; i++) {
            FacePinTest.enroll(personA(), "2");
        }
        start(ThankyouActivity.class);
        assertEquals(9, frequency(gallery(), "2"));

        // Done returns to the home screen.
        thanks.findViewById(R.id.btnDone).performClick();
        next(thanks, PhotoTakeActivity.class);
    }

    @Test
    public void removeOnTheUserListsDropsTheFaceFromTheGallery() throws Exception {
        signedIn();
        FacePinTest.enroll(personA(), "2");
        FacePinTest.enroll(personB(), "4");
        // The parent's removal on the parent list leaves only subject 4; the staff member's
        // removal on the staff list then empties the gallery.
        remove(start(NewUserActivity.class), "Dana Whitfield");
        assertEquals(List.of("4"), gallery());
        remove(start(StaffMembersActivity.class), "Priya Raman");
        assertTrue(gallery().isEmpty());
    }

    /** Presses the person's remove button, confirms the warning and waits for the button to go. */
    private static void remove(Activity list, String name) {
        RecyclerView rows = list.findViewById(R.id.listview);
        // Rows may not be bound yet, so the wait needs both a matching row and a visible button.
        waitFor(name + "'s remove button", () -> removeButton(rows, name) != null
                && removeButton(rows, name).getVisibility() == View.VISIBLE);
        removeButton(rows, name).performClick();
        // Confirms the warning popup.
        list.findViewById(R.id.btnerrorpopupicon2).performClick();
        // The wait looks the button up again, so the row must still be listed, now with its button
        // hidden.
        waitFor(name + "'s remove button to go", () -> removeButton(rows, name).getVisibility() != View.VISIBLE);
    }

    private static View removeButton(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Matches a row by the exact text of its name view; the method returns null when no
            // bound row matches.
            if (name.equals(((TextView) row.findViewById(R.id.txtName)).getText().toString())) {
                return row.findViewById(R.id.btnRemove);
            }
        }
        return null;
    }
}
