/*
 * Checks a scanned QR code's time key with the check-in server and sends the user to the screen
 * that matches the reply. onCreate reads the "time_key" extra. An empty key goes straight back to
 * PhotoTakeActivity; otherwise a loading dialog is created and VerifyTask enqueues a Retrofit
 * request with this activity as its callback. onResponse or onFailure then hides the dialog and
 * either opens the staff or parent check-in screen or shows one of three alerts. Each alert's OK
 * button returns to PhotoTakeActivity with the back stack cleared.
 */
package com.brivolin.checkin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.droidsdk.ParentcheckinClient;
import com.brivolin.droidsdk.model.QrCodeRequest;
import com.brivolin.droidsdk.model.QrCodeResponse;
import com.brivolin.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinQrCodeActivity extends BaseActivity implements Callback<QrCodeResponse> {
    LoadingDialog progressIndicator;
    /**
     * Key from the launching intent; it is sent in the request and also shown in the generic error
     * alert.
     */
    String timeKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty);

        timeKey = getIntent().getStringExtra("time_key");
        // An empty key skips the server call entirely; the flags clear the task so Back cannot
        // return to this blank screen.
        if(timeKey.equals("")){
            Intent intent = new Intent(PinQrCodeActivity.this, PhotoTakeActivity.class);
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else{
            // Assigned before the task starts, so every callback path can call hide() on it
            // without it being null.
            progressIndicator = new LoadingDialog(this);
            new VerifyTask(this).execute();
        }
    }

    @Override
    public void onFailure(final Call<QrCodeResponse> call, final Throwable error) {
        // FailureAlert hides the indicator itself, since this path never reaches onResponse.
        runOnUiThread(new FailureAlert(this, error));
    }

    @Override
    public void onResponse(Call<QrCodeResponse> call, Response<QrCodeResponse> response) {
        QrCodeResponse qrCodeResponse = response.body();
        // Hidden before any branching, so every outcome, including an exception caught below,
        // dismisses the indicator.
        runOnUiThread(new HideIndicator(this));
        try {
            if ((qrCodeResponse != null)) {
                // Only status "1" is accepted; any other value, for example "0", shows the
                // expired-code alert. A null status or userType throws here and falls to the
                // catch, which shows ErrorAlert instead.
                if (qrCodeResponse.status.equals("1")) {
                    // Stored in static UiHelper fields for later screens, and set before userType
                    // is checked.
                    UiHelper.firstName = qrCodeResponse.firstName;
                    UiHelper.lastName = qrCodeResponse.lastName;
                    UiHelper.currentUserId = qrCodeResponse.userId;
                    UiHelper.notice = qrCodeResponse.notice;
                    // A userType other than "staff" or "parent" starts nothing and shows no alert,
                    // leaving this empty layout on screen.
                    if (qrCodeResponse.userType.equals("staff")) {
                        Intent intent = new Intent(this, StaffCheckActivity.class);
                        // Only the staff screen also receives the names as extras; the parent
                        // screen reads what UiHelper holds.
                        intent.putExtra("firstname", qrCodeResponse.firstName);
                        intent.putExtra("lastname", qrCodeResponse.lastName);
                        startActivity(intent);
                    } else if (qrCodeResponse.userType.equals("parent")) {
                        Intent intent = new Intent(this, CheckActivity.class);
                        startActivity(intent);
                    }
                }else{
                    runOnUiThread(new ExpiredCodeAlert(this));
                }
            } else {
                // handle errors
                runOnUiThread(new ErrorAlert(this));
            }
        } catch (Exception err) {
            // handle errors
            runOnUiThread(new ErrorAlert(this));
        }
    }

    /**
     * Builds the request from the activity's timeKey and UiHelper.galleryId. Because enqueue is
     * asynchronous, doInBackground returns at once and the result arrives later through onResponse
     * or onFailure.
     */
    static final class VerifyTask extends AsyncTask {
        final PinQrCodeActivity activity;

        VerifyTask(PinQrCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            ParentcheckinClient client = ClientProvider.getClient();
            QrCodeRequest req = new QrCodeRequest();
            req.timeKey = activity.timeKey;
            req.gallery = UiHelper.galleryId;
            client.verifyQrCodePost(req).enqueue(activity);

            return null;
        }
    }

    /**
     * Posted from onResponse so the dialog is hidden on the UI thread.
     */
    static final class HideIndicator implements Runnable {
        final PinQrCodeActivity activity;

        HideIndicator(PinQrCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            activity.progressIndicator.hide();
        }
    }

    /**
     * Shown when the server answers with a non-"1" status; any exception while building or showing
     * the dialog is swallowed without a trace.
     */
    static final class ExpiredCodeAlert implements Runnable {
        final PinQrCodeActivity activity;

        ExpiredCodeAlert(PinQrCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            try {
                new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                        .setTitle("Failed")
                        .setMessage("This QR code has expired. Please try again.")
                        .setPositiveButton("OK", new ExpiredCodeGoHome(this)).create().show();
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Reaches the activity through the alert runnable that created it; its action is the same as
     * ErrorGoHome and FailureGoHome.
     */
    static final class ExpiredCodeGoHome implements DialogInterface.OnClickListener {
        final ExpiredCodeAlert runnable;

        ExpiredCodeGoHome(ExpiredCodeAlert runnable) {
            this.runnable = runnable;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(runnable.activity, PhotoTakeActivity.class);
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            runnable.activity.startActivity(intent);
        }
    }

    /**
     * Covers a null body or an exception while reading the response; the message appends timeKey
     * so the failing key is visible.
     */
    static final class ErrorAlert implements Runnable {
        final PinQrCodeActivity activity;

        ErrorAlert(PinQrCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            try {
                new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                        .setTitle("Failed")
                        .setMessage("Something went wrong. Please try again. time_key:"+activity.timeKey)
                        .setPositiveButton("OK", new ErrorGoHome(this)).create().show();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Returns to photo capture with the task cleared.
     */
    static final class ErrorGoHome implements DialogInterface.OnClickListener {
        final ErrorAlert runnable;

        ErrorGoHome(ErrorAlert runnable) {
            this.runnable = runnable;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(runnable.activity, PhotoTakeActivity.class);
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            runnable.activity.startActivity(intent);
        }
    }

    /**
     * Carries the Retrofit throwable so its message can be shown to the user.
     */
    static final class FailureAlert implements Runnable {
        final PinQrCodeActivity activity;
        final Throwable error;

        FailureAlert(PinQrCodeActivity activity, Throwable error) {
            this.activity = activity;
            this.error = error;
        }

        @Override
        public final void run() {
            // Hides the indicator here because onFailure posts only this runnable.
            activity.progressIndicator.hide();
            String message = error.getMessage();
            // A null message becomes an empty string, so the contains check below cannot throw.
            // For example, "timeout" lowered still contains "timeout" and is replaced.
            String lowerCaseMessage = message == null ? "" : message.toLowerCase();
            // A message containing "timeout" in lower case, once lowered, is replaced; others, or
            // none, are shown as received.
            if (lowerCaseMessage.contains("timeout")) {
                message = "Oops! Your request has timed out.  Please try again.";
            }
            try {
                new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                        .setTitle("Failed1")
                        .setMessage(message)
                        .setPositiveButton("OK", new FailureGoHome(this)).create().show();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Same navigation as the other two listeners, reached through the FailureAlert's activity.
     */
    static final class FailureGoHome implements DialogInterface.OnClickListener {
        final FailureAlert runnable;

        FailureGoHome(FailureAlert runnable) {
            this.runnable = runnable;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(runnable.activity, PhotoTakeActivity.class);
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            runnable.activity.startActivity(intent);
        }
    }
}
