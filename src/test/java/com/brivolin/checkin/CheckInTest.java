/*
 * Drives the parent check flow against the harness's server. checkScreen signs in, picks the
 * parent and waits for the child rows; the tests then toggle rows and press continue.
 * SignatureActivity collects a drawn signature and sends one update per child, and thankYous waits
 * for those updates before counting ThankyouActivity starts. The assertions read the server's
 * stored children through child(). UiHelper statics such as currentUserId and signatureEnabled are
 * shared state, so each test sets them before the screen that reads them.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.droidsdk.model.ChildStatus;
import com.brivolin.server.CheckinServer;

import org.junit.Test;

import java.util.List;

import retrofit2.Response;

/** A parent checks children in or out, signs, and the server holds the new statuses. */
public class CheckInTest extends AppHarness {

    /** The parent's check screen once it lists the given number of rows. */
    private CheckActivity checkScreen(String parentId, int rows) {
        signedIn();
        // Set before start, because the screen loads the children for this id when it opens.
        UiHelper.currentUserId = parentId;
        CheckActivity check = start(CheckActivity.class);
        // Rows arrive from the server asynchronously, so the wait keeps the tests from reading a
        // half-filled list.
        waitFor("child rows", () -> check.childList.getChildCount() == rows);
        return check;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private CheckinServer.Child child(String id) {
        // get() throws if no child has the id.
        return server.data.children.stream().filter(c -> c.childId.equals(id)).findFirst().get();
    }

    /** How many ThankyouActivity starts the screen made, once every update has answered. */
    private static int thankYous(SignatureActivity sign, int updates) {
        // Counting before every update has answered could miss a start made by the last reply.
        waitFor("all updates", () -> sign.completedCount == updates);
        int count = 0;
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue and
        // leaves it empty for a later call.
        for (Intent i; (i = shadowOf(sign).getNextStartedActivity()) != null; ) {
            count += i.getComponent().getClassName().equals(ThankyouActivity.class.getName()) ? 1 : 0;
        }
        return count;
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and the event time are the same instant; the final 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void parentTogglesSignsAndTheServerHoldsTheNewStatuses() {
        // The long name is cut on the row below to its first 11 characters plus "...", so "Infants
        // Sun...".
        server.data.rooms.get(0).name = "Infants Sunshine Room";
        CheckActivity check = checkScreen("2", 3);
        View mia = check.childList.getChildAt(0), leo = check.childList.getChildAt(1);
        assertEquals("Mia W.", text(mia, R.id.childname));
        assertEquals("Infants Sun...", text(mia, R.id.roomname));
        // The later assertions show that a Drop-Off row is currently out (status 0) and a Pick-Up
        // row is currently in (status 1).
        assertEquals("Drop-Off:", text(mia, R.id.roomtitle));
        assertEquals("Toddlers", text(leo, R.id.roomname));
        assertEquals("Pick-Up:", text(leo, R.id.roomtitle));
        assertEquals("Not active at this location", text(check.childList.getChildAt(2), R.id.roomname));

        View toggle = mia.findViewById(R.id.btnCheckInOut);
        assertFalse(check.continueButton.isEnabled());
        // Continue follows whether any row is toggled: one click enables it, a second click undoes
        // the toggle and disables it, and the third leaves the first row toggled for the rest of
        // the test.
        toggle.performClick();
        assertTrue(check.continueButton.isEnabled());
        toggle.performClick();
        assertFalse(check.continueButton.isEnabled());
        toggle.performClick();
        check.continueButton.performClick();

        SignatureActivity sign = next(check, SignatureActivity.class);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.rlMainView).getVisibility());
        // Finalize stays off until the signature view has a stroke; the down, move and up events
        // below draw one.
        assertFalse(sign.finalizeButton.isEnabled());
        touch(sign.signatureView, MotionEvent.ACTION_DOWN, 20, 20);
        touch(sign.signatureView, MotionEvent.ACTION_MOVE, 120, 60);
        touch(sign.signatureView, MotionEvent.ACTION_UP, 200, 40);
        assertTrue(sign.finalizeButton.isEnabled());
        sign.finalizeButton.performClick();

        // Two updates go out, one for each child at an active room, yet only one thank-you screen
        // starts. The first row goes from 0 to 1, and the second row's unchanged 1 is sent again.
        // Child 103 is not active here, gets no update and keeps a null signature.
        assertEquals(1, thankYous(sign, 2));
        assertEquals("1", child("101").checkinStatus);
        assertEquals("1", child("102").checkinStatus);
        assertFalse(child("101").signature.isEmpty());
        assertNull(child("103").signature);
    }

    @Test
    public void withSignaturesOffTheUpdatesGoAtOnce() {
        CheckActivity check = checkScreen("2", 3);
        // Set after the check screen has opened but before continue, so it takes effect on the
        // signature screen.
        UiHelper.signatureEnabled = false;
        check.childList.getChildAt(1).findViewById(R.id.btnCheckInOut).performClick();
        check.continueButton.performClick();

        SignatureActivity sign = next(check, SignatureActivity.class);
        // With signatures off, the signature screen sends both updates without any drawing.
        // Toggling the second row turns its 1 into 0, and the first row's untouched 0 is sent
        // again, so both end at 0.
        assertEquals(1, thankYous(sign, 2));
        assertEquals("0", child("101").checkinStatus);
        assertEquals("0", child("102").checkinStatus);
        assertEquals("", child("102").signature);
    }

    @Test
    public void unknownParentRecordAlertsAndGoesHome() {
        // Parent 99 has no children on the server, so no rows are awaited and the screen raises an
        // alert.
        CheckActivity check = checkScreen("99", 0);
        assertEquals("No children were found for this parent.", dialogMessage());
        pressOk();
        // OK on the alert leads back to the home screen.
        next(check, PhotoTakeActivity.class);
        failWithoutMessage(check);
    }

    @Test
    public void aServerErrorAfterAChildEndsTheRowsAndContinueStillGoesOn() throws Exception {
        signedIn();
        // A reply is built by hand while the server is still up: parent 3's single child followed
        // by parent 99's answer. The assertions below show the screen stops building rows at that
        // appended part and alerts.
        List<ChildStatus> reply = ClientProvider.getClient().getChildStatusGalleryUidGet("3", "maplestreet").execute().body();
        reply.addAll(ClientProvider.getClient().getChildStatusGalleryUidGet("99", "maplestreet").execute().body());
        // Stopping the server makes the screen's own load fail, so only the hand-fed reply can
        // fill the list.
        server.stop();
        UiHelper.currentUserId = "3";
        CheckActivity check = start(CheckActivity.class);
        // The failed load raises its own alert first; the assertion below concerns the alert that
        // the fed reply raises.
        dialogMessage();
        // The Retrofit callback is called directly with a null Call, which this path of onResponse
        // does not touch.
        check.onResponse(null, Response.success(reply));
        assertEquals("No children were found for this parent.", dialogMessage());
        assertEquals(1, check.childList.getChildCount());
        check.childList.getChildAt(0).findViewById(R.id.btnCheckInOut).performClick();
        check.continueButton.performClick();
        // Continue still works with the one row that was built before the error.
        next(check, SignatureActivity.class);
    }

    @Test
    public void anUpdateForAChildTheServerNoLongerKnowsFails() {
        CheckActivity check = checkScreen("3", 1);
        check.childList.getChildAt(0).findViewById(R.id.btnCheckInOut).performClick();
        check.continueButton.performClick();
        SignatureActivity sign = next(check, SignatureActivity.class);
        touch(sign.signatureView, MotionEvent.ACTION_DOWN, 20, 20);
        touch(sign.signatureView, MotionEvent.ACTION_UP, 90, 50);
        // Removed after the signature screen has opened and before finalize, so the update for
        // child 104 reaches a server that no longer has that child.
        server.data.children.removeIf(c -> c.childId.equals("104"));
        sign.finalizeButton.performClick();

        assertEquals("Update Fail", dialogMessage());
        pressOk();
        // After OK, finalize stays disabled and the loading dialog is closed.
        assertFalse(sign.finalizeButton.isEnabled() || sign.loadingDialog.isShowing());
        // One update was sent, and no thank-you screen started.
        assertEquals(0, thankYous(sign, 1));
    }
}
