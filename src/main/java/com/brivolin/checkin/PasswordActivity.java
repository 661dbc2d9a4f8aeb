/*
 * Asks for a password, checks it with the login endpoint and, when the account matches, opens
 * enrollment for the user whose id came in the launching intent. onCreate reads the email and user
 * id extras, sizes the screen and keeps the root layout fitted to the visible window when the
 * keyboard opens. clickContinue captures the typed password and enqueues the login request with
 * this activity as its Retrofit callback. onResponse then starts EnrollActivity, shows a not-found
 * dialog that restarts at PhotoTakeActivity, or shows an error; onFailure reports transport
 * errors. The user id stays a string until enrollment starts and parses it.
 */
package com.brivolin.checkin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.droidsdk.ParentcheckinClient;
import com.brivolin.droidsdk.model.LoginRequest;
import com.brivolin.droidsdk.model.LoginResponse;
import com.brivolin.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordActivity extends BaseActivity implements Callback<LoginResponse> {

    RelativeLayout mainLayout;
    LoadingDialog progressDialog;
    private EditText passwordField;

    /**
     * Sent as the login username; taken from the "email" extra.
     */
    String email;
    /**
     * Taken from the "userid" extra. It must parse as an int when enrollment starts; otherwise
     * onResponse ends in its error dialog.
     */
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.checklastname);

        email = getIntent().getStringExtra("email");
        userId = getIntent().getStringExtra("userid");

        progressDialog = new LoadingDialog(this);

        passwordField = (EditText) findViewById(R.id.txtPassword);
        mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);

        // Combines the text class with the password variation so typed characters are masked.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        passwordField.setHint("Password");

        RelativeLayout.LayoutParams params;
        FrameLayout.LayoutParams flParams;
        LinearLayout.LayoutParams llParams;

        //header
        params = (RelativeLayout.LayoutParams) findViewById(R.id.layoutPageHeader).getLayoutParams();
        params.height = UiHelper.scaleHeight(this, 73.0F);
        findViewById(R.id.layoutPageHeader).setLayoutParams(params);

        //bottom
        params = (RelativeLayout.LayoutParams) findViewById(R.id.layoutPageBottom).getLayoutParams();
        params.height = UiHelper.scaleHeight(this, 83.0F);
        findViewById(R.id.layoutPageBottom).setLayoutParams(params);

        //logo
        params = (RelativeLayout.LayoutParams) findViewById(R.id.llLogo).getLayoutParams();
        // Square logo box: its width equals the header's scaled height.
        params.width = findViewById(R.id.layoutPageHeader).getLayoutParams().height;
        findViewById(R.id.llLogo).setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) findViewById(R.id.rlLogoSeparator).getLayoutParams();
        params.width = UiHelper.scaleHeight(this, 3.0F);
        findViewById(R.id.rlLogoSeparator).setLayoutParams(params);

        UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtHeader), 20.0F, "Roboto-Light.ttf", 2);

        //body
        params = (RelativeLayout.LayoutParams) findViewById(R.id.layoutPageCenter).getLayoutParams();
        params.topMargin = UiHelper.scaleHeight(this, 3.0F);
        params.bottomMargin = UiHelper.scaleHeight(this, 3.0F);
        findViewById(R.id.layoutPageCenter).setLayoutParams(params);

        llParams = (LinearLayout.LayoutParams) passwordField.getLayoutParams();
        // The field's height scales with screen width, like the buttons, and both side margins are
        // equal.
        llParams.height = UiHelper.scaleWidth(this, 60.0F, 1);
        llParams.leftMargin = UiHelper.scaleWidth(this, 18.0F, 1);
        llParams.rightMargin = llParams.leftMargin;
        passwordField.setLayoutParams(llParams);

        UiHelper.applyFontStyle(this, passwordField, 16.0F, "Roboto-Light.ttf", 0);
        UiHelper.applyOutlineStyle(this, passwordField);

        passwordField.setPadding(UiHelper.scaleWidth(this, 8.0F, 2), 0, 0, 0);

        flParams = (FrameLayout.LayoutParams) findViewById(R.id.btnCancel).getLayoutParams();
        flParams.width = UiHelper.scaleWidth(this, 151.0F, 1);
        // Height keeps a 59:151 ratio to the width, so a 302-pixel width gives 118.
        flParams.height = (int) (flParams.width * 59.0F / 151.0F);
        findViewById(R.id.btnCancel).setLayoutParams(flParams);
        UiHelper.applyFontStyle(this, (Button) findViewById(R.id.btnCancel), 14.0F, "Roboto-Medium.ttf", 2);
        UiHelper.applyColoredBox(this, findViewById(R.id.btnCancel), getColor(R.color.colorGray1));

        flParams = (FrameLayout.LayoutParams) findViewById(R.id.btnContinue).getLayoutParams();
        // Continue copies Cancel's final size so the two buttons match.
        flParams.width = findViewById(R.id.btnCancel).getLayoutParams().width;
        flParams.height = findViewById(R.id.btnCancel).getLayoutParams().height;
        findViewById(R.id.btnContinue).setLayoutParams(flParams);
        UiHelper.applyFontStyle(this, (Button) findViewById(R.id.btnContinue), 14.0F, "Roboto-Medium.ttf", 2);
        UiHelper.applyColoredBox(this, findViewById(R.id.btnContinue), getColor(R.color.colorGreen));

        llParams = (LinearLayout.LayoutParams) findViewById(R.id.slContinue).getLayoutParams();
        llParams.leftMargin = UiHelper.scaleWidth(this, 18.0F, 1);
        findViewById(R.id.slContinue).setLayoutParams(llParams);

        llParams = (LinearLayout.LayoutParams) findViewById(R.id.imgNewUserDetected).getLayoutParams();
        llParams.width = UiHelper.scaleWidth(this, 150.0F, 1);
        findViewById(R.id.imgNewUserDetected).setLayoutParams(llParams);

        UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtUserDetected), 14.0F, "Roboto-Bold.ttf", 2);

        UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtUserDetectedDescription), 14.0F, "Roboto-Light.ttf", 2);


        // After each layout pass, the root height is set to the visible window frame when the two
        // differ, so the new height's own layout pass ends there. When the soft
        // keyboard covers part of the window, the screen shrinks so the field and buttons stay
        // visible.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                //r will be populated with the area of the window that is still visible
                mainLayout.getWindowVisibleDisplayFrame(r);
                ViewGroup.LayoutParams lp = mainLayout.getLayoutParams();
                if (lp.height != r.height()) {
                    lp.height = r.height();

                    //then set the height of your root container to this value
                    mainLayout.setLayoutParams(lp);
                }
            }
        });

    }

    public void clickCancel(View v) {
        try {
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the password on the UI thread and captures it as final for the background task. The
     * task posts the dialog show back to the UI thread, then builds and enqueues the login
     * request.
     */
    public void clickContinue(View v) {

        final String password = passwordField.getText().toString();

        //check login against the server
        //if no error, then we continue to enrollment
        //else, we show popup

        AsyncTask processTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {

                try {

                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.show();
                            }
                        });
                    } catch (Exception ex) {
                    }

                    ParentcheckinClient client = ClientProvider.getClient();
                    LoginRequest request = new LoginRequest();
                    request.username = email;
                    request.password = password;

                    // The login result arrives in onResponse or onFailure below. An exception
                    // while building or enqueueing the request is only printed.
                    client.authenticateV1LoginPost(request).enqueue(PasswordActivity.this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        };
        processTask.execute();

    }

    /**
     * Hides the dialog, then branches on the body. Any exception in the branches lands in the
     * catch and shows the login error dialog instead. Causes include a null body, a null
     * errorMessage, or a userId that is not numeric.
     */
    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        Intent intent;

        try{
            progressDialog.hide();
        }catch(Exception ex){

        }

        LoginResponse loginResponse = response.body();

        try {
            // Status "1" counts as a successful login; any other value takes the rejected path.
            if (loginResponse.status.equals("1")) {


                // Enrollment goes ahead only when the returned account name equals the
                // gallery id. Any other account gets the not-found dialog.
                if (UiHelper.galleryId.equals(loginResponse.accountName)) {
                    intent = new Intent(this, EnrollActivity.class);
                    // The enrollment extras come from UiHelper's user fields, not from this
                    // screen's input.
                    intent.putExtra("subjectId", Integer.parseInt(userId));
                    intent.putExtra("username", UiHelper.firstName + " " + UiHelper.lastName);
                    intent.putExtra("usertype", UiHelper.userType);
                    intent.putExtra("manualpage", true);
                    startActivity(intent);
                } else {

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert);
                    builder.setTitle("")
                            .setMessage("This user was not found at this location. Please see your locations supervisor.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // NEW_TASK with CLEAR_TASK starts PhotoTakeActivity in a fresh
                                    // task, dropping this screen and everything beneath it from
                                    // the back stack.
                                    Intent intent = new Intent(PasswordActivity.this, PhotoTakeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                }
                            }).create().show();


                }

            } else {

                String msg = "";

                // A blank errorMessage falls back to the fixed text. A null one throws here, and
                // the catch below applies the same fallback.
                if (!loginResponse.errorMessage.equals("")) {
                    msg = loginResponse.errorMessage;
                } else {
                    msg = "Username or Password Error Please Try Again";
                }


                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert);
                builder.setTitle("Error")
                        .setMessage(msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();

            }

        } catch (Exception ex) {

            String msg = "";

            // Each level is null-checked because this catch is reached exactly when the body or
            // its message was null. For example, errorMessage "Locked" shows "Locked", while null
            // or "" shows the fixed text.
            if (loginResponse != null && loginResponse.errorMessage != null && !loginResponse.errorMessage.equals("")) {
                msg = loginResponse.errorMessage;
            } else {
                msg = "Username or Password Error Please Try Again";
            }

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert);
            builder.setTitle("Error")
                    .setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();

        }

    }

    /**
     * Handles transport failures. A message containing "timeout" in any case gets a fixed retry
     * text, the dialog title is "Failed", and an exception while building the dialog is printed
     * instead of thrown.
     */
    @Override
    public void onFailure(Call<LoginResponse> call, final Throwable t) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.hide();
                try {

                    String msg = "";

                    if (t.getMessage() != null && t.getMessage().toLowerCase().contains("timeout")) {
                        msg = "Oops! Your request has timed out.  Please try again.";
                    } else {
                        msg = t.getMessage();
                    }
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(PasswordActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
                    builder.setTitle("Failed")
                            .setMessage(msg)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }
}
