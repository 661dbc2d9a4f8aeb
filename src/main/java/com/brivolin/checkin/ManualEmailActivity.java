/*
 * Looks up a typed e-mail address in the station's gallery and, for an active user, stores that
 * user in UiHelper and opens PasswordActivity. clickContinue checks the field, shows the loading
 * dialog and enqueues the Retrofit call with this activity as the callback. onResponse or
 * onFailure then hides the dialog and either moves on or shows an alert.
 */
package com.brivolin.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.droidsdk.model.UserDetails;
import com.brivolin.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Check-in without recognition: the user types their e-mail, and a user of this location goes on
 * to PasswordActivity. It receives the look-up result as the Retrofit callback.
 */
public class ManualEmailActivity extends BaseActivity implements Callback<UserDetails> {

    private EditText emailField;
    LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manualemail);

        loadingDialog = new LoadingDialog(this);
        emailField = (EditText) findViewById(R.id.txtEmail);
    }

    public void clickCancel(View view) {
        finish();
    }

    public void clickSetting(View view) {
        startActivity(new Intent(this, CredentialActivity.class));
    }

    /**
     * Trims before checking, so a field of only spaces counts as empty and no request is sent.
     */
    public void clickContinue(View view) {
        String email = emailField.getText().toString().trim();
        if (email.isEmpty()) {
            showAlert("Input Error", "Please Write Email");
            return;
        }
        loadingDialog.show();
        // The gallery comes from UiHelper.galleryId, set at sign-in, and Retrofit delivers the
        // answer to onResponse or onFailure on the main thread.
        ClientProvider.getClient().getUserByEmailEmailGalleryGet(email, UiHelper.galleryId).enqueue(this);
    }

    @Override
    public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
        loadingDialog.hide();
        // body() is null when the server answers with a non-success HTTP code, and that case ends
        // in the not-found alert below.
        UserDetails user = response.body();
        if (user != null && "1".equals(user.status)) {
            // The user fields carry the user through password, enrollment and PIN setting.
            UiHelper.currentUserId = user.userId;
            UiHelper.firstName = user.firstName;
            UiHelper.lastName = user.lastName;
            UiHelper.notice = user.notice;
            UiHelper.userType = user.type;

            Intent intent = new Intent(this, PasswordActivity.class);
            // The e-mail is read from the field again and trimmed the same way as in
            // clickContinue.
            intent.putExtra("email", emailField.getText().toString().trim());
            intent.putExtra("userid", user.userId);
            startActivity(intent);
        } else {
            showAlert("Error", user == null ? "This user was not found at this location." : user.errorMessage);
        }
    }

    @Override
    public void onFailure(Call<UserDetails> call, Throwable t) {
        loadingDialog.hide();
        String errorMessage = t.getMessage();
        // The match ignores case, so "timeout" and "SocketTimeoutException" both hit it; a null
        // message skips the check and is passed on unchanged.
        if (errorMessage != null && errorMessage.toLowerCase().contains("timeout")) {
            errorMessage = "Oops! Your request has timed out.  Please try again.";
        }
        showAlert("Failed", errorMessage);
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create().show();
    }
}
