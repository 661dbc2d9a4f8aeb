/*
 * Runs a two-stage PIN setup screen: the user taps digits on a pin pad, presses Continue, then
 * types the same PIN again, and a match is sent to the server as a PIN update for the subject id
 * from the launching intent. Digit keys go through pinPadClicked to editPin, which keeps the pin
 * string and the five dot indicators in step. clickContinue, clickGoBack and hideInvalidAlert move
 * between stages through toggleEntryStage. The request reports back to this activity as its
 * Retrofit callback, so onResponse and onFailure hide the loading dialog and then either navigate
 * onward or return to the first stage. onCreate must run first, since it binds the views the other
 * methods use.
 */
package com.brivolin.checkin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.droidsdk.ParentcheckinClient;
import com.brivolin.droidsdk.model.UpdateUserPinResponse;
import com.brivolin.droidsdk.model.UserPinRequest;
import com.brivolin.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own Retrofit callback, so the PIN update call made in clickContinue reports back
 * through onResponse or onFailure on this instance.
 */
public class SetPinActivity extends BaseActivity implements Callback<UpdateUserPinResponse> {

    /**
     * Id of the user whose PIN is being set, read from the subjectId intent extra. It is -1 when
     * the extra is absent and is sent to the server as a decimal string such as "-1" or "42".
     */
    int subjectId;

    /**
     * Digits typed in the current stage, 0 to 5 characters long. editPin is the only method that
     * adds or removes single digits, and clickClear empties it.
     */
    String pin;
    /**
     * Holds the PIN from the first stage so the confirm stage can compare against it. It is
     * emptied whenever toggleEntryStage returns to the first stage.
     */
    private String firstPin;
    private RelativeLayout pinMatchFailedLayout;

    private Button continueButton;
    private TextView titleText;
    private TextView descriptionText;
    /**
     * True while the user is choosing the PIN and false while confirming it. After onCreate, only
     * toggleEntryStage changes it.
     */
    private Boolean firstEntry;

    LoadingDialog progressDialog;
    /**
     * When true, a successful save continues into the flow chosen by UiHelper.userType. When
     * false, it opens AdministratorActivity on a cleared task.
     */
    Boolean manualPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {

// Setting base variables
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpin);
        // Every visit starts in the choose stage with no stored first PIN.
        firstEntry = true;

        this.subjectId = getIntent().getIntExtra("subjectId", -1);
        this.manualPage = false;

        // Without the manualpage extra the flag stays false, so a successful save takes the
        // administrator route.
        if (getIntent().hasExtra("manualpage")) {
            this.manualPage = getIntent().getBooleanExtra("manualpage", false);
        }

        // The loading dialog is created once here, shown by clickContinue before the request, and
        // hidden by whichever callback runs.
        progressDialog = new LoadingDialog(this);

        // These views change their text between stages, so they are kept in fields for
        // toggleEntryStage.
        continueButton = (Button)findViewById(R.id.btnContinue);
        titleText = (TextView)findViewById(R.id.txtcentertitle);
        descriptionText = (TextView)findViewById(R.id.txtcenterdescription1);

        pinMatchFailedLayout = (RelativeLayout)findViewById(R.id.layoutPinMatchFailed);
        // The mismatch panel appears only after a failed confirmation in clickContinue and is
        // hidden again by hideInvalidAlert.
        pinMatchFailedLayout.setVisibility(View.GONE);

        // All five dot indicators start hidden to match the empty pin; editPin reveals one per
        // typed digit.
        ImageView pin1 = (ImageView)findViewById(R.id.imgPincode1);
        pin1.setVisibility(View.GONE);
        ImageView pin2 = (ImageView)findViewById(R.id.imgPincode2);
        pin2.setVisibility(View.GONE);
        ImageView pin3 = (ImageView)findViewById(R.id.imgPincode3);
        pin3.setVisibility(View.GONE);
        ImageView pin4 = (ImageView)findViewById(R.id.imgPincode4);
        pin4.setVisibility(View.GONE);
        ImageView pin5 = (ImageView)findViewById(R.id.imgPincode5);
        pin5.setVisibility(View.GONE);

        this.pin = "";
        this.firstPin = "";

////////////// Design

// Header Layout
        RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageHeader).getLayoutParams();
        // Sizes below are scaled from fixed design values through UiHelper, so the layout keeps
        // its proportions across screen sizes.
        headerLayoutParams.height = UiHelper.scaleHeight(this, 73);
        findViewById(R.id.layoutPageHeader).setLayoutParams(headerLayoutParams);

// Bottom Layout
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageBottom).getLayoutParams();
        bottomLayoutParams.height = UiHelper.scaleHeight(this, 83);
        findViewById(R.id.layoutPageBottom).setLayoutParams(bottomLayoutParams);

// Logo Layout
        RelativeLayout.LayoutParams logoLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.llLogo).getLayoutParams();
        // The logo box is made as wide as the scaled header is tall.
        logoLayoutParams.width = headerLayoutParams.height;
        findViewById(R.id.llLogo).setLayoutParams(logoLayoutParams);

// Logo Separator Layout
        RelativeLayout.LayoutParams logoSeperatorLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.rlLogoSeparator).getLayoutParams();
        logoSeperatorLayoutParams.width = UiHelper.scaleHeight(this, 3);
        findViewById(R.id.rlLogoSeparator).setLayoutParams(logoSeperatorLayoutParams);

// Header Font
        TextView txtHeader = (TextView)findViewById(R.id.txtHeader);
        UiHelper.applyFontStyle(this, txtHeader, 20, "Roboto-Light.ttf", 2);

// Header Content Layout
        RelativeLayout.LayoutParams centerLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageCenter).getLayoutParams();
        centerLayoutParams.topMargin = UiHelper.scaleHeight(this, 3);
        centerLayoutParams.bottomMargin = UiHelper.scaleHeight(this, 3);
        findViewById(R.id.layoutPageCenter).setLayoutParams(centerLayoutParams);

// Cancel Button
        FrameLayout.LayoutParams cancelButtonLayoutParams = (FrameLayout.LayoutParams)findViewById(R.id.btnCancel).getLayoutParams();
        cancelButtonLayoutParams.width = UiHelper.scaleWidth(this, 151, 1);
        // Keeps the 151 by 59 design ratio. A scaled width of 302 pixels gives a height of 302 *
        // 59 / 151 = 118.
        cancelButtonLayoutParams.height = (int)(cancelButtonLayoutParams.width * 59f / 151f);
        findViewById(R.id.btnCancel).setLayoutParams(cancelButtonLayoutParams);

// Button Font
        Button cancelButton = (Button)findViewById(R.id.btnCancel);
        UiHelper.applyFontStyle(this, cancelButton, 14, "Roboto-Medium.ttf", 2);

// Button BackColor
        UiHelper.applyColoredBox(this, findViewById(R.id.btnCancel), getColor(R.color.colorGray1));

// Continue Button
        FrameLayout.LayoutParams contiButtonLayoutParams = (FrameLayout.LayoutParams)findViewById(R.id.btnContinue).getLayoutParams();
        // Continue copies the Cancel size so the two bottom buttons match exactly.
        contiButtonLayoutParams.width = cancelButtonLayoutParams.width;
        contiButtonLayoutParams.height = cancelButtonLayoutParams.height;
        findViewById(R.id.btnContinue).setLayoutParams(contiButtonLayoutParams);

// Button Font
        Button contiButton = (Button)findViewById(R.id.btnContinue);
        UiHelper.applyFontStyle(this, contiButton, 14, "Roboto-Medium.ttf", 2);

// Button BackColor
        UiHelper.applyColoredBox(this, findViewById(R.id.btnContinue), getColor(R.color.colorGreen));

// StackLayout
        LinearLayout.LayoutParams contiStackArrowLayoutParams = (LinearLayout.LayoutParams)findViewById(R.id.slContinue).getLayoutParams();
        contiStackArrowLayoutParams.leftMargin = UiHelper.scaleWidth(this, 18, 1);
        findViewById(R.id.slContinue).setLayoutParams(contiStackArrowLayoutParams);

// Title Font
        TextView txtCenterTitle = (TextView)findViewById(R.id.txtcentertitle);
        UiHelper.applyFontStyle(this, txtCenterTitle, 16, "Roboto-Bold.ttf", 0);

// Description Font
        TextView txtCenterDescription = (TextView)findViewById(R.id.txtcenterdescription1);
        UiHelper.applyFontStyle(this, txtCenterDescription, 14, "Roboto-Light.ttf", 0);

// PinPad Layout
        LinearLayout.LayoutParams pinPadViewLayoutParams = (LinearLayout.LayoutParams)findViewById(R.id.layoutPinPadView).getLayoutParams();
        pinPadViewLayoutParams.leftMargin = UiHelper.scaleWidth(this, 132, 1);
        // Equal left and right margins center the pin pad horizontally.
        pinPadViewLayoutParams.rightMargin = pinPadViewLayoutParams.leftMargin;
        findViewById(R.id.layoutPinPadView).setLayoutParams(pinPadViewLayoutParams);

// PinPad Border Box
        FrameLayout.LayoutParams pinCodeLayoutParams = (FrameLayout.LayoutParams)findViewById(R.id.layoutpincode).getLayoutParams();
        pinCodeLayoutParams.height = UiHelper.scaleWidth(this, 50, 1);
        findViewById(R.id.layoutpincode).setLayoutParams(pinCodeLayoutParams);
        UiHelper.applyBlueBorder(this, findViewById(R.id.layoutpincode));
        // Vertical padding is a fifth of the box height, so a 50 pixel box gets 10 pixels above
        // and below the dots. The int cast drops any fraction.
        findViewById(R.id.layoutpincode).setPadding(0, (int)(pinCodeLayoutParams.height * 0.2), 0, (int)(pinCodeLayoutParams.height * 0.2));

// Layout row2
        LinearLayout.LayoutParams pinPadRow2LayoutParams = (LinearLayout.LayoutParams)findViewById(R.id.layoutrow2).getLayoutParams();
        pinPadRow2LayoutParams.topMargin = UiHelper.scaleHeight(this, 40);
        findViewById(R.id.layoutrow2).setLayoutParams(pinPadRow2LayoutParams);

// Layout row3
        LinearLayout.LayoutParams pinPadRow3LayoutParams = (LinearLayout.LayoutParams)findViewById(R.id.layoutrow3).getLayoutParams();
        // Rows three to five reuse the row two gap so the pad rows are evenly spaced.
        pinPadRow3LayoutParams.topMargin = pinPadRow2LayoutParams.topMargin;
        findViewById(R.id.layoutrow3).setLayoutParams(pinPadRow3LayoutParams);

// Layout row4
        LinearLayout.LayoutParams pinPadRow4LayoutParams = (LinearLayout.LayoutParams)findViewById(R.id.layoutrow4).getLayoutParams();
        pinPadRow4LayoutParams.topMargin = pinPadRow2LayoutParams.topMargin;
        findViewById(R.id.layoutrow4).setLayoutParams(pinPadRow4LayoutParams);

// Layout row5
        LinearLayout.LayoutParams pinPadRow5LayoutParams = (LinearLayout.LayoutParams)findViewById(R.id.layoutrow5).getLayoutParams();
        pinPadRow5LayoutParams.topMargin = pinPadRow2LayoutParams.topMargin;
        findViewById(R.id.layoutrow5).setLayoutParams(pinPadRow5LayoutParams);

// PinPad Buttons Layout
        int pinButtonSize = UiHelper.scaleWidth(this, 85, 2);
        RelativeLayout.LayoutParams pinPad0LayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin0).getLayoutParams();
        pinPad0LayoutParams.width = pinButtonSize;
        pinPad0LayoutParams.height = pinButtonSize;
        findViewById(R.id.btnPin0).setLayoutParams(pinPad0LayoutParams);

        RelativeLayout.LayoutParams pinPad1LayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin1).getLayoutParams();
        pinPad1LayoutParams.width = pinButtonSize;
        pinPad1LayoutParams.height = pinButtonSize;
        findViewById(R.id.btnPin1).setLayoutParams(pinPad1LayoutParams);

        RelativeLayout.LayoutParams pinPad2LayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin2).getLayoutParams();
        pinPad2LayoutParams.width = pinButtonSize;
        pinPad2LayoutParams.height = pinButtonSize;
        findViewById(R.id.btnPin2).setLayoutParams(pinPad2LayoutParams);

        RelativeLayout.LayoutParams pinPad3LayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin3).getLayoutParams();
        pinPad3LayoutParams.width = pinButtonSize;
        pinPad3LayoutParams.height = pinButtonSize;
        findViewById(R.id.btnPin3).setLayoutParams(pinPad3LayoutParams);

        RelativeLayout.LayoutParams pinPad4LayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin4).getLayoutParams();
        pinPad4LayoutParams.width = pinButtonSize;
        pinPad4LayoutParams.height = pinButtonSize;
        findViewById(R.id.btnPin4).setLayoutParams(pinPad4LayoutParams);

        RelativeLayout.LayoutParams pinPad5LayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin5).getLayoutParams();
        pinPad5LayoutParams.width = pinButtonSize;
        pinPad5LayoutParams.height = pinButtonSize;
        findViewById(R.id.btnPin5).setLayoutParams(pinPad5LayoutParams);

        RelativeLayout.LayoutParams pinPad6LayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin6).getLayoutParams();
        pinPad6LayoutParams.width = pinButtonSize;
        pinPad6LayoutParams.height = pinButtonSize;
        findViewById(R.id.btnPin6).setLayoutParams(pinPad6LayoutParams);

        RelativeLayout.LayoutParams pinPad7LayoutParams = (RelativeLayout.LayoutParams)((Button)findViewById(R.id.btnPin7)).getLayoutParams();
        pinPad7LayoutParams.width = pinButtonSize;
        pinPad7LayoutParams.height = pinButtonSize;
        ((Button)findViewById(R.id.btnPin7)).setLayoutParams(pinPad7LayoutParams);

        RelativeLayout.LayoutParams pinPad8LayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin8).getLayoutParams();
        pinPad8LayoutParams.width = pinButtonSize;
        pinPad8LayoutParams.height = pinButtonSize;
        findViewById(R.id.btnPin8).setLayoutParams(pinPad8LayoutParams);

        RelativeLayout.LayoutParams pinPad9LayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin9).getLayoutParams();
        pinPad9LayoutParams.width = pinButtonSize;
        pinPad9LayoutParams.height = pinButtonSize;
        findViewById(R.id.btnPin9).setLayoutParams(pinPad9LayoutParams);

        RelativeLayout.LayoutParams pinBackLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.btnPinBack).getLayoutParams();
        pinBackLayoutParams.width = pinButtonSize;
        pinBackLayoutParams.height = pinButtonSize;
        findViewById(R.id.btnPinBack).setLayoutParams(pinBackLayoutParams);

        RelativeLayout.LayoutParams pinPadDelLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.btnPinDel).getLayoutParams();
        pinPadDelLayoutParams.width = pinButtonSize;
        pinPadDelLayoutParams.height = pinButtonSize;
        findViewById(R.id.btnPinDel).setLayoutParams(pinPadDelLayoutParams);

// Error Font
        TextView errorTitle = (TextView)findViewById(R.id.txtErrorTitle);
        UiHelper.applyFontStyle(this, errorTitle, 16, "Roboto-Medium.ttf", 0);
        TextView errorContent = (TextView)findViewById(R.id.txtErrorContent);
        UiHelper.applyFontStyle(this, errorContent, 13, "Roboto-Light.ttf", 0);
        Button errorButton = (Button)findViewById(R.id.btnerrorpopupicon);
        UiHelper.applyFontStyle(this, errorButton, 13, "Roboto-Light.ttf", 1);

// Error Description Icon Size
        LinearLayout.LayoutParams descriptionIconLayoutParams = (LinearLayout.LayoutParams)findViewById(R.id.imgerrorpopupicon).getLayoutParams();
        descriptionIconLayoutParams.width = UiHelper.scaleWidth(this, 54, 1);
        // Height equals width, so the error icon is square.
        descriptionIconLayoutParams.height = descriptionIconLayoutParams.width;
        findViewById(R.id.imgerrorpopupicon).setLayoutParams(descriptionIconLayoutParams);

// Error Button Size
        RelativeLayout.LayoutParams retryButtonLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.btnerrorpopupicon).getLayoutParams();
        retryButtonLayoutParams.width = UiHelper.scaleWidth(this, 108, 0);
        // Keeps the 108 by 34 design ratio. A width of 216 pixels gives a height of 216 * 34 / 108
        // = 68.
        retryButtonLayoutParams.height = (int)(retryButtonLayoutParams.width * 34f / 108f);
        findViewById(R.id.btnerrorpopupicon).setLayoutParams(retryButtonLayoutParams);

    }

    /**
     * Empties the typed digits and hides all five indicators without touching firstPin or the
     * stage. toggleEntryStage calls it with a null view, which this method never reads.
     */
    public void clickClear(View target) {
        pin = "";
        ImageView pin1 = (ImageView)findViewById(R.id.imgPincode1);
        pin1.setVisibility(View.GONE);
        ImageView pin2 = (ImageView)findViewById(R.id.imgPincode2);
        pin2.setVisibility(View.GONE);
        ImageView pin3 = (ImageView)findViewById(R.id.imgPincode3);
        pin3.setVisibility(View.GONE);
        ImageView pin4 = (ImageView)findViewById(R.id.imgPincode4);
        pin4.setVisibility(View.GONE);
        ImageView pin5 = (ImageView)findViewById(R.id.imgPincode5);
        pin5.setVisibility(View.GONE);
    }

    /**
     * Validates and advances the entry. Fewer than four digits shows an alert and stays put. The
     * first stage stores the PIN and switches to confirmation. The confirm stage either sends the
     * update or shows the mismatch panel.
     */
    public void clickContinue(View target) {

        // editPin caps input at five digits, so only lengths 4 and 5 pass this check. For example,
        // "123" is rejected, while "1234" and "12345" pass.
        if (pin.length() < 4) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert);
            builder.setTitle("Alert").setMessage("Pincode must be 4 or 5 digis").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {

                    // Ok

                }
            }).create().show();

            return;
        }

        // In the choose stage the PIN is only remembered; nothing is sent until it has been typed
        // a second time.
        if (this.firstEntry) {
            this.firstPin = pin;
            toggleEntryStage();
            return;
        }

        // Exact string comparison, so "1234" and "12345" do not match. On a match, the loading
        // dialog stays up until a callback hides it.
        if (this.firstPin.equals(pin)) {
            progressDialog.show();

            // The request is built and enqueued from a background task. The result arrives later
            // in onResponse or onFailure, not from this method.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    ParentcheckinClient client = ClientProvider.getClient();

                    UserPinRequest request = new UserPinRequest();
                    // The request carries the shared gallery id from UiHelper, the subject id as
                    // text and the confirmed pin.
                    request.galleryName = UiHelper.galleryId;
                    request.userId = subjectId + "";
                    request.pin = pin;

                    // The Retrofit interface method only builds the call; nothing is sent until
                    // enqueue starts it.
                    Call<UpdateUserPinResponse> call = client.updateUserPinUidPinPost(request);

                    // enqueue runs the call asynchronously and reports the outcome to this
                    // activity as the Callback.
                    call.enqueue(SetPinActivity.this);
                    return null;
                }
            }.execute();

        } else {

            // On a mismatch the stage stays as it is. Dismissing the panel through
            // hideInvalidAlert sends the user back to choose a new PIN.
            pinMatchFailedLayout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * In the choose stage, Back closes the screen. In the confirm stage, it returns to choosing
     * and discards the first PIN.
     */
    public void clickGoBack(View target) {
        if (firstEntry) {
            finish();
            return;
        }
        toggleEntryStage();
    }

    /**
     * Flips the stage, clears the typed digits and swaps the button, title and description texts.
     * Entering the choose stage also drops firstPin, so the user must type both entries again.
     */
    public final void toggleEntryStage() {
        this.firstEntry = !this.firstEntry;

        clickClear(null);

        if (firstEntry) {
            firstPin = "";
            continueButton.setText(getString(R.string.continu));
            titleText.setText(getString(R.string.select_pin));
            descriptionText.setText(getString(R.string.enter_digit));
        } else {
            // In the confirm stage the button reads as submit, because the next valid Continue
            // sends the request.
            continueButton.setText(getString(R.string.submit));
            titleText.setText(getString(R.string.confirm_pin));
            descriptionText.setText(getString(R.string.reenter_digit));
        }
    }

    /**
     * The mismatch panel is shown only in the confirm stage, so the toggle here lands in the
     * choose stage with both PINs cleared.
     */
    public void hideInvalidAlert(View target) {
        pinMatchFailedLayout.setVisibility(View.GONE);
        toggleEntryStage();
    }

    /**
     * Maps the tapped key to a digit for editPin, with the back key as -1, meaning remove the last
     * digit. Any other id, btnPinDel included, returns without changing the pin.
     */
    public void pinPadClicked(View target) {
        int digit = -1;

        switch (target.getId()) {
            case R.id.btnPin1:
                digit = 1;
                break;
            case R.id.btnPin2:
                digit = 2;
                break;
            case R.id.btnPin3:
                digit = 3;
                break;
            case R.id.btnPin4:
                digit = 4;
                break;
            case R.id.btnPin5:
                digit = 5;
                break;
            case R.id.btnPin6:
                digit = 6;
                break;
            case R.id.btnPin7:
                digit = 7;
                break;
            case R.id.btnPin8:
                digit = 8;
                break;
            case R.id.btnPin9:
                digit = 9;
                break;
            case R.id.btnPin0:
                digit = 0;
                break;
            case R.id.btnPinBack:
                digit = -1;
                break;
            default:
                return;
        }

        editPin(digit);
    }

    // -1 removes the last digit, any other value is appended (at most 5 digits)
    private void editPin(int pinValue) {
        // Removing from an empty pin does nothing, and appending stops at five digits. For
        // example, "123" plus 4 becomes "1234", while "12345" plus 6 stays "12345".
        if (pinValue == -1) {
            if (pin.length() > 0)
                this.pin = pin.substring(0, pin.length() - 1);
        } else {
            if (pin.length() < 5) {
                this.pin = pin + pinValue;
            }
        }

        ((ImageView)findViewById(R.id.imgPincode1)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode2)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode3)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode4)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode5)).setVisibility(View.GONE);

        // After hiding all five dots, shows one dot per digit. Computing ids as imgPincode1 + i
        // assumes the five indicator ids are consecutive integers; a three digit pin then lights
        // imgPincode1 to imgPincode3.
        for (int i = 0;i < pin.length();i ++) {
            ((ImageView)findViewById(R.id.imgPincode1 + i)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the request could not complete. The handling is posted to the UI thread before
     * any dialog is touched.
     */
    @Override
    public void onFailure(final Call<UpdateUserPinResponse> call, final Throwable t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.hide();

                // Any message that contains "timeout", in any letter case, is replaced by a retry
                // hint. Other messages, and null, are shown as they come.
                String errMsg = t.getMessage();
                if(errMsg != null && errMsg.toLowerCase().contains("timeout")){
                    errMsg = "Oops! Your request has timed out.  Please try again.";
                }

                final AlertDialog.Builder alert = new AlertDialog.Builder(SetPinActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
                alert.setTitle("Failed");
                alert.setMessage(errMsg);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The request is only sent from the confirm stage, so this toggle returns
                        // the user to choosing a new PIN.
                        toggleEntryStage();
                    }
                });

                alert.create().show();
            }
        });
    }

    /**
     * Handles any HTTP reply. A missing body is treated as a save error, updateStatus "1" as
     * success, and any other status shows the server's errorMessage.
     */
    @Override
    public void onResponse(Call<UpdateUserPinResponse> call, Response<UpdateUserPinResponse> response) {
        // Retrofit's body() is null for unsuccessful replies, which leads to the generic save
        // error below. The result is captured as final for the runnable.
        final UpdateUserPinResponse updateResponse = response.body();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.hide();

                // After a null body, pressing OK on the generic error returns to the choose stage,
                // so both entries are typed again.
                if (updateResponse == null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(SetPinActivity.this, R.style.Theme_AppCompat_Dialog_Alert);

                    alert.setTitle("Error");
                    alert.setMessage("Save new PIN error. Please try again.");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            toggleEntryStage();
                        }
                    });

                    alert.create().show();

                } else {

                    // Only the exact status string "1" counts as a successful save.
                    if (updateResponse.updateStatus.equals("1")) {

                        // The manualpage extra read in onCreate decides between continuing the
                        // check flow and opening the administrator screen.
                        if (manualPage) {
                            // The next screen depends on UiHelper.userType; only "staff" and
                            // "parent" continue the check flow.
                            if (UiHelper.userType.equals("staff")) {
                                // Staff continue to StaffCheckActivity with the shared first and
                                // last names from UiHelper as extras. This screen is not finished
                                // and stays on the back stack.
                                Intent intent = new Intent(SetPinActivity.this, StaffCheckActivity.class);
                                intent.putExtra("firstname", UiHelper.firstName);
                                intent.putExtra("lastname", UiHelper.lastName);
                                startActivity(intent);
                            } else if (UiHelper.userType.equals("parent")) {
                                Intent intent = new Intent(SetPinActivity.this, CheckActivity.class);
                                startActivity(intent);
                            } else {
                                // Any other userType ends at PhotoTakeActivity as a fresh task
                                // once the button is pressed.
                                AlertDialog.Builder alert = new AlertDialog.Builder(SetPinActivity.this, R.style.Theme_AppCompat_Dialog_Alert);

                                alert.setTitle("Error");
                                alert.setMessage(updateResponse.errorMessage);
                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent intent = new Intent(SetPinActivity.this, PhotoTakeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                });

                                alert.create().show();

                            }
                        } else {
                            // NEW_TASK together with CLEAR_TASK empties the current task, this
                            // activity included, so Back cannot return to the PIN screen.
                            Intent intent = new Intent(SetPinActivity.this, AdministratorActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } else {

                        // A rejected save shows the server's message. Pressing OK goes back to the
                        // choose stage, so both PIN entries are typed again.
                        AlertDialog.Builder alert = new AlertDialog.Builder(SetPinActivity.this, R.style.Theme_AppCompat_Dialog_Alert);

                        alert.setTitle("Error");
                        alert.setMessage(updateResponse.errorMessage);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                toggleEntryStage();
                            }
                        });

                        alert.create().show();
                    }
                }
            }
        });
    }
}
