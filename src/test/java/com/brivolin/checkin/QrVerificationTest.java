/*
 * Builds PinQrCodeActivity with a time_key extra, as a scan delivers it, and checks where the key
 * leads. A valid key sets the current user and opens CheckActivity; an expired one alerts, then
 * returns home with no user set.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A scanned time key is verified with the server and opens the user's check screen (staff: StaffCheckTest). */
public class QrVerificationTest extends AppHarness {

    private PinQrCodeActivity scan(String timeKey) {
        Intent intent = new Intent(app, PinQrCodeActivity.class).putExtra("time_key", timeKey);
        return Robolectric.buildActivity(PinQrCodeActivity.class, intent).setup().get();
    }

    @Test
    public void validParentKeyOpensTheParentCheck() {
        signedIn();
        // The key is made of the gallery id, the user id 2 and a last part. The expired key below
        // differs only in that last part.
        next(scan("maplestreet-2-4102444799"), CheckActivity.class);
        assertEquals("2", UiHelper.currentUserId);
        assertEquals("Dana", UiHelper.firstName);
    }

    @Test
    public void expiredKeyAlertsAndGoesHome() {
        signedIn();
        PinQrCodeActivity qr = scan("maplestreet-2-1577836799");
        assertEquals("This QR code has expired. Please try again.", dialogMessage());
        pressOk();
        next(qr, PhotoTakeActivity.class);
        assertNull(UiHelper.currentUserId);
        failWithoutMessage(qr);
    }
}
