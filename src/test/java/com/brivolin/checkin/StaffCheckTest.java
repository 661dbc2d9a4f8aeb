/*
 * Follows a staff member through a room check-in and check-out. The home screen loads the
 * location's rooms into UiHelper.rooms, and a scanned key opens StaffCheckActivity. A room is
 * picked there, and each button leads through SignatureStaffActivity to ThankyouActivity. After
 * each round the server's room status for that user is checked. The second test sends a check-in
 * for a user the server refuses.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A staff member checks in to a room and out again. */
public class StaffCheckTest extends AppHarness {

    @Test
    public void staffByQrKeyChecksInToARoomThenOut() {
        signedIn();
        // Home is started only so that the rooms get loaded. The scan waits until UiHelper.rooms
        // holds all three.
        start(PhotoTakeActivity.class);
        waitFor("the rooms", () -> UiHelper.rooms != null && UiHelper.rooms.size() == 3);
        PinQrCodeActivity qr = Robolectric.buildActivity(PinQrCodeActivity.class,
                new Intent(app, PinQrCodeActivity.class).putExtra("time_key", "maplestreet-4-4102444799")).setup().get();
        StaffCheckActivity staff = next(qr, StaffCheckActivity.class);

        assertEquals("Priya Raman", ((TextView) staff.findViewById(R.id.txtStaffName)).getText().toString());
        RadioGroup rooms = staff.findViewById(R.id.roomGroup);
        assertEquals(3, rooms.getChildCount());
        // The second radio button is the room with id 12 in the server data, the key checked
        // below.
        RadioButton toddlers = (RadioButton) rooms.getChildAt(1);
        assertEquals("Toddlers", toddlers.getText().toString());
        toddlers.performClick();

        staff.findViewById(R.id.btnCheckIn).performClick();
        next(next(staff, SignatureStaffActivity.class), ThankyouActivity.class);
        // Check-in stores "1" under room 12 for the staff user at index 3.
        assertEquals("1", server.data.users.get(3).roomStatus.get("12"));

        // The same staff screen is reused for check-out, which stores "0" under the same room.
        staff.findViewById(R.id.btnCheckOut).performClick();
        next(next(staff, SignatureStaffActivity.class), ThankyouActivity.class);
        assertEquals("0", server.data.users.get(3).roomStatus.get("12"));
    }

    @Test
    public void refusedUpdateSaysUpdateFailedAndGoesHome() {
        signedIn();
        // User 2 is the parent account of the other tests. The check-in that the signature screen
        // sends as it is created is refused, and nothing is stored for that user.
        UiHelper.currentUserId = "2";
        SignatureStaffActivity signature = Robolectric.buildActivity(SignatureStaffActivity.class,
                new Intent(app, SignatureStaffActivity.class).putExtra("action", "checkin").putExtra("room_id", "12"))
                .setup().get();
        assertEquals("Update Failed", dialogMessage());
        pressOk();
        next(signature, PhotoTakeActivity.class);
        assertTrue(server.data.users.get(1).roomStatus.isEmpty());
    }
}
