/*
 * Runs the PIN step of a check-in. onCreate sizes the keypad screen and at once sends the captured
 * face to UiHelper.apiClient for recognition, while the user types a 4- or 5-digit PIN. A
 * recognized subject id starts a user-details request whose Retrofit Callback is this activity, so
 * the outcome lands in onResponse or onFailure; a failed recognition only records errorMessage.
 * clickContinue and these callbacks meet through shared fields. If the details (pinKnown) or a
 * failure (errorMessage) are already in when Continue is pressed, it acts at once; otherwise it
 * sets continuePending and shows loadingDialog, and whichever callback arrives later finishes the
 * decision. A matching PIN opens the staff or parent check screen, a mismatch shows the in-page
 * failure panel, and a failure alert sends the user back to a fresh PhotoTakeActivity.
 */
package com.brivolin.checkin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.recognition.RecognitionCallback;
import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.droidsdk.model.UserDetails;
import com.brivolin.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class PinActivity extends BaseActivity implements Callback<UserDetails>{

    /**
     * Digits entered so far, kept between 0 and 5 characters by updatePin and emptied by
     * clickClear. It is compared as a string with UiHelper.userPin, so leading zeros count.
     */
    private String pincode;
    /**
     * In-page panel shown when the typed PIN differs from the stored one; hideInvalidAlert hides
     * it again and clears the entry.
     */
    RelativeLayout pinMatchFailedLayout;
    /**
     * Starts as a placeholder with type "" so it is never null before a response. onResponse
     * replaces it with the response body, which may be null.
     */
    private UserDetails userDetails;
    /**
     * Becomes true only in onResponse, after a status "1" body has copied the PIN into
     * UiHelper.userPin; until then clickContinue cannot check the PIN itself.
     */
    private boolean pinKnown;
    /**
     * Set by clickContinue when neither the details nor a failure have arrived yet. The
     * recognition callback and onResponse read it to decide whether to act on their result now or
     * only store it for the next Continue press.
     */
    boolean continuePending;
    /**
     * Spinner covering a deferred Continue; each callback that resolves the wait hides it.
     */
    LoadingDialog loadingDialog;

    boolean faceRecognized = false;
    /**
     * A non-empty value means recognition or the details lookup has failed; it is the text that
     * showFailedAlert displays.
     */
    String errorMessage = "";

    /**
     * Applies one keypad press: -1 removes the last digit, any other value is appended, then the
     * five dots are redrawn from the new length. Example: "123" with -1 gives "12" and two dots;
     * "12345" with 6 stays "12345" because of the cap of 5; -1 on an empty entry changes nothing.
     */
    private void updatePin(int digit) {
        if (digit == -1) {
            if (pincode.length() > 0)
                pincode = pincode.substring(0, pincode.length() - 1);
        } else {
            if (pincode.length() < 5)
                pincode = pincode + digit;
        }

        ((ImageView)findViewById(R.id.imgPincode1)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode2)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode3)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode4)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode5)).setVisibility(View.GONE);
        // Show one dot per entered digit
        for (int i = 0; i < pincode.length(); i++) {
            ((ImageView) findViewById(R.id.imgPincode1 + i)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops this attempt and restarts the flow at PhotoTakeActivity. NEW_TASK with CLEAR_TASK
     * empties the task first, so Back cannot return to this screen.
     */
    public void clickCancel(View view) {
        Intent intent = new Intent(this, PhotoTakeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Empties the entry and hides all five dots. The view argument is not used, which lets
     * hideInvalidAlert pass null.
     */
    public void clickClear(View view) {
        pincode = "";
        ((ImageView)findViewById(R.id.imgPincode1)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode2)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode3)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode4)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode5)).setVisibility(View.GONE);
    }

    /**
     * Decides what Continue means from the shared state. Fewer than 4 digits only shows an alert
     * whose OK button just closes it. With the details already loaded, the PIN is checked here.
     * Otherwise a recorded failure is shown at once, or the press is deferred until a callback
     * resolves it.
     */
    public void clickContinue(View view) {
        if (pincode.length() < 4) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(PinActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
            dialog.setTitle("Alert")
                    .setMessage("Pincode must be 4 or 5 digis")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create().show();
            return;
        }
        if (pinKnown) {
            if (!pincode.equals(UiHelper.userPin)) {
                pinMatchFailedLayout.setVisibility(View.VISIBLE);
            } else {
                // A user type other than "staff" or "parent" starts nothing and leaves the user on
                // this screen.
                if (userDetails.type.equals("staff")) {
                    // The staff screen receives the names as extras. The parent screen gets no
                    // extras; onResponse has already stored the same names in UiHelper.
                    Intent intent = new Intent(this, StaffCheckActivity.class);
                    intent.putExtra("firstname", userDetails.firstName);
                    intent.putExtra("lastname", userDetails.lastName);
                    startActivity(intent);
                } else if (userDetails.type.equals("parent")) {
                    Intent intent = new Intent(this, CheckActivity.class);
                    startActivity(intent);
                }
            }
        } else {
            // Recognition or the lookup has already failed, so the failure alert appears without
            // waiting.
            if (!errorMessage.equals("")) {
                showFailedAlert();
            } else{
                // No result yet: the press is remembered for the callbacks. The dialog is shown
                // only if it is not already up, so repeated presses do not stack it.
                continuePending = true;
                if(!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }
    }

    /**
     * Hides the mismatch panel and clears the entry so the user can retype. pinKnown is unchanged,
     * so the next Continue checks against the same stored PIN with no new request.
     */
    public void hideInvalidAlert(View view) {
        clickClear(null);
        pinMatchFailedLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pin);

        // Placeholder so clickContinue can read type safely before any response arrives.
        userDetails = new UserDetails();
        userDetails.type = "";
        pinKnown = false;
        continuePending = false;

        loadingDialog = new LoadingDialog(this);

        pinMatchFailedLayout = (RelativeLayout) findViewById(R.id.layoutPinMatchFailed);
        pinMatchFailedLayout.setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode1)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode2)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode3)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode4)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.imgPincode5)).setVisibility(View.GONE);

        // Each view is resized by reading its layout params, changing them and setting them back.
        // Every cast must match the type of that view's parent in the layout, or it throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageHeader).getLayoutParams();
        params.height = UiHelper.scaleHeight(this, 73);
        findViewById(R.id.layoutPageHeader).setLayoutParams(params);

        RelativeLayout.LayoutParams params_bottom = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageBottom).getLayoutParams();
        params_bottom.height = UiHelper.scaleHeight(this, 83);
        findViewById(R.id.layoutPageBottom).setLayoutParams(params_bottom);

        RelativeLayout.LayoutParams params_logo_layout = (RelativeLayout.LayoutParams)findViewById(R.id.llLogo).getLayoutParams();
        // The logo box width is taken from the scaled header height, which makes it square.
        params_logo_layout.width = params.height;
        findViewById(R.id.llLogo).setLayoutParams(params_logo_layout);

        RelativeLayout.LayoutParams params_logoSeparator = (RelativeLayout.LayoutParams)findViewById(R.id.rlLogoSeparator).getLayoutParams();
        params_logoSeparator.width = UiHelper.scaleHeight(this, 3);
        findViewById(R.id.rlLogoSeparator).setLayoutParams(params_logoSeparator);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtHeader), 20, "Roboto-Light.ttf", 2);

        RelativeLayout.LayoutParams paramsPageCenter = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageCenter).getLayoutParams();
        paramsPageCenter.topMargin = UiHelper.scaleHeight(this, 3);
        paramsPageCenter.bottomMargin = UiHelper.scaleHeight(this, 3);
        findViewById(R.id.layoutPageCenter).setLayoutParams(paramsPageCenter);

        FrameLayout.LayoutParams params_btnCancel = (FrameLayout.LayoutParams)findViewById(R.id.btnCancel).getLayoutParams();
        params_btnCancel.width = UiHelper.scaleWidth(this, 151, 1);
        // The height keeps the 151:59 proportions of the design size; for example, a scaled width
        // of 302 gives (int)(302 * 59 / 151) = 118.
        params_btnCancel.height = (int)(params_btnCancel.width * 59.0F / 151.0F);
        findViewById(R.id.btnCancel).setLayoutParams(params_btnCancel);
        UiHelper.applyFontStyle(this, (Button)findViewById(R.id.btnCancel), 14, "Roboto-Medium.ttf", 2);
        UiHelper.applyColoredBox(this, findViewById(R.id.btnCancel), getColor(R.color.colorGray1));

        FrameLayout.LayoutParams params_btnContinue = (FrameLayout.LayoutParams)findViewById(R.id.btnContinue).getLayoutParams();
        // Continue copies Cancel's size, so the two bottom buttons always match.
        params_btnContinue.width = params_btnCancel.width;
        params_btnContinue.height = params_btnCancel.height;
        findViewById(R.id.btnContinue).setLayoutParams(params_btnContinue);
        UiHelper.applyFontStyle(this, (Button)findViewById(R.id.btnContinue), 14, "Roboto-Medium.ttf", 2);
        UiHelper.applyColoredBox(this, findViewById(R.id.btnContinue), getColor(R.color.colorGreen));

        LinearLayout.LayoutParams params_slContinue = (LinearLayout.LayoutParams)findViewById(R.id.slContinue).getLayoutParams();
        params_slContinue.leftMargin = UiHelper.scaleWidth(this, 18, 1);
        findViewById(R.id.slContinue).setLayoutParams(params_slContinue);

        // One size, reused below for every keypad key, so all keys are square and equal.
        int button_size = UiHelper.scaleWidth(this, 85, 2);

        LinearLayout.LayoutParams params_layoutPinPadView = (LinearLayout.LayoutParams)findViewById(R.id.layoutPinPadView).getLayoutParams();
        params_layoutPinPadView.leftMargin = UiHelper.scaleWidth(this, 132, 1);
        // Equal left and right margins centre the keypad column.
        params_layoutPinPadView.rightMargin = params_layoutPinPadView.leftMargin;
        findViewById(R.id.layoutPinPadView).setLayoutParams(params_layoutPinPadView);

        FrameLayout.LayoutParams params_layoutpincode = (FrameLayout.LayoutParams)findViewById(R.id.layoutpincode).getLayoutParams();
        params_layoutpincode.height = UiHelper.scaleWidth(this, 50, 1);
        findViewById(R.id.layoutpincode).setLayoutParams(params_layoutpincode);
        UiHelper.applyBlueBorder(this, findViewById(R.id.layoutpincode));
        // Vertical padding is 20% of the box height on each side; a height of 50 gives 10 at the
        // top and 10 at the bottom, leaving 30 for the dots.
        findViewById(R.id.layoutpincode).setPadding(0, (int)(params_layoutpincode.height * 0.2), 0, (int)(params_layoutpincode.height * 0.2));

        LinearLayout.LayoutParams params_layoutrow2 = (LinearLayout.LayoutParams)findViewById(R.id.layoutrow2).getLayoutParams();
        params_layoutrow2.topMargin = UiHelper.scaleHeight(this, 40);
        findViewById(R.id.layoutrow2).setLayoutParams(params_layoutrow2);
        LinearLayout.LayoutParams params_layoutrow3 = (LinearLayout.LayoutParams)findViewById(R.id.layoutrow3).getLayoutParams();
        // Rows 3 to 5 reuse row 2's top margin so the keypad rows are evenly spaced.
        params_layoutrow3.topMargin = params_layoutrow2.topMargin;
        findViewById(R.id.layoutrow3).setLayoutParams(params_layoutrow3);
        LinearLayout.LayoutParams params_layoutrow4 = (LinearLayout.LayoutParams)findViewById(R.id.layoutrow4).getLayoutParams();
        params_layoutrow4.topMargin = params_layoutrow2.topMargin;
        findViewById(R.id.layoutrow4).setLayoutParams(params_layoutrow4);
        LinearLayout.LayoutParams params_layoutrow5 = (LinearLayout.LayoutParams)findViewById(R.id.layoutrow5).getLayoutParams();
        params_layoutrow5.topMargin = params_layoutrow2.topMargin;
        findViewById(R.id.layoutrow5).setLayoutParams(params_layoutrow5);

        RelativeLayout.LayoutParams params_btnPin0 = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin0).getLayoutParams();
        params_btnPin0.width = button_size; params_btnPin0.height = button_size;
        findViewById(R.id.btnPin0).setLayoutParams(params_btnPin0);
        RelativeLayout.LayoutParams params_btnPin1 = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin1).getLayoutParams();
        params_btnPin1.width = button_size; params_btnPin1.height = button_size;
        findViewById(R.id.btnPin1).setLayoutParams(params_btnPin1);
        RelativeLayout.LayoutParams params_btnPin2 = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin2).getLayoutParams();
        params_btnPin2.width = button_size; params_btnPin2.height = button_size;
        findViewById(R.id.btnPin2).setLayoutParams(params_btnPin2);
        RelativeLayout.LayoutParams params_btnPin3 = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin3).getLayoutParams();
        params_btnPin3.width = button_size; params_btnPin3.height = button_size;
        findViewById(R.id.btnPin3).setLayoutParams(params_btnPin3);
        RelativeLayout.LayoutParams params_btnPin4 = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin4).getLayoutParams();
        params_btnPin4.width = button_size; params_btnPin4.height = button_size;
        findViewById(R.id.btnPin4).setLayoutParams(params_btnPin4);
        RelativeLayout.LayoutParams params_btnPin5 = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin5).getLayoutParams();
        params_btnPin5.width = button_size; params_btnPin5.height = button_size;
        findViewById(R.id.btnPin5).setLayoutParams(params_btnPin5);
        RelativeLayout.LayoutParams params_btnPin6 = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin6).getLayoutParams();
        params_btnPin6.width = button_size; params_btnPin6.height = button_size;
        findViewById(R.id.btnPin6).setLayoutParams(params_btnPin6);
        RelativeLayout.LayoutParams params_btnPin7 = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin7).getLayoutParams();
        params_btnPin7.width = button_size; params_btnPin7.height = button_size;
        findViewById(R.id.btnPin7).setLayoutParams(params_btnPin7);
        RelativeLayout.LayoutParams params_btnPin8 = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin8).getLayoutParams();
        params_btnPin8.width = button_size; params_btnPin8.height = button_size;
        findViewById(R.id.btnPin8).setLayoutParams(params_btnPin8);
        RelativeLayout.LayoutParams params_btnPin9 = (RelativeLayout.LayoutParams)findViewById(R.id.btnPin9).getLayoutParams();
        params_btnPin9.width = button_size; params_btnPin9.height = button_size;
        findViewById(R.id.btnPin9).setLayoutParams(params_btnPin9);
        RelativeLayout.LayoutParams params_btnPinBack = (RelativeLayout.LayoutParams)findViewById(R.id.btnPinBack).getLayoutParams();
        params_btnPinBack.width = button_size; params_btnPinBack.height = button_size;
        findViewById(R.id.btnPinBack).setLayoutParams(params_btnPinBack);
        RelativeLayout.LayoutParams params_btnDel = (RelativeLayout.LayoutParams)findViewById(R.id.btnPinDel).getLayoutParams();
        params_btnDel.width = button_size; params_btnDel.height = button_size;
        // btnPinDel gets the same square size as the digit keys.
        findViewById(R.id.btnPinDel).setLayoutParams(params_btnDel);

        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtErrorTitle), 16, "Roboto-Medium.ttf", 0);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtErrorContent), 13, "Roboto-Light.ttf", 0);

        UiHelper.applyFontStyle(this, (Button)findViewById(R.id.btnerrorpopupicon), 13, "Roboto-Light.ttf", 1);
        LinearLayout.LayoutParams paramsImg = (LinearLayout.LayoutParams)findViewById(R.id.imgerrorpopupicon).getLayoutParams();
        paramsImg.width = UiHelper.scaleWidth(this, 54, 1);
        // A height equal to the width keeps the error icon square.
        paramsImg.height = paramsImg.width;
        findViewById(R.id.imgerrorpopupicon).setLayoutParams(paramsImg);
        RelativeLayout.LayoutParams params_btnIcon = (RelativeLayout.LayoutParams)findViewById(R.id.btnerrorpopupicon).getLayoutParams();
        params_btnIcon.width = UiHelper.scaleWidth(this, 108, 0);
        // Keeps the 108:34 proportions; a width of 216 gives a height of 68.
        params_btnIcon.height = (int)(params_btnIcon.width * 34.0F / 108.0F);
        findViewById(R.id.btnerrorpopupicon).setLayoutParams(params_btnIcon);

        // Must be non-null before any keypad or Continue handler runs, since they call length()
        // and equals on it.
        pincode = "";


        // Start face recognition; the result, or a request that fails to start, arrives in
        // recognitionCallback
        try {
            // The string arguments are passed as given; no result is returned here, since it
            // arrives asynchronously.
            UiHelper.apiClient.recognize(UiHelper.capturedFace, UiHelper.galleryId, "FULL", "0.75", "0.25", "1", recognitionCallback);
        } catch (UnsupportedEncodingException e) {
            // All four handlers do the same thing, and Exception must come last because Java
            // rejects a broader catch placed before narrower ones. Routing through onError records
            // errorMessage, so the next Continue shows the failure alert instead of waiting for a
            // reply that never comes.
            e.printStackTrace();
            recognitionCallback.onError(e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            recognitionCallback.onError(e.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
            recognitionCallback.onError(e.toString());
        }catch (Exception e){
            e.printStackTrace();
            recognitionCallback.onError(e.toString());
        }
    }

    /**
     * Maps the pressed key's id to a digit, with btnPinBack giving -1 (delete the last digit). Any
     * other id, btnPinDel included, returns without touching the PIN.
     */
    public void pinPadClicked(View view) {
        int digit;
        switch (view.getId()){
            case R.id.btnPin0: digit = 0; break;
            case R.id.btnPin1: digit = 1; break;
            case R.id.btnPin2: digit = 2; break;
            case R.id.btnPin3: digit = 3; break;
            case R.id.btnPin4: digit = 4; break;
            case R.id.btnPin5: digit = 5; break;
            case R.id.btnPin6: digit = 6; break;
            case R.id.btnPin7: digit = 7; break;
            case R.id.btnPin8: digit = 8; break;
            case R.id.btnPin9: digit = 9; break;
            case R.id.btnPinBack: digit = -1; break;
            default: return;
        }
        updatePin(digit);
    }

    @Override
    public void onFailure(Call<UserDetails> call, final Throwable t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
                String errorMsg = t.getMessage();
                // A message containing "timeout" in any letter case is replaced with a friendlier
                // text; any other message, including null, is passed on unchanged.
                if (errorMsg != null && errorMsg.toLowerCase().contains("timeout")) {
                    errorMsg = "Oops! Your request has timed out.  Please try again.";
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(PinActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
                dialog.setTitle("Failed")
                        .setMessage(errorMsg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK restarts the flow at PhotoTakeActivity in a cleared task, as
                                // clickCancel does.
                                Intent intent = new Intent(PinActivity.this, PhotoTakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        })
                        .create().show();

            }
        });
    }

    @Override
    public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
        final UserDetails userDetails = response.body();
        // The field is replaced even when the body is null. clickContinue reads it only after
        // pinKnown is true, and that needs a non-null body.
        this.userDetails = userDetails;

        // Hidden on every outcome, because this response ends the wait that clickContinue started.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
            }
        });

        if (userDetails != null) {
            if (userDetails.status.equals("1")) {
                UiHelper.userPin = userDetails.pin;
                UiHelper.firstName = userDetails.firstName;
                UiHelper.lastName = userDetails.lastName;
                UiHelper.notice = userDetails.notice;
                pinKnown = true;
                if (continuePending) {
                    if (!pincode.equals(UiHelper.userPin)) {
                        // continuePending is cleared only on a mismatch. After the user retypes,
                        // Continue therefore goes through the pinKnown branch of clickContinue.
                        continuePending = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view change is posted to the UI thread, like the dialog
                                // changes above.
                                pinMatchFailedLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        if (this.userDetails.type.equals("staff")) {
                            Intent intent = new Intent(this, StaffCheckActivity.class);
                            intent.putExtra("firstname", this.userDetails.firstName);
                            intent.putExtra("lastname", this.userDetails.lastName);
                            startActivity(intent);
                        } else if (this.userDetails.type.equals("parent")) {
                            Intent intent = new Intent(this, CheckActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            } else {
                faceRecognized = false;
                // The body's own error text becomes the message of the alert, shown now or on the
                // next Continue.
                errorMessage = userDetails.errorMessage;
                if (continuePending) {
                    showFailedAlert();
                }
            }

        } else {
            // An error status has no body; it is shown as the user lists show one.
            faceRecognized = false;
            // Retrofit's HttpException builds its message from the status code and reason phrase,
            // for example "HTTP 404 Not Found".
            errorMessage = new HttpException(response).getMessage();
            if (continuePending) {
                showFailedAlert();
            }
        }
    }

    /**
     * Handles the face recognition reply. Only the first entry of "images" is read, and its
     * "transaction" must have status "success" and a subject_id other than "-1" for the face to
     * count as recognized. In that case the id is stored in UiHelper.currentUserId and the details
     * lookup starts. Every other result (unknown subject, another status, missing keys, an empty
     * array or malformed JSON) ends with the same errorMessage, shown at once only if Continue is
     * waiting.
     */
    RecognitionCallback recognitionCallback = new RecognitionCallback() {
        @Override
        public void onSuccess(String response) {
            // Logs the raw reply text before it is parsed.
            Log.d("KAIROS DEMO", response);

            try {
                JSONObject jsonObject = new JSONObject(response);

                JSONArray images = jsonObject.getJSONArray("images");
                jsonObject = images.getJSONObject(0);

                jsonObject = jsonObject.getJSONObject("transaction");
                if (jsonObject.getString("status").equals("success")) {
                    if (jsonObject.getString("subject_id").equals("-1")) {
                        errorMessage = "Facial recognition has failed to confirm your identity.  Please try again.";
                        faceRecognized = false;
                        if (continuePending) {
                            showFailedAlert();
                        }
                    } else {
                        faceRecognized = true;
                        UiHelper.currentUserId = jsonObject.getString("subject_id");
                        // The details call is enqueued from an AsyncTask, with this activity as
                        // the Retrofit Callback, so its result arrives in onResponse or onFailure.
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                Call<UserDetails> call = ClientProvider.getClient().getUserDetailsUidGalleryGet(UiHelper.currentUserId, UiHelper.galleryId);
                                call.enqueue(PinActivity.this);
                                return null;
                            }
                        }.execute();
                    }

                    // Returning here skips the generic failure below. That code is reached only
                    // when the status is not "success" or parsing threw.
                    return;
                }
            } catch (Exception e) {
                // A parse error is logged and then handled as a failed recognition below.
                e.printStackTrace();
            }

            errorMessage = "Facial recognition has failed to confirm your identity.  Please try again.";
            faceRecognized = false;
            if (continuePending) {
                showFailedAlert();
            }
        }

        @Override
        public void onError(String response) {
            Log.d("KAIROS DEMO", response);
            errorMessage = "Facial recognition has failed to confirm your identity.  Please try again.";
            faceRecognized = false;
            if (continuePending) {
                showFailedAlert();
            }
        }
    };

    /**
     * Shows the failure alert on the UI thread after hiding the loading dialog, so any callback
     * can call it. Exceptions while hiding or showing are caught and dropped, so the runnable
     * never throws. The alert's OK button restarts at PhotoTakeActivity in a cleared task, like
     * clickCancel.
     */
    final void showFailedAlert(){
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadingDialog.hide();
                    } catch (Exception e) {
                    }
                    try {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(PinActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
                        dialog.setTitle("Failed")
                                .setMessage(errorMessage)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(PinActivity.this, PhotoTakeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                })
                                .create().show();
                    } catch (Exception ee) {
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
