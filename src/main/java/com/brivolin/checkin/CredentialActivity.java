/*
 * Collects a username and password, rejects blank input, and sends the credentials to the login
 * endpoint from ClientProvider, with this activity acting as the Retrofit callback. The outcome
 * arrives in onResponse or onFailure. A successful login by roles "1" to "4" whose account name
 * matches UiHelper.galleryId copies the flags and location details into UiHelper's static fields,
 * saves them to shared preferences and opens AdministratorActivity. Every other outcome hides the
 * loading dialog and shows an alert. onCreate must run first, because it creates loadingDialog and
 * binds the two fields that clickSignIn reads.
 */
package com.brivolin.checkin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.droidsdk.ParentcheckinClient;
import com.brivolin.droidsdk.model.LoginRequest;
import com.brivolin.droidsdk.model.LoginResponse;
import com.brivolin.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Callback<LoginResponse> so that the call queued in clickSignIn reports its result
 * back to this same instance.
 */
public class CredentialActivity extends BaseActivity implements Callback<LoginResponse> {

    /**
     * Bound and styled in onCreate; clickSignIn reads and trims their text.
     */
    private EditText usernameField, passwordField;
    /**
     * Created in onCreate and hidden straight away, shown by clickSignIn before the request is
     * queued, and hidden again by either callback.
     */
    LoadingDialog loadingDialog;

    /**
     * Leaves this screen without signing in; the destination depends on UiHelper's feature flags
     * as they stand at the time of the click.
     */
    public void clickCancel(View view) {
        Intent intent;

        // The photo screen opens when either facial recognition or QR codes are on; only when both
        // flags are false does the manual email screen open.
        if (UiHelper.facialRecognitionEnabled || UiHelper.qrCodeEnabled) {
            intent = new Intent(this, PhotoTakeActivity.class);
        } else {
            intent = new Intent(this, ManualEmailActivity.class);
        }

        // CLEAR_TASK combined with NEW_TASK empties the back stack, so Back cannot return to the
        // credential screen from the new start screen.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK
        );
        startActivity(intent);
    }

    /**
     * Validates the two fields and then queues the login request. The result comes back later
     * through onResponse or onFailure, not through a return value.
     */
    public void clickSignIn(View view) {
        // Trimming means a value made only of spaces counts as empty. The password is trimmed too,
        // so leading and trailing spaces are never sent.
        final String username = usernameField.getText().toString().trim();
        final String password = passwordField.getText().toString().trim();

        // The username is checked before the password, so when both are blank only the username
        // alert appears. Each blank case returns before the loading dialog is shown.
        if (username.isEmpty()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert);
            alertDialog.setTitle("Input Error");
            alertDialog.setMessage("Please Write Username");
            // The listener is empty, so OK only dismisses the alert.
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            alertDialog.create().show();
            return;
        } else if (password.isEmpty()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert);
            alertDialog.setTitle("Input Error");
            alertDialog.setMessage("Please Write Password");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            alertDialog.create().show();
            return;
        } else {
            try {
                // The isShowing check avoids a second show on repeated taps. Any exception from
                // showing is ignored, so the request is still sent.
                if(!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } catch (Exception e) {

            }
            // The background task only builds and queues the call and returns null. enqueue is
            // itself asynchronous, so no response handling happens in doInBackground.
            new AsyncTask<Void, Void, Void>() {

                private Void login() {
                    try {
                        ParentcheckinClient apiClient = ClientProvider.getClient();
                        LoginRequest bodyRequest = new LoginRequest();
                        bodyRequest.username = username;
                        bodyRequest.password = password;
                        // The request body carries the trimmed credentials read on the main thread
                        // before the task started.
                        Call<LoginResponse> call = apiClient.authenticateV1LoginPost(bodyRequest);
                        // Passing this activity as the callback routes the outcome to onResponse
                        // or onFailure below.
                        call.enqueue(CredentialActivity.this);
                    } catch(Exception e) {
                        // An exception while getting the client or building the call is only
                        // printed; neither callback is reached from here.
                        e.printStackTrace();
                    }
                    return null;
                }
                @Override
                protected Void doInBackground(Void[] params) {
                    return login();
                }
            }.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credential);

        // Must exist before clickSignIn or either callback uses it; exceptions from the initial
        // hide are ignored.
        loadingDialog = new LoadingDialog(this);
        try {
            loadingDialog.hide();
        } catch (Exception e) {

        }

        usernameField = (EditText)findViewById(R.id.txtUsername);
        passwordField = (EditText)findViewById(R.id.txtPassword);
        LinearLayout.LayoutParams usernameParams = (LinearLayout.LayoutParams) usernameField.getLayoutParams();
        // The field height comes from scaleWidth applied to a 56-unit design value; the password
        // field copies this result rather than recomputing it, so both fields stay the same
        // height.
        usernameParams.height = UiHelper.scaleWidth(this, 56.0f, 2);
        usernameField.setLayoutParams(usernameParams);
        UiHelper.applyOutlineStyle(this, usernameField);
        UiHelper.applyFontStyle(this, usernameField, 16.0f, "Roboto-Light.ttf", 0);
        usernameField.setPadding(UiHelper.scaleWidth(this, 8.0f, 2), 0, 0, 0);

        LinearLayout.LayoutParams passwordParams = (LinearLayout.LayoutParams) passwordField.getLayoutParams();
        passwordParams.height = usernameParams.height;
        // Only the password field gets a top margin, which spaces it below the username field.
        passwordParams.topMargin = UiHelper.scaleWidth(this, 15.0f, 2);
        passwordField.setLayoutParams(passwordParams);
        UiHelper.applyFontStyle(this, passwordField, 16.0f, "Roboto-Light.ttf", 0);
        UiHelper.applyOutlineStyle(this, passwordField);
        passwordField.setPadding(UiHelper.scaleWidth(this, 8.0f, 2), 0, 0, 0);

        // The cast requires btnCancel's parent to be a FrameLayout; with any other parent it
        // throws ClassCastException.
        FrameLayout.LayoutParams cancelParams = (FrameLayout.LayoutParams) findViewById(R.id.btnCancel).getLayoutParams();
        cancelParams.width = UiHelper.scaleWidth(this, 151.0f, 1);
        cancelParams.height = UiHelper.scaleWidth(this, 59.0f, 1);
        findViewById(R.id.btnCancel).setLayoutParams(cancelParams);

        UiHelper.applyColoredBox(this, findViewById(R.id.btnCancel), getColor(R.color.colorGray1));
        UiHelper.applyFontStyle(this, (Button)findViewById(R.id.btnCancel), 14.0f, "Roboto-Medium.ttf", 2);

        FrameLayout.LayoutParams signInParams = (FrameLayout.LayoutParams) findViewById(R.id.btnSignIn).getLayoutParams();
        // Sign In reuses Cancel's scaled width and height, so the two buttons always match.
        signInParams.width = cancelParams.width;
        signInParams.height = cancelParams.height;
        findViewById(R.id.btnSignIn).setLayoutParams(signInParams);

        UiHelper.applyColoredBox(this, findViewById(R.id.btnSignIn), getColor(R.color.colorGreen));
        UiHelper.applyFontStyle(this, (Button)findViewById(R.id.btnSignIn), 14.0f, "Roboto-Medium.ttf", 2);

        LinearLayout.LayoutParams buttonsParams = (LinearLayout.LayoutParams) findViewById(R.id.layoutButtons).getLayoutParams();
        // Pushes the row of buttons down from the fields by a scaled 24-unit margin.
        buttonsParams.topMargin = UiHelper.scaleWidth(this, 24.0f, 1);
        findViewById(R.id.layoutButtons).setLayoutParams(buttonsParams);

        LinearLayout.LayoutParams signInSpacerParams = (LinearLayout.LayoutParams) findViewById(R.id.slSignIn).getLayoutParams();
        // Gives slSignIn a scaled 15-unit left margin.
        signInSpacerParams.leftMargin = UiHelper.scaleWidth(this, 15.0f, 1);
        findViewById(R.id.slSignIn).setLayoutParams(signInSpacerParams);

        UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtHeader1), 20.0f, "Roboto-Light.ttf", 2);
    }

    @Override
    public void onFailure(Call<LoginResponse> call, final Throwable error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hidden outside the try, so the dialog is dismissed before any message is built.
                loadingDialog.hide();
                try {
                    String errorMsg = error.getMessage();
                    // A message containing "timeout" in any letter case is replaced with
                    // friendlier text; any other message, including null, is shown as it is.
                    if(errorMsg != null && errorMsg.toLowerCase().contains("timeout"))
                        errorMsg = "Oops! Your request has timed out.  Please try again.";

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(CredentialActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
                    alertDialog.setTitle("Failed");
                    alertDialog.setMessage(errorMsg);
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    alertDialog.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        final LoginResponse loginResponse = response.body();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from hiding are ignored so that the result dialog still appears.
                    loadingDialog.hide();
                } catch (Exception e) {

                }
                AlertDialog.Builder alertDialog;
                try {
                    String msg;
                    // A status of "1" counts as a successful login; any other value shows the
                    // credential error. A null body or status throws and lands in the catch at the
                    // end.
                    if(loginResponse.status.equals("1")) {
                        // Only roles 1 to 4 may activate the station
                        if( "1".equals(loginResponse.role) ||
                            "2".equals(loginResponse.role) ||
                            "3".equals(loginResponse.role) ||
                            "4".equals(loginResponse.role)
                        ) {

                            // Activation goes ahead only when the returned account name matches
                            // the value already held in UiHelper.galleryId. Any other account
                            // gets the "not found at this location" dialog instead.
                            if(UiHelper.galleryId.equals(loginResponse.accountName)) {

                                // A null setting string also throws at the first substring and
                                // reaches the catch below.
                                String settings = loginResponse.setting;

                                // The setting string carries one flag per character: position 0
                                // sets facialRecognitionEnabled and position 1 sets
                                // signatureEnabled. For example, "10" gives
                                // facialRecognitionEnabled true and signatureEnabled false. A
                                // string shorter than two characters throws here, and the catch
                                // below shows the generic error.
                                if(settings.substring(0, 1).equals("1"))
                                    UiHelper.facialRecognitionEnabled = true;
                                else
                                    UiHelper.facialRecognitionEnabled = false;

                                if(settings.substring(1, 2).equals("1"))
                                    UiHelper.signatureEnabled = true;
                                else
                                    UiHelper.signatureEnabled = false;

                                // QR code mode is switched on for every activation that reaches
                                // this point, whatever the setting string holds.
                                UiHelper.qrCodeEnabled = true;
                                // Already equal by the check above; it is written back together
                                // with the location fields taken from the response.
                                UiHelper.galleryId = loginResponse.accountName;
                                UiHelper.locationId = loginResponse.locationId;
                                UiHelper.locationName = loginResponse.locationName;
                                UiHelper.timeZone = loginResponse.timeZone;

                                // Saves every value just set, plus a login-status flag of true,
                                // under keys named in UiHelper. apply writes to disk
                                // asynchronously and returns at once.
                                SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                                        UiHelper.prefsName, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean(UiHelper.captureKey, UiHelper.facialRecognitionEnabled);
                                editor.putBoolean(UiHelper.signatureKey, UiHelper.signatureEnabled);
                                editor.putBoolean(UiHelper.qrcodeKey, UiHelper.qrCodeEnabled);
                                editor.putString(UiHelper.galleryIdKey, UiHelper.galleryId);
                                editor.putBoolean(UiHelper.loginStatusKey, true);
                                editor.putString(UiHelper.locationIdKey, UiHelper.locationId);
                                editor.putString(UiHelper.locationNameKey, UiHelper.locationName);
                                editor.putString(UiHelper.timezoneKey, UiHelper.timeZone);
                                editor.apply();

                                // No task flags are set here, so this screen stays on the back
                                // stack beneath AdministratorActivity, unlike the cancel path.
                                Intent intent = new Intent(CredentialActivity.this, AdministratorActivity.class);
                                startActivity(intent);
                            } else {
                                // When the account does not match, OK always goes to
                                // PhotoTakeActivity with the task cleared, whatever the facial
                                // recognition and QR flags say.
                                alertDialog = new AlertDialog.Builder(CredentialActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
                                alertDialog.setTitle("");
                                alertDialog.setMessage("This user was not found at this location. Please see your locations supervisor.");
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(CredentialActivity.this, PhotoTakeActivity.class);
                                        intent.setFlags(
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                        );
                                        startActivity(intent);
                                    }
                                });
                                alertDialog.create().show();
                            }
                        } else {
                            String errorMsg = "You are not authorized to activate this station. Please speak to an administrator.";
                            // A non-empty errorMessage from the server replaces the default text.
                            // A null errorMessage throws here instead, and the catch then shows
                            // the generic credential message.
                            if(!loginResponse.errorMessage.equals("")) {
                                errorMsg = loginResponse.errorMessage;
                            }
                            alertDialog = new AlertDialog.Builder(CredentialActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
                            alertDialog.setTitle("Error");
                            alertDialog.setMessage(errorMsg);
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            alertDialog.create().show();
                        }
                    } else {
                        // The same override applies to a failed login: the server's non-empty
                        // errorMessage wins over this default.
                        msg = "Username or Password Error Please Try Again";
                        if(!loginResponse.errorMessage.equals("")) {
                            msg = loginResponse.errorMessage;
                        }

                        alertDialog = new AlertDialog.Builder(CredentialActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
                        alertDialog.setTitle("Error");
                        alertDialog.setMessage(msg);
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        alertDialog.create().show();
                    }
                } catch (Exception e) {
                    // Reached by a null body, a null field or a short setting string. The server's
                    // errorMessage is used only when the body and the message are both non-null
                    // and the message is non-empty; otherwise the generic text is shown.
                    String msg = "Username or Password Error Please Try Again";
                    if(loginResponse != null && loginResponse.errorMessage != null) {
                        if(!loginResponse.errorMessage.equals("")) {
                            msg = loginResponse.errorMessage;
                        }
                    }

                    AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(CredentialActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
                    alertDialog1.setTitle("Error");
                    alertDialog1.setMessage(msg);
                    alertDialog1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    alertDialog1.create().show();
                }

            }
        });
    }
}
