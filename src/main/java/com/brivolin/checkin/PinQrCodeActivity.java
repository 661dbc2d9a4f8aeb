package com.brivolin.checkin;

import android.content.Intent;
import android.os.Bundle;

import com.brivolin.droidsdk.model.QrCodeResponse;
import com.brivolin.util.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the intent's time key for verification, then opens a screen by user type; every error
 * dialog leads back to PhotoTakeActivity.
 */
public class PinQrCodeActivity extends BaseActivity implements Callback<QrCodeResponse> {
    LoadingDialog progressIndicator;
    String timeKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty);

        timeKey = getIntent().getStringExtra("time_key");
        // An empty time key skips the request and goes straight back to PhotoTakeActivity.
        if(timeKey.equals("")){
            Intent intent = new Intent(PinQrCodeActivity.this, PhotoTakeActivity.class);
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else{
            progressIndicator = new LoadingDialog(this);
            new PinQrCodeActivity$1(this).execute();
        }
    }

    @Override
    public void onFailure(final Call<QrCodeResponse> call, final Throwable error) {
        runOnUiThread(new PinQrCodeActivity$5(this, error));
    }

    @Override
    public void onResponse(Call<QrCodeResponse> call, Response<QrCodeResponse> response) {
        QrCodeResponse qrCodeResponse = response.body();
        // Queued before any dialog below, so the loading indicator is hidden first on every path.
        runOnUiThread(new PinQrCodeActivity$2(this));
        // A missing status or userType throws here and falls through to the generic error dialog.
        try {
            if ((qrCodeResponse != null)) {
                // Only status "1" counts as verified; any other status gets the expired-code
                // dialog.
                if (qrCodeResponse.status.equals("1")) {
                    UiHelper.firstName = qrCodeResponse.firstName;
                    UiHelper.lastName = qrCodeResponse.lastName;
                    UiHelper.currentUserId = qrCodeResponse.userId;
                    UiHelper.notice = qrCodeResponse.notice;
                    // A userType other than staff or parent keeps the stored values but opens
                    // nothing.
                    if (qrCodeResponse.userType.equals("staff")) {
                        Intent intent = new Intent(this, StaffCheckActivity.class);
                        intent.putExtra("firstname", qrCodeResponse.firstName);
                        intent.putExtra("lastname", qrCodeResponse.lastName);
                        startActivity(intent);
                    } else if (qrCodeResponse.userType.equals("parent")) {
                        Intent intent = new Intent(this, CheckActivity.class);
                        startActivity(intent);
                    }
                }else{
                    runOnUiThread(new PinQrCodeActivity$3(this));
                }
            } else {
                // handle errors
                runOnUiThread(new PinQrCodeActivity$4(this));
            }
        } catch (Exception err) {
            // handle errors
            runOnUiThread(new PinQrCodeActivity$4(this));
        }
    }
}
