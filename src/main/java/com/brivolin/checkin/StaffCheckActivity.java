/*
 * Lists UiHelper.rooms as radio buttons under the staff member's name, taken from the intent
 * extras. Check In or Check Out starts SignatureStaffActivity with the chosen room's id and the
 * action "checkin" or "checkout". Cancel restarts the capture screen or the e-mail entry screen in
 * a new task.
 */
package com.brivolin.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Staff check-in/out: shows the staff member's name and the location's rooms (loaded by
 * PhotoTakeActivity into UiHelper.rooms); Check In or Check Out sends the chosen room on
 * to SignatureStaffActivity.
 */
public class StaffCheckActivity extends BaseActivity {

    private RadioGroup roomGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staffcheck);

        ((TextView) findViewById(R.id.txtStaffName)).setText(
                getIntent().getStringExtra("firstname") + " " + getIntent().getStringExtra("lastname"));

        // Each room's button id is its index in rooms.
        roomGroup = (RadioGroup) findViewById(R.id.roomGroup);
        // With rooms null the group stays empty, and both buttons then do nothing.
        if (UiHelper.rooms != null) {
            for (int i = 0; i < UiHelper.rooms.size(); i++) {
                RadioButton roomButton = new RadioButton(this);
                roomButton.setId(i);
                roomButton.setText(UiHelper.rooms.get(i).name);
                roomGroup.addView(roomButton);
            }
        }
    }

    public void clickCheckIn(View view) {
        openSignature("checkin");
    }

    public void clickCheckOut(View view) {
        openSignature("checkout");
    }

    private void openSignature(String action) {
        int room = roomGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId is -1 while no room is chosen, and the press is then ignored
        // without a message.
        if (room < 0) {
            return;
        }
        Intent intent = new Intent(this, SignatureStaffActivity.class);
        intent.putExtra("action", action);
        // The checked id is an index into UiHelper.rooms, so that list must still be the one used
        // in onCreate.
        intent.putExtra("room_id", UiHelper.rooms.get(room).id);
        startActivity(intent);
    }

    public void clickCancel(View view) {
        Intent intent;
        // Without capture and QR the station starts at manual e-mail entry.
        if (!UiHelper.facialRecognitionEnabled && !UiHelper.qrCodeEnabled) {
            intent = new Intent(this, ManualEmailActivity.class);
        } else {
            intent = new Intent(this, PhotoTakeActivity.class);
        }
        // Clearing the task drops this screen and the ones before it, so Back cannot return to the
        // staff flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
