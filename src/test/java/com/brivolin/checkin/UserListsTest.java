/*
 * Adds 26 people of one type to the server's data and checks the two list screens. names scrolls
 * the RecyclerView through every adapter position, forcing a layout after each scroll, and
 * collects the shown names. jumpTo taps a letter in the alphabet bar and reports the first visible
 * position. The counts and positions come from the location's existing users plus the added ones,
 * sorted by first name.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivolin.server.CheckinServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The new-user and staff lists come sorted by name and jump to a letter. */
public class UserListsTest extends AppHarness {

    /** Adds people of the type, named "<letter>ara Test" from Z down to A, to the location. */
    private void addPeople(String type) {
        // They are added from Z down to A, so a list shown in insertion order would fail the
        // sorting checks.
        for (char c = 'Z'; c >= 'A'; c--) {
            CheckinServer.User u = new CheckinServer.User();
            // 'A' is 65, so the ids run from "165" for A to "190" for Z; for example 'M' gives
            // "177".
            u.userId = String.valueOf(100 + c);
            u.type = type;
            u.firstName = c + "ara";
            u.lastName = "Test";
            // A chained assignment sets all three to the first name, for example "Mara".
            u.username = u.email = u.password = u.firstName;
            server.data.users.add(u);
        }
    }

    /**
     * Measuring with EXACTLY specs at the current size and then laying out makes the RecyclerView
     * place the rows for the scrolled-to position at once, instead of on a later frame.
     */
    private static void relayout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** The names the list shows, once it is shown. */
    private static List<String> names(RecyclerView list) {
        // The adapter is filled asynchronously, so nothing is read until the first rows are
        // attached.
        waitFor("the list", () -> list.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            relayout(list);
            // findViewByPosition gives null for a position that is not laid out; the relayout
            // above makes row i present.
            View row = list.getLayoutManager().findViewByPosition(i);
            names.add(((TextView) row.findViewById(R.id.txtName)).getText().toString());
        }
        // Back at the top, so a later jumpTo starts from position 0.
        list.scrollToPosition(0);
        return names;
    }

    /** Taps the letter in the alphabet bar and answers the first row then on screen. */
    private static int jumpTo(Activity screen, RecyclerView list, String letter) {
        ViewGroup bar = screen.findViewById(R.id.llAlphabet);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every child of the bar is taken as a TextView, and each one whose text equals the
            // letter is clicked.
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(letter)) {
                bar.getChildAt(i).performClick();
            }
        }
        relayout(list);
        // The cast requires the list to use a GridLayoutManager.
        return ((GridLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void newUserListIsSortedAndJumpsToALetter() {
        signedIn();
        addPeople("parent");
        NewUserActivity screen = start(NewUserActivity.class);
        RecyclerView list = screen.findViewById(R.id.listview);
        List<String> names = names(list);
        // 26 added people plus the location's two existing parents make 28. The existing parent at
        // index 3 sorts between Cara and Dara.
        assertEquals(28, names.size());
        assertEquals("Aara Test", names.get(0));
        assertEquals("Dana Whitfield", names.get(3));
        assertEquals("Sam Okafor", names.get(19));
        assertEquals("Zara Test", names.get(27));
        // Before the first M come A to L (12 added names) and one existing parent, so Mara is at
        // position 13.
        assertEquals(13, jumpTo(screen, list, "M"));
    }

    @Test
    public void staffListIsSortedAndJumpsToALetter() {
        signedIn();
        addPeople("staff");
        StaffMembersActivity screen = start(StaffMembersActivity.class);
        RecyclerView list = screen.findViewById(R.id.listview);
        List<String> names = names(list);
        // 26 added plus one existing staff member make 27. A to P are 16 added names, positions 0
        // to 15, and the existing staff member sorts after Para, at 16.
        assertEquals(27, names.size());
        assertEquals("Aara Test", names.get(0));
        assertEquals("Priya Raman", names.get(16));
        assertEquals("Zara Test", names.get(26));
        // A to J are 10 added names and no existing staff name sorts before them, so Kara is at
        // position 10.
        assertEquals(10, jumpTo(screen, list, "K"));
    }

    @Test
    public void aRefusedListShowsTheErrorAndHidesTheLoadingDialog() {
        signedIn();
        // With no location id the server answers the lists with 404.
        UiHelper.locationId = "";
        NewUserActivity users = start(NewUserActivity.class);
        assertEquals("HTTP 404 Not Found", dialogMessage());
        // The loading dialog is read straight from the activity's field and must be closed on the
        // error path too.
        assertFalse(users.progressDialog.isShowing());
        pressOk();
        StaffMembersActivity staff = start(StaffMembersActivity.class);
        assertEquals("HTTP 404 Not Found", dialogMessage());
        assertFalse(staff.loadingDialog.isShowing());
        failWithoutMessage(users);
        failWithoutMessage(staff);
    }
}
