/*
 * Sends a single staff check-in or check-out update built from the action and room id in the
 * starting Intent, showing only a loading state while it waits. onCreate builds the request and
 * enqueues it with this activity as the Retrofit callback. onResponse opens the thank-you screen
 * when the reply's status is "1". A failed call or any other reply shows an alert whose OK
 * restarts PhotoTakeActivity in a cleared task.
 */
package com.brivolin.checkin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.droidsdk.ParentcheckinClient;
import com.brivolin.droidsdk.model.CheckinStatusRequest;
import com.brivolin.droidsdk.model.StaffCheckinStatusResponse;
import com.brivolin.util.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignatureStaffActivity extends BaseActivity implements Callback<StaffCheckinStatusResponse> {
    /**
     * Both values come from the starting Intent's extras. getStringExtra returns null when an
     * extra is missing, and that null is sent as is.
     */
    private String action;
    private String roomId;
    LoadingDialog loadingDialog;

    public void clickCancel(View view)
    {
        try
        {
            finish();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This layout holds no form. The screen only shows the loading dialog until the reply
        // arrives.
        setContentView(R.layout.empty);

        action = getIntent().getStringExtra("action");
        roomId = getIntent().getStringExtra("room_id");

        // The dialog is hidden first, then shown inside its own try, so that an error while
        // showing it is only logged and the request is still sent.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.hide();
        try {
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ParentcheckinClient client = ClientProvider.getClient();

            CheckinStatusRequest request = new CheckinStatusRequest();
            request.customSubdomains = UiHelper.galleryId;
            request.locationId = UiHelper.locationId;
            request.roomId = roomId;
            request.actionTime = new SimpleDateFormat("HH:mm a").format(new Date());
            request.action = action;
            request.userId = UiHelper.currentUserId;
            // progType is fixed at "0", and childIds is an empty list, because a staff update
            // names no child.
            request.progType = "0";

            List<Integer> childIdList = new ArrayList<>();
            request.childIds = childIdList;

            request.timeZone = UiHelper.timeZone;
            // The current room is sent as "0" here, while roomId carries the room from the Intent.
            request.currentRoomId = "0";
            request.visitingRoomId = "0";
            request.signature = "";
            // This is the only request this screen sends, so there is no counting. Its single
            // callback decides what happens next.
            client.updateCheckinStatusStaffPost(request).enqueue(this);
        } catch (Exception e) {
            // OK finishes this activity, which returns to the screen below it rather than
            // restarting the task.
            new AlertDialog.Builder(this,R.style.Theme_AppCompat_Dialog_Alert).setTitle("Fail").setMessage("Update Failed.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            }).create().show();
        }
    }

    @Override
    public void onFailure(Call<StaffCheckinStatusResponse> call, Throwable t) {
        // The dialog is hidden before the alert is shown, and both steps are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
                try {
                    new AlertDialog.Builder(SignatureStaffActivity.this,R.style.Theme_AppCompat_Dialog_Alert).setTitle("Fail").setMessage("Update Failed").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(SignatureStaffActivity.this, PhotoTakeActivity.class);
                                    // NEW_TASK with CLEAR_TASK empties the current task, so
                                    // PhotoTakeActivity becomes its only screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }).create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onResponse(Call<StaffCheckinStatusResponse> call, Response<StaffCheckinStatusResponse> response) {
        // The body is null for non-2xx responses, so those replies fall into the failure branch.
        final StaffCheckinStatusResponse myResponse = response.body();
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // The dialog is hidden before either branch, because this single reply ends the
                // only request.
                loadingDialog.hide();
                if(myResponse != null && "1".equals(myResponse.status))
                {
                    // Opens the thank-you screen without clearing the task, so this activity stays
                    // below it.
                    Intent intent = new Intent(SignatureStaffActivity.this,ThankyouActivity.class);
                    startActivity(intent);
                }
                else
                {
                    try {
                        new AlertDialog.Builder(SignatureStaffActivity.this,R.style.Theme_AppCompat_Dialog_Alert)
                                .setTitle("Fail")
                                .setMessage("Update Failed")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        Intent intent = new Intent(SignatureStaffActivity.this, PhotoTakeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                }).create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
