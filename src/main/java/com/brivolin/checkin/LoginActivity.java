/*
 * Runs the check-in station's sign-in screen. On start it either restores a saved session from
 * shared preferences and jumps straight to the next screen, or styles and shows a username and
 * password form. Submitting the form checks both fields, shows a loading dialog and enqueues a
 * login call, whose result comes back to this activity through its Retrofit Callback methods. A
 * successful response with an accepted role fills the static UiHelper settings, saves them under
 * the keys onCreate reads back, and routes on to a welcome, photo or manual-email screen. Every
 * other outcome hides the dialog and shows an error alert.
 */
package com.brivolin.checkin;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
 * The activity is itself the Callback for the login call, so onResponse and onFailure below
 * receive the result of the request enqueued from the sign-in button.
 */
public class LoginActivity extends BaseActivity implements Callback<LoginResponse> {

    private Button signInButton;
    /**
     * These fields are read inside the click listener when the button is pressed, so they always
     * hold the current text rather than a copy taken at setup.
     */
    EditText usernameField, passwordField;

    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Created only on the form path of onCreate, and hidden again by every branch of onResponse
     * and onFailure.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later the camera permission must be granted at runtime. If it is
            // missing, a request with code 101 is raised while the form keeps loading, and the
            // outcome of the request is not awaited here.
            int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            boolean hasPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);

            if (!hasPermission) {
                // Permission is not granted
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        101);
            }
        }

        // The same preferences file and keys are written in onResponse after a successful login,
        // so this block reads back what that method saved.
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(UiHelper.prefsName, Context.MODE_PRIVATE);
        try {
            // If no login was ever saved, the flag defaults to false, the whole restore block is
            // skipped and the form is built.
            if (sharedpreferences.getBoolean(UiHelper.loginStatusKey, false)) {
                // used for retrieve data

                UiHelper.galleryId = sharedpreferences.getString(UiHelper.galleryIdKey, "");
                // A missing key defaults to true for each feature flag and to "" for each string,
                // so older saved data without a key turns that feature on.
                UiHelper.facialRecognitionEnabled = sharedpreferences.getBoolean(UiHelper.captureKey, true);
                UiHelper.qrCodeEnabled = sharedpreferences.getBoolean(UiHelper.qrcodeKey, true);
                UiHelper.signatureEnabled = sharedpreferences.getBoolean(UiHelper.signatureKey, true);
                UiHelper.locationId = sharedpreferences.getString(UiHelper.locationIdKey, "");
                UiHelper.locationName = sharedpreferences.getString(UiHelper.locationNameKey, "");
                UiHelper.timeZone = sharedpreferences.getString(UiHelper.timezoneKey, "");
                UiHelper.frontCameraEnabled = sharedpreferences.getBoolean(UiHelper.frontCameraKey, true);

                // The session is restored into UiHelper either way, but the form is skipped only
                // when the "welcome" flag is also set. Otherwise the user logs in again even
                // though loginStatusKey is true.
                if (sharedpreferences.getBoolean("welcome", false)) {

                    // Routing rule shared with onResponse: only when both facial recognition and
                    // QR code are off does the flow go to manual email. For example, facial false
                    // and QR true still goes to PhotoTakeActivity.
                    if (!UiHelper.facialRecognitionEnabled && !UiHelper.qrCodeEnabled) {
                        Intent i = new Intent(this, ManualEmailActivity.class);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(this, PhotoTakeActivity.class);
                        startActivity(i);
                    }
                    // Returning here leaves loadingDialog and the click listener unset. This is
                    // fine only because the activity finishes, so the form is never shown.
                    finish();
                    return;
                }
            }
        } catch (Exception ex) {
            // Any exception while reading preferences is printed and the form is shown as if no
            // session existed.
            ex.printStackTrace();
        }

        loadingDialog = new LoadingDialog(this);

        //--------- Login Page ------------//
        signInButton = (Button) findViewById(R.id.btnSignIn);
        usernameField = (EditText) findViewById(R.id.txtUsername);
        passwordField = (EditText) findViewById(R.id.txtPassword);

        TextView descriptionText = (TextView) findViewById(R.id.txtLoginDescription);

        UiHelper.applyFontStyle(this, descriptionText, 14, "Roboto-Light.ttf", 0);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) usernameField.getLayoutParams();
        // Width and height are computed once and applied to both the username and password fields
        // so the two match in size.
        int width = UiHelper.scaleWidth(this, 435, 2);
        int height = UiHelper.scaleWidth(this, 57, 2);
        params.width = width;
        params.height = height;
        usernameField.setLayoutParams(params);
        UiHelper.applyFontStyle(this, usernameField, 16, "Roboto-Light.ttf", 0);
        UiHelper.applyOutlineStyle(this, usernameField);
        usernameField.setPadding(UiHelper.scaleWidth(this, 8, 2), 0, 0, 0);

        // The password field reuses the same width and height, and adds scaled top and bottom
        // margins to separate it from the username field and the button.
        params = (LinearLayout.LayoutParams) passwordField.getLayoutParams();
        params.width = width;
        params.height = height;
        params.topMargin = UiHelper.scaleHeight(this, 20);
        params.bottomMargin = UiHelper.scaleHeight(this, 30);
        passwordField.setLayoutParams(params);
        UiHelper.applyFontStyle(this, passwordField, 16, "Roboto-Light.ttf", 0);
        UiHelper.applyOutlineStyle(this, passwordField);
        passwordField.setPadding(UiHelper.scaleWidth(this, 8, 2), 0, 0, 0);

        // The casts must match each view's parent in the login layout. The fields sit in a
        // LinearLayout and the button in a FrameLayout, and a mismatch would throw
        // ClassCastException here.
        FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) signInButton.getLayoutParams();
        fparams.width = UiHelper.scaleWidth(this,192, 2);
        fparams.height = UiHelper.scaleWidth(this,50, 2);
        signInButton.setLayoutParams(fparams);
        UiHelper.applyColoredBox(this, signInButton, getColor(R.color.colorGreen));
        UiHelper.applyFontStyle(this, signInButton, 14, "Roboto-Medium.ttf", 0);


        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both values are trimmed, so leading and trailing spaces are removed from the
                // password too before it is sent, and a field of only spaces counts as empty.
                final String username = usernameField.getText().toString().trim();
                final String password = passwordField.getText().toString().trim();
                // Username is checked before password, so when both are empty only the username
                // alert appears.
                if (username.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new android.support.v7.app.AlertDialog.Builder(LoginActivity.this,
                                    R.style.Theme_AppCompat_Dialog_Alert)
                                    .setTitle("Input Error")
                                    .setMessage("Please Write Username")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        // The OK button only dismisses the alert and takes no
                                        // further action.
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .create().show();

                        }
                    });

                    return;
                }

                if (password.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new android.support.v7.app.AlertDialog.Builder(LoginActivity.this,
                                    R.style.Theme_AppCompat_Dialog_Alert)
                                    .setTitle("Input Error")
                                    .setMessage("Please Write Password")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .create().show();

                        }
                    });

                    return;

                }
                // The dialog is shown before the background task starts and stays up until a
                // callback hides it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });

                // The background task only builds and enqueues the call. doInBackground returns at
                // once with null, and the actual result arrives later through onResponse or
                // onFailure on this activity.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        return performLogin();
                    }

                    private Void performLogin() {
                        try {
                            // The username and password are captured as final locals from the
                            // click handler, which lets this anonymous task read them.
                            ParentcheckinClient parentcheckinClient = ClientProvider.getClient();
                            LoginRequest loginRequest = new LoginRequest();
                            loginRequest.username = username;
                            loginRequest.password = password;
                            Call<LoginResponse> result = parentcheckinClient.authenticateV1LoginPost(loginRequest);
                            // Passing LoginActivity.this as the Callback ties both outcomes of the
                            // request to this activity's methods.
                            result.enqueue(LoginActivity.this);
                        } catch (Exception ex) {
                            // An exception while creating or enqueuing the call is only printed,
                            // so no callback runs and no error alert is shown for it.
                            ex.printStackTrace();
                        }

                        return null;
                    }
                }.execute();

            }
        });
    }

    /**
     * Called for transport-level failures such as no connection or a timeout, rather than for a
     * response the server sent.
     */
    @Override
    public void onFailure(Call<LoginResponse> call, final Throwable t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            // The dialog is hidden first, so the failure alert never appears under a still-visible
            // loading spinner.
            loadingDialog.hide();
                String errorMessage = t.getMessage();
                // The match ignores case, so a message such as "Timeout" or "connect timeout" is
                // replaced with the friendlier text, while any other message is shown as it came.
                if (errorMessage != null && errorMessage.toLowerCase().contains("timeout")) {
                    errorMessage = "Oops! Your request has timed out.  Please try again.";
                }
            new android.support.v7.app.AlertDialog.Builder(LoginActivity.this, R.style.Theme_AppCompat_Dialog_Alert)
                    .setTitle("Failed")
                    .setMessage(errorMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create().show();
            }
        });
    }

    /**
     * Handles any HTTP response. The body decides the outcome: status "1" plus a role from "1" to
     * "4" is success, status "1" with another role is refused, and any other status is a
     * credentials error.
     */
    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        // If the body is null, the status check below throws and control ends in the catch block,
        // which shows the generic account message.
        final LoginResponse loginResponse = response.body();

        try {
            if (loginResponse.status.equals("1")) {
                // Only roles "1" through "4" may activate the station. For example, role "5" or a
                // null role falls to the refusal alert further down.
                if ("1".equals(loginResponse.role) || "2".equals(loginResponse.role) || "3".equals(loginResponse.role) || "4".equals(loginResponse.role)) {

                    String setting = loginResponse.setting;

                    // Character 0 of setting drives facialRecognitionEnabled and character 1 drives
                    // signatureEnabled. For example, "10" gives facialRecognitionEnabled true and
                    // signatureEnabled false. A null setting, or one shorter than two characters, throws
                    // and ends in the catch block.
                    if (setting.substring(0, 1).equals("1")) {
                        UiHelper.facialRecognitionEnabled = true;
                    } else {
                        UiHelper.facialRecognitionEnabled = false;
                    }
                    if (setting.substring(1, 2).equals("1")) {
                        UiHelper.signatureEnabled = true;
                    } else {
                        UiHelper.signatureEnabled = false;
                    }

                    // qrCodeEnabled is always true after a fresh login. Because of this, the routing
                    // below always picks PhotoTakeActivity here.
                    UiHelper.qrCodeEnabled = true;
                    // UiHelper fields are filled before they are saved, because the editor below
                    // copies its values from them.
                    UiHelper.galleryId = loginResponse.accountName;
                    UiHelper.locationId = loginResponse.locationId;
                    UiHelper.locationName = loginResponse.locationName;
                    UiHelper.timeZone = loginResponse.timeZone;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.hide();
                        }
                    });

                    SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(UiHelper.prefsName, Context.MODE_PRIVATE);
                    // used for store data
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(UiHelper.captureKey, UiHelper.facialRecognitionEnabled);
                    editor.putBoolean(UiHelper.signatureKey, UiHelper.signatureEnabled);
                    editor.putBoolean(UiHelper.qrcodeKey, UiHelper.qrCodeEnabled);
                    editor.putString(UiHelper.galleryIdKey, UiHelper.galleryId);
                    // Setting loginStatusKey to true is what lets onCreate restore this session on
                    // the next launch.
                    editor.putBoolean(UiHelper.loginStatusKey, true);
                    editor.putString(UiHelper.locationIdKey, UiHelper.locationId);
                    editor.putString(UiHelper.locationNameKey, UiHelper.locationName);
                    editor.putString(UiHelper.timezoneKey, UiHelper.timeZone);

                    // apply() writes the preferences to disk asynchronously, but the in-memory
                    // values are updated at once, so the next read sees them.
                    editor.apply();

                    // The "welcome" flag is not written here. If it has never been set,
                    // WelcomeActivity is shown first, and otherwise the same facial/QR rule as
                    // onCreate picks the screen.
                    if (sharedpreferences.getBoolean("welcome", false)) {
                        if (!UiHelper.facialRecognitionEnabled && !UiHelper.qrCodeEnabled) {
                            // Unlike the restore path in onCreate, no finish() follows here, so
                            // this activity stays in the back stack beneath the started screen.
                            Intent i = new Intent(this, ManualEmailActivity.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(this, PhotoTakeActivity.class);
                            startActivity(i);
                        }
                    } else {
                        Intent i = new Intent(this, WelcomeActivity.class);
                        startActivity(i);
                    }

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.hide();
                            String errorMessage = "You are not authorized to activate this station. Please speak to an administrator.";
                            // A non-empty server message replaces the default refusal text.
                            if (!loginResponse.errorMessage.equals("")) {
                                errorMessage = loginResponse.errorMessage;
                            }
                            new android.support.v7.app.AlertDialog.Builder(LoginActivity.this, R.style.Theme_AppCompat_Dialog_Alert)
                                    .setTitle("Error")
                                    .setMessage(errorMessage)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .create().show();
                        }
                    });
                }
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hide();
                        String errorMessage = "Username or Password Error Please Try Again";
                        // The default credentials text is kept only when the server sends an empty
                        // message; any other value replaces it.
                        if (!"".equals(loginResponse.errorMessage)) {
                            errorMessage = loginResponse.errorMessage;
                        }
                        new android.support.v7.app.AlertDialog.Builder(LoginActivity.this, R.style.Theme_AppCompat_Dialog_Alert)
                                .setTitle("Error")
                                .setMessage(errorMessage)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create().show();
                    }
                });
            }

        } catch (Exception ex) {
            // Reached by any exception in the success or error paths above, including a null body
            // or a setting shorter than two characters.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.hide();

                    String errorMessage = "There is a problem with your account. Please contact support@vendor.example";
                    // Each link is null-checked here because this path also runs when the body
                    // itself was null, and the server message is used only when it is present and
                    // non-empty.
                    if (loginResponse !=  null && loginResponse.errorMessage != null && !"".equals(loginResponse.errorMessage)) {
                        errorMessage = loginResponse.errorMessage;
                    }
                    new android.support.v7.app.AlertDialog.Builder(LoginActivity.this, R.style.Theme_AppCompat_Dialog_Alert)
                            .setTitle("Error")
                            .setMessage(errorMessage)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create().show();
                }
            });
        }

    }
}
