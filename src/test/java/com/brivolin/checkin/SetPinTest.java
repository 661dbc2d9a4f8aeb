/*
 * Tests SetPinActivity by tapping its digit pad. setPin signs in and builds the screen with the
 * given extras. enter types a digit string and presses Continue. pinOf reads a user's stored PIN
 * from the server's data. The first Continue takes the choice and changes the title to the confirm
 * text; the second compares the two entries, saves the PIN and moves on.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A PIN is chosen, confirmed and saved on the server. */
public class SetPinTest extends AppHarness {

    /**
     * Ordered by digit value, so KEYS[d] is the button for digit d.
     */
    private static final int[] KEYS = {R.id.btnPin0, R.id.btnPin1, R.id.btnPin2, R.id.btnPin3, R.id.btnPin4,
            R.id.btnPin5, R.id.btnPin6, R.id.btnPin7, R.id.btnPin8, R.id.btnPin9};

    private SetPinActivity setPin(Intent intent) {
        signedIn();
        return Robolectric.buildActivity(SetPinActivity.class, intent.setClass(app, SetPinActivity.class)).setup().get();
    }

    /** Types the digits on the pad and presses Continue. */
    private static void enter(SetPinActivity screen, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns '4' into index 4, which is btnPin4. Any character other than a digit
            // falls outside 0 to 9 and throws.
            screen.findViewById(KEYS[c - '0']).performClick();
        }
        screen.findViewById(R.id.btnContinue).performClick();
    }

    private static String title(SetPinActivity screen) {
        return ((TextView) screen.findViewById(R.id.txtcentertitle)).getText().toString();
    }

    private String pinOf(String userId) {
        // get() throws NoSuchElementException when no user has that id.
        return server.data.users.stream().filter(u -> u.userId.equals(userId)).findFirst().get().pin;
    }

    @Test
    public void choosingAndConfirmingSavesThePinAndOpensTheAdminMenu() {
        SetPinActivity screen = setPin(new Intent().putExtra("subjectId", 2));
        enter(screen, "4321");
        assertEquals(app.getString(R.string.confirm_pin), title(screen));
        enter(screen, "4321");
        next(screen, AdministratorActivity.class);
        assertEquals("4321", pinOf("2"));
    }

    @Test
    public void onTheManualPathAParentGoesOnToTheCheckScreen() {
        UiHelper.userType = "parent";
        // With manualpage set and userType "parent", confirming leads to CheckActivity instead of
        // the administrator menu.
        SetPinActivity screen = setPin(new Intent().putExtra("subjectId", 3).putExtra("manualpage", true));
        // Five digits are accepted as well as four.
        enter(screen, "97531");
        enter(screen, "97531");
        next(screen, CheckActivity.class);
        assertEquals("97531", pinOf("3"));
    }

    @Test
    public void shortPinAlertsAndMismatchShowsThePanel() {
        SetPinActivity screen = setPin(new Intent().putExtra("subjectId", 2));
        // Three digits are below the minimum, so Continue only raises the alert.
        enter(screen, "123");
        assertEquals("Pincode must be 4 or 5 digis", dialogMessage());
        pressOk();
        screen.findViewById(R.id.btnPinDel).performClick();
        enter(screen, "1111");
        enter(screen, "2222");
        // Two different valid entries show the mismatch panel instead of saving.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutPinMatchFailed).getVisibility());
        screen.findViewById(R.id.btnerrorpopupicon).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layoutPinMatchFailed).getVisibility());
        // Closing the panel restores the choosing title, so the choice starts over.
        assertEquals(app.getString(R.string.select_pin), title(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // 1234 is the PIN user 2 already had in the server data; the mismatch left it unchanged.
        assertEquals("1234", pinOf("2"));
        failWithoutMessage(screen);
    }
}
