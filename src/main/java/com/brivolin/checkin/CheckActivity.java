/*
 * Shows the children linked to the current user and gallery, each with a check-in or check-out
 * toggle, and passes the chosen changes on to the signature step. onCreate scales the fixed
 * layout, starts a clock ticker, and requests the child statuses, and the request then calls back
 * into onResponse or onFailure on this activity. onResponse builds one inflated row per record,
 * pairs it with a ChildRowState in childStates, and keeps the raw list in childRecords. Tapping a
 * row's toggle changes only that row's state and the Continue button. clickContinue then flips the
 * status of each toggled record and hands the list to SignatureActivity through
 * UiHelper.checkinRecords.
 */
package com.brivolin.checkin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.droidsdk.model.ChildStatus;
import com.brivolin.util.LoadingDialog;
import com.brivolin.util.TimeListener;
import com.brivolin.util.TimeTicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the callback for the child-status request, and both callbacks post their
 * view work through runOnUiThread.
 */
public class CheckActivity extends BaseActivity implements Callback<List<ChildStatus>> {

    /**
     * Shown in onCreate before the request starts, and hidden when the request ends with a list,
     * with no body, or with a failure.
     */
    LoadingDialog loadingDialog;

    /**
     * Shows the time as h:mm aa; it is set once in onCreate and afterwards by the ticker listener.
     */
    TextView timeView;
    /**
     * Receives one inflated childitem row per shown record.
     */
    LinearLayout childList;
    /**
     * Disabled until a row is toggled, green while any toggle is pending, and removed entirely
     * when no record is active.
     */
    Button continueButton;

    /**
     * Created in onCreate and stopped in onDestroy.
     */
    TimeTicker ticker;

    /**
     * Row states for the shown rows only; it stays empty if the body was null or the first record
     * is an error record.
     */
    List<ChildRowState> childStates;
    /**
     * The response body as received, null until a response arrives or when the body is null;
     * clickContinue edits these objects in place.
     */
    private List<ChildStatus> childRecords;

    /**
     * Fetches an image over HTTP on the calling thread and decodes it, so it has to run off the UI
     * thread, as the row loader in onResponse does. Any exception, a malformed or null URL
     * included, yields null, and decodeStream also returns null for data it cannot decode; the
     * caller treats null as no photo.
     */
    public static Bitmap downloadBitmap(String imageURL)
    {
        URL url = null;
        Bitmap bitmap = null;
        try {
            url = new URL(imageURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        }
        catch (Exception e) {
            // Null is the only failure signal; the exception itself is discarded.
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Returns to the start of the flow: the manual email screen when neither facial recognition
     * nor QR code is enabled, otherwise the photo screen. No status is sent or changed.
     */
    public void clickCancel(View view) {
        Intent intent = null;
        if (!UiHelper.facialRecognitionEnabled && !UiHelper.qrCodeEnabled) {
            intent = new Intent(CheckActivity.this, ManualEmailActivity.class);
        } else {
            intent = new Intent(CheckActivity.this, PhotoTakeActivity.class);
        }
        // NEW_TASK together with CLEAR_TASK clears the existing task, so Back does not lead back
        // to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Applies the pending toggles to childRecords and opens the signature screen; Continue is
     * enabled only while at least one row is toggled.
     */
    public void clickContinue(View view) {
        ChildStatus updateRecord;
        ChildRowState rowState;

        for (int i = 0; i < childStates.size(); i++) {
            rowState = childStates.get(i);
            updateRecord = childRecords.get(i);
            // toggleState 1 marks a row the user toggled and -1 an untouched one, so only toggled
            // children have their status flipped here. The loop relies on childStates.get(i)
            // belonging to childRecords.get(i), which holds because onResponse adds one state per
            // record in list order, up to a server-error record that ends the rows.
            if (rowState.toggleState == 1) {
                // "1" becomes "0" and "0" becomes "1"; the click handler sets toggleState to 1
                // only for records holding one of these two values.
                updateRecord.checkinStatus = (updateRecord.checkinStatus.equals("1") ? "0" : "1");
            }
        }
        Intent signature = new Intent(CheckActivity.this, SignatureActivity.class);
        // The list goes through a static field on UiHelper, and it holds every received record:
        // untoggled ones unchanged, and an error record with anything after it.
        UiHelper.checkinRecords = childRecords;
        startActivity(signature);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check);

        // Created before the request so that onResponse and the toggle handlers always find a
        // list.
        childStates = new ArrayList<ChildRowState>();

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        childList = (LinearLayout) findViewById(R.id.listview);
        timeView = (TextView) findViewById(R.id.txtTime);
        continueButton = (Button) findViewById(R.id.btnContinue);
        continueButton.setEnabled(false);

        Time now = new Time();
        now.setToNow();
        // Sets the clock at once, in the same format the ticker listener uses.
        timeView.setText(DateFormat.format("h:mm aa", now.toMillis(true)).toString());

        /// update layout
        LinearLayout.LayoutParams llParams;
        RelativeLayout.LayoutParams rlParams;
        FrameLayout.LayoutParams flParams;

        rlParams = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageHeader).getLayoutParams();
        // Heights are design values scaled by UiHelper.scaleHeight; the header height is kept for
        // the logo width below.
        rlParams.height = UiHelper.scaleHeight(CheckActivity.this, 73.0f);
        findViewById(R.id.layoutPageHeader).setLayoutParams(rlParams);
        int headerHeight = rlParams.height;

        rlParams = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageBottom).getLayoutParams();
        rlParams.height = UiHelper.scaleHeight(CheckActivity.this, 83.0f);
        findViewById(R.id.layoutPageBottom).setLayoutParams(rlParams);

        // the logo is square, as wide as the header is high
        rlParams = (RelativeLayout.LayoutParams)findViewById(R.id.llLogo).getLayoutParams();
        rlParams.width = headerHeight;
        findViewById(R.id.llLogo).setLayoutParams(rlParams);

        rlParams = (RelativeLayout.LayoutParams)findViewById(R.id.rlLogoSeparator).getLayoutParams();
        // The separator width uses the height scale, so it stays in proportion to the header.
        rlParams.width = UiHelper.scaleHeight(CheckActivity.this, 3.0f);
        findViewById(R.id.rlLogoSeparator).setLayoutParams(rlParams);

        UiHelper.applyFontStyle(CheckActivity.this, (TextView) findViewById(R.id.txtHeader), 20.0f, "Roboto-Light.ttf", 2);

        rlParams = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageCenter).getLayoutParams();
        rlParams.topMargin = UiHelper.scaleHeight(CheckActivity.this, 3.0f);
        rlParams.bottomMargin = UiHelper.scaleHeight(CheckActivity.this, 3.0f);
        findViewById(R.id.layoutPageCenter).setLayoutParams(rlParams);

        UiHelper.applyFontStyle(CheckActivity.this, timeView, 12.0f, "Roboto-Light.ttf", 0);
        rlParams = (RelativeLayout.LayoutParams)findViewById(R.id.imgtimeimage).getLayoutParams();
        rlParams.width = UiHelper.scaleWidth(CheckActivity.this, 27.0f, 2);
        // Square clock icon.
        rlParams.height = rlParams.width;
        rlParams.rightMargin = UiHelper.scaleWidth(CheckActivity.this, 8.0f, 2);
        findViewById(R.id.imgtimeimage).setLayoutParams(rlParams);
        rlParams = (RelativeLayout.LayoutParams)findViewById(R.id.rlTime).getLayoutParams();
        rlParams.topMargin = UiHelper.scaleWidth(CheckActivity.this, 12.0f, 2);
        rlParams.rightMargin = UiHelper.scaleWidth(CheckActivity.this, 8.0f, 2);
        findViewById(R.id.rlTime).setLayoutParams(rlParams);

        flParams = (FrameLayout.LayoutParams) findViewById(R.id.btnCancel).getLayoutParams();
        flParams.width = UiHelper.scaleWidth(CheckActivity.this, 151.0f, 1);
        // Height keeps the 151 by 59 design ratio; a scaled width of 302, for example, gives 302 *
        // 59 / 151 = 118.
        flParams.height = (int)(flParams.width * 59f / 151f);
        findViewById(R.id.btnCancel).setLayoutParams(flParams);
        UiHelper.applyFontStyle(CheckActivity.this, (Button) findViewById(R.id.btnCancel) , 14.0f, "Roboto-Medium.ttf", 2);
        // Both buttons start grey; the toggle handler turns Continue green.
        UiHelper.applyColoredBox(CheckActivity.this, findViewById(R.id.btnCancel), getColor(R.color.colorGray1));

        // the continue button takes the cancel button's size
        FrameLayout.LayoutParams cancelParams = flParams;
        flParams = (FrameLayout.LayoutParams) continueButton.getLayoutParams();
        flParams.width = cancelParams.width;
        flParams.height = cancelParams.height;
        continueButton.setLayoutParams(flParams);
        UiHelper.applyFontStyle(CheckActivity.this, continueButton , 14.0f, "Roboto-Medium.ttf", 2);
        UiHelper.applyColoredBox(CheckActivity.this, continueButton, getColor(R.color.colorGray1));

        llParams = (LinearLayout.LayoutParams) findViewById(R.id.slContinue).getLayoutParams();
        llParams.leftMargin = UiHelper.scaleWidth(CheckActivity.this, 18.0f, 1);
        // Gap between the Cancel and Continue buttons.
        findViewById(R.id.slContinue).setLayoutParams(llParams);

        ticker = new TimeTicker(this);
        // Every time change from the ticker rewrites the clock text.
        ticker.addListener(new TimeListener() {
            @Override
            public void onTimeChanged(Time time) {
                timeView.setText(DateFormat.format("h:mm aa", time.toMillis(true)).toString());
            }
        });

        // The call is built and enqueued from a background task; enqueue returns at once, and the
        // result later arrives in onResponse or onFailure.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                Call<List<ChildStatus>> call =
                        ClientProvider.getClient().getChildStatusGalleryUidGet(
                                UiHelper.currentUserId, UiHelper.galleryId);
                call.enqueue(CheckActivity.this);
                return null;
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        ticker.stop();
        super.onDestroy();
    }

    @Override
    public void onFailure(Call<List<ChildStatus>> call, final Throwable error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = error.getMessage();
                // Any message containing "timeout", in any letter case, is replaced with a
                // friendlier text. Other messages, or none, are shown as they are.
                if (msg != null && msg.toLowerCase().contains("timeout")) {
                    msg = "Oops! Your request has timed out.  Please try again.";
                }
                loadingDialog.hide();
                new AlertDialog.Builder(CheckActivity.this, R.style.Theme_AppCompat_Dialog_Alert)
                        .setTitle("Failed").setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = null;
                        if (!UiHelper.facialRecognitionEnabled && !UiHelper.qrCodeEnabled) {
                            intent = new Intent(CheckActivity.this, ManualEmailActivity.class);
                        } else {
                            intent = new Intent(CheckActivity.this, PhotoTakeActivity.class);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }).create().show();
            }
        });
    }

    @Override
    public void onResponse(Call<List<ChildStatus>> call, final Response<List<ChildStatus>> response) {
        final List<ChildStatus> list = response.body();
        // Stored before the null check, so childRecords is null whenever the body is.
        childRecords = list;

        if (list != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams llParams;
                    RelativeLayout.LayoutParams rlParams;
                    LayoutInflater inflater = getLayoutInflater();
                    // Stays empty unless an error record is met; a non-empty value raises the
                    // Failed dialog after the loop.
                    String errorMessage = "";
                    // Counts rows whose activeChild is "1"; a count of zero removes Continue.
                    int activeCount = 0;
                    for (int i = 0; i < list.size(); i++) {
                        final ChildStatus childStatus = list.get(i);

                        final ChildRowState rowState = new ChildRowState(CheckActivity.this);
                        // Every row starts untouched; the click handler moves it between -1 and 1.
                        rowState.toggleState = -1;

                        // Inflated without a parent, so its layout params are set explicitly just
                        // below.
                        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.childitem, null);
                        CircleImageView imgView = (CircleImageView) linearLayout.findViewById(R.id.childphoto);
                        final TextView txtView = (TextView) linearLayout.findViewById(R.id.childname);
                        final TextView roomView = (TextView) linearLayout.findViewById(R.id.roomname);
                        final Button button = (Button) linearLayout.findViewById(R.id.btnCheckInOut);
                        llParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearLayout.setGravity(Gravity.CENTER);
                        // Row height and bottom spacing come from scaleWidth, so rows grow with
                        // the screen width.
                        llParams.height = UiHelper.scaleWidth(CheckActivity.this, 153.0f, 1);
                        llParams.bottomMargin = UiHelper.scaleWidth(CheckActivity.this, 49.0f, 1);
                        linearLayout.setLayoutParams(llParams);
                        int rowHeight = llParams.height;

                        // the photo is square, as wide as the row is high
                        llParams = (LinearLayout.LayoutParams) imgView.getLayoutParams();
                        llParams.width = rowHeight;
                        llParams.leftMargin = UiHelper.scaleWidth(CheckActivity.this, 35.0f, 1);
                        llParams.rightMargin = UiHelper.scaleWidth(CheckActivity.this, 12.0f, 1);
                        imgView.setLayoutParams(llParams);

                        // Border width is scaled the same way as the row.
                        imgView.setBorderWidth(UiHelper.scaleWidth(CheckActivity.this, 3.0f, 1));

                        llParams = (LinearLayout.LayoutParams) linearLayout.findViewById(R.id.imgChildItem1).getLayoutParams();
                        llParams.width = UiHelper.scaleWidth(CheckActivity.this, 23.0f, 1);
                        llParams.height = llParams.width;
                        llParams.rightMargin = UiHelper.scaleWidth(CheckActivity.this, 8.0f, 1);
                        linearLayout.findViewById(R.id.imgChildItem1).setLayoutParams(llParams);
                        LinearLayout.LayoutParams firstIconParams = llParams;
                        llParams = (LinearLayout.LayoutParams) linearLayout.findViewById(R.id.imgChildItem2).getLayoutParams();
                        // The second icon copies the first icon's size and right margin.
                        llParams.width = firstIconParams.width;
                        llParams.height = firstIconParams.height;
                        llParams.rightMargin = firstIconParams.rightMargin;
                        linearLayout.findViewById(R.id.imgChildItem2).setLayoutParams(llParams);

                        UiHelper.applyFontStyle(CheckActivity.this, txtView, 17.0f, "Roboto-Light.ttf", 1);
                        UiHelper.applyFontStyle(CheckActivity.this, roomView, 17.0f, "Roboto-Bold.ttf", 1);
                        UiHelper.applyFontStyle(CheckActivity.this, (TextView) linearLayout.findViewById(R.id.roomtitle), 17.0f, "Roboto-Light.ttf", 1);

                        rlParams = (RelativeLayout.LayoutParams)button.getLayoutParams();
                        // Toggle button size, scaled from a 284 by 60 design.
                        rlParams.width = UiHelper.scaleWidth(CheckActivity.this, 284.0f, 1);
                        rlParams.height = UiHelper.scaleWidth(CheckActivity.this, 60.0f, 1);
                        button.setLayoutParams(rlParams);

                        // Each row loads its photo in its own background task, so rows appear
                        // before their photos. The result is posted to the UI thread because views
                        // may be changed only there.
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] objects) {
                                Bitmap bitmap = CheckActivity.downloadBitmap(childStatus.imageUrl);
                                if (bitmap != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imgView.setImageBitmap(bitmap);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // With no photo, a placeholder is picked by sex:
                                            // "male" gives the boy picture, and any other value
                                            // gives the girl picture.
                                            imgView.setImageResource((childStatus.sex.equals("male") ?
                                                    R.drawable.noprofilepicboy : R.drawable.noprofilepicgirl));
                                        }
                                    });
                                }
                                return null;
                            }
                        }.execute();

                        // The last name is cut to its initial: "Ann" with "Baker" shows "Ann B.",
                        // while an empty or null last name shows "Ann " with a trailing space.
                        String lastName = childStatus.lastName;
                        if (lastName != null) {
                            if (!lastName.equals("")) {
                                lastName = lastName.substring(0, 1) + ".";
                            }
                        } else {
                            lastName = "";
                        }
                        txtView.setText(childStatus.firstName + " " + lastName);

                        // Only active children get a toggle. For the rest the button, room title
                        // and second icon are hidden, and the room text shows the record's
                        // errorMessage.
                        if (childStatus.activeChild.equals("1")) {
                            String roomLabel = childStatus.roomLabel;
                            // Labels longer than 13 characters become their first 11 plus "...":
                            // "Sunflower Room A" (16 characters) shows "Sunflower R...", and a
                            // 13-character label stays whole.
                            if (roomLabel.length() > 13) {
                                roomLabel = roomLabel.substring(0, 11) + "...";
                            }
                            roomView.setText(roomLabel);
                            // Status "1" means checked in, so the row offers pick-up with the in
                            // image.
                            if (childStatus.checkinStatus.equals("1")) {
                                button.setBackgroundResource(R.drawable.toggle_in);
                                ((TextView) linearLayout.findViewById(R.id.roomtitle)).setText("Pick-Up:");
                            } else {
                                // Any other status of an active child, empty included, is set to
                                // "0". Inactive records keep their value, which the error check
                                // below relies on.
                                childStatus.checkinStatus = "0";
                                button.setBackgroundResource(R.drawable.toggle_out);
                                ((TextView) linearLayout.findViewById(R.id.roomtitle)).setText("Drop-Off:");
                            }
                            activeCount ++;
                        } else {
                            button.setVisibility(View.GONE);
                            ((TextView) linearLayout.findViewById(R.id.roomtitle)).setVisibility(View.GONE);
                            roomView.setText(childStatus.errorMessage);
                            ((ImageView) linearLayout.findViewById(R.id.imgChildItem2)).setVisibility(View.GONE);
                        }
                        // A record whose checkinStatus, childId and activeChild are all empty
                        // carries a server error instead of a child. Its message is kept for the
                        // dialog below, and break stops before the row or its state is added, so no
                        // later records get rows either.
                        if (childStatus.checkinStatus.equals("") &&
                                childStatus.childId.equals("") &&
                                childStatus.activeChild.equals("")) {
                            // The message is stored and break skips the row, so this record gets
                            // no state, no view and no click handler.
                            errorMessage = childStatus.errorMessage;
                            break;
                        }
                        // A state is added only for rows that are shown, in the same order as the
                        // records.
                        childStates.add(rowState);
                        childList.addView(linearLayout);

                        // A tap flips toggleState and swaps the image; the record's checkinStatus
                        // is left alone until clickContinue. Toggling on enables Continue in
                        // green, and toggling off disables it only when no other row is still
                        // toggled.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int count = 0;

                                // For a checked-in child the first tap shows the out image and a
                                // second tap restores the in image.
                                if (childStatus.checkinStatus.equals("1")) {
                                    if (rowState.toggleState == -1) {
                                        rowState.toggleState = 1;
                                    } else {
                                        rowState.toggleState = -1;
                                        button.setBackgroundResource(R.drawable.toggle_in);
                                        // After un-toggling one row, Continue stays enabled only
                                        // while some other row is still toggled. The scan stops at
                                        // the first toggleState of 1.
                                        for (int i = 0; i < childStates.size(); i++) {
                                            ChildRowState otherRow = childStates.get(i);
                                            if (otherRow.toggleState == 1) {
                                                count = 1;
                                                break;
                                            }
                                        }
                                        // nothing left to toggle
                                        if (count == 0) {
                                            continueButton.setEnabled(false);
                                            UiHelper.applyColoredBox(CheckActivity.this,
                                                    continueButton,
                                                    getColor(R.color.colorGray1));
                                        }
                                        return;
                                    }
                                    // Reached only when the row has just become toggled; the image
                                    // now shows the status the child will move to.
                                    button.setBackgroundResource(R.drawable.toggle_out);
                                } else if (childStatus.checkinStatus.equals("0")) {
                                    if (rowState.toggleState == -1) {
                                        rowState.toggleState = 1;
                                    } else {
                                        rowState.toggleState = -1;
                                        button.setBackgroundResource(R.drawable.toggle_out);
                                        for (int i = 0; i < childStates.size(); i++) {
                                            ChildRowState otherRow = childStates.get(i);
                                            if (otherRow.toggleState == 1) {
                                                count = 1;
                                                break;
                                            }
                                        }
                                        // nothing left to toggle
                                        if (count == 0) {
                                            continueButton.setEnabled(false);
                                            UiHelper.applyColoredBox(CheckActivity.this,
                                                    continueButton,
                                                    getColor(R.color.colorGray1));
                                        }
                                        return;
                                    }
                                    button.setBackgroundResource(R.drawable.toggle_in);
                                } else {
                                    // Any other status leaves the row and Continue as they are.
                                    return;
                                }
                                // Reached only right after a row became toggled, so at least one
                                // toggle is pending.
                                continueButton.setEnabled(true);
                                UiHelper.applyColoredBox(CheckActivity.this,
                                        continueButton,
                                        getColor(R.color.colorGreen));
                            }
                        });
                    }
                    // Hidden once the loop ends, also when it stopped at an error record.
                    loadingDialog.hide();

                    // Rows built before the error record stay in place behind the dialog, and OK
                    // returns to the start of the flow as in clickCancel.
                    if (!errorMessage.equals("")) {
                        final String message = errorMessage;
                        // This already runs on the UI thread, where runOnUiThread executes the
                        // action right away.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(CheckActivity.this, R.style.Theme_AppCompat_Dialog_Alert)
                                        .setTitle("Failed").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = null;
                                        if (!UiHelper.facialRecognitionEnabled && !UiHelper.qrCodeEnabled) {
                                            intent = new Intent(CheckActivity.this, ManualEmailActivity.class);
                                        } else {
                                            intent = new Intent(CheckActivity.this, PhotoTakeActivity.class);
                                        }
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                }).create().show();
                            }
                        });
                    }
                    // With no active child there is nothing to toggle; this also covers an empty
                    // list and a list that opens with an error record.
                    if (activeCount == 0) {
                        ((Button) findViewById(R.id.btnContinue)).setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // No rows and no dialog appear; Continue stays disabled, so Cancel is the way out.
            loadingDialog.hide();
        }
    }
}
