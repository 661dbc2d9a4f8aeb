/*
 * Collects a parent's signature, or skips it when signatures are turned off, and posts one
 * check-in or check-out update for each active child record in UiHelper.checkinRecords. onCreate
 * sizes the screen, then either waits for the Finalize tap or sends the batch at once. Both paths
 * enqueue the requests with this activity as the Retrofit callback. The fields totalCount and
 * completedCount are shared by the two senders and by onResponse and onFailure, which use them to
 * decide when the loading dialog closes. The app moves to the thank-you screen only from
 * onResponse, when the call that brings the finished count up to totalCount reports status "1".
 */
package com.brivolin.checkin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.a.a_2;
import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.droidsdk.ParentcheckinClient;
import com.brivolin.droidsdk.model.CheckinStatusRequest;
import com.brivolin.droidsdk.model.CheckinStatusResponse;
import com.brivolin.droidsdk.model.ChildStatus;
import com.brivolin.util.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignatureActivity extends BaseActivity implements Callback<CheckinStatusResponse> {
    SignatureView signatureView;
    LinearLayout signatureContainer;
    Button finalizeButton;
    /**
     * Made on the first Finalize tap at the container's size at that moment, then reused on later
     * taps, so a retry draws over the same pixels. RGB_565 keeps no alpha channel and uses two
     * bytes per pixel.
     */
    Bitmap signatureBitmap;

    /**
     * completedCount is reset to 0 before each batch and goes up once per callback, whether it
     * succeeds or fails. totalCount is the number of calls the batch sends.
     */
    int totalCount, completedCount;
    /**
     * Shown while a batch is in flight. It is hidden by the catch blocks below or by the callback
     * that finishes the batch.
     */
    LoadingDialog loadingDialog;

    private TextView usernameText;
    private Button goBackButton, clearButton;
    private RelativeLayout mainLayout,emptyLayout;
    /**
     * Takes a View so it can serve as a click handler. It only finishes this activity and sends
     * nothing.
     */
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
        // Must run before every findViewById below, because until then those lookups find no
        // views.
        setContentView(R.layout.sign);

        emptyLayout = (RelativeLayout)findViewById(R.id.rlEmptyView);
        mainLayout = (RelativeLayout)findViewById(R.id.rlMainView);

        // Built and hidden here so that it exists before either path calls show on it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.hide();

        signatureContainer = (LinearLayout) findViewById(R.id.llSignatureContainer);
        finalizeButton = (Button) findViewById(R.id.btnFinalize);
        goBackButton = (Button)findViewById(R.id.btnGoback);
        clearButton = (Button)findViewById(R.id.btnClear);

        // Fills the container with match-parent sizes, so the container's draw on Finalize
        // captures the whole pad together with its white background.
        signatureView = new SignatureView(this,this);
        signatureView.setBackgroundColor(Color.WHITE);
        signatureContainer.addView(signatureView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        usernameText = (TextView)findViewById(R.id.txtUsername);
        // The name is built from static UiHelper fields, with a single space between the two
        // parts.
        usernameText.setText(UiHelper.firstName + " " + UiHelper.lastName);


        // Finalize starts disabled. The Clear button and the OK button of both failure alerts set
        // it back to disabled.
        finalizeButton.setEnabled(false);

        clearButton.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View view)
            {
                Log.v("log_tag", "Panel Cleared");
                signatureView.clearSignature();
                finalizeButton.setEnabled(false);
            }
        });


        finalizeButton.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View view)
            {
                Log.v("log_tag", "Panel Saved");
                signatureContainer.setDrawingCacheEnabled(true);
                Log.v("log_tag", "Width: " + signatureContainer.getWidth());
                Log.v("log_tag", "Height: " + signatureContainer.getHeight());
                if(signatureBitmap == null)
                {
                    signatureBitmap = Bitmap.createBitmap(signatureContainer.getWidth(), signatureContainer.getHeight(), Bitmap.Config.RGB_565);
                }
                // The loading dialog is shown before the try so that both catch blocks can hide it
                // again.
                Canvas canvas = new Canvas(signatureBitmap);
                loadingDialog.show();
                try {
                    // Renders the container, including its padding and the signature view, into
                    // the reused bitmap.
                    signatureContainer.draw(canvas);
                    // encode a scaled copy and replace '/' and line breaks for the request
                    String signature = SignatureView.encodeBitmap(Bitmap.createScaledBitmap(signatureBitmap, 200, 100, false))
                            .replaceAll("/", "%2F")
                            .replaceAll("\n", "%2E");
                    // If this call or any later step in the try throws, control jumps to one of
                    // the catch blocks. Requests already enqueued by then stay queued.
                    ParentcheckinClient client = ClientProvider.getClient();
                    // Formatted once, so every request in this batch carries the same actionTime.
                    // For example, at 2:05 in the afternoon "HH:mm a" gives "14:05 PM" in an
                    // English locale.
                    String checkintime = new SimpleDateFormat("HH:mm a").format(new Date());
                    // totalCount starts at the full list size and the loop takes one off for each
                    // inactive record. For example, 4 records with 1 inactive leave totalCount at
                    // 3, which matches the 3 calls sent.
                    completedCount = 0;
                    totalCount = UiHelper.checkinRecords.size();
                    // This loop sends every active record, as the auto-submit path does, and each
                    // one carries the same encoded signature.
                    for(int i=0;i<UiHelper.checkinRecords.size();i++)
                    {
                        ChildStatus status = UiHelper.checkinRecords.get(i);
                        // Only the exact string "1" counts as active. If activeChild is null,
                        // equals throws and the general catch shows the error.
                        if(!status.activeChild.equals("1"))
                        {
                            totalCount --;
                            continue;
                        }
                        CheckinStatusRequest request = new CheckinStatusRequest();
                        request.customSubdomains = UiHelper.galleryId;
                        request.locationId = UiHelper.locationId;
                        request.roomId = status.roomId;
                        request.actionTime = checkintime;
                        // A checkinStatus of "1" sends "checkin". Any other value, including an
                        // empty one, sends "checkout".
                        request.action = status.checkinStatus.equals("1")?"checkin":"checkout";
                        request.userId = UiHelper.currentUserId;
                        request.progType = status.progType;

                        List<Integer> childIdList = new ArrayList<>();
                        // parseInt throws NumberFormatException when childId is not a number. The
                        // general catch then shows the error, but the calls for the records before
                        // this one have already been enqueued.
                        childIdList.add(Integer.parseInt(status.childId));
                        request.childIds = childIdList;

                        request.timeZone = UiHelper.timeZone;
                        request.currentRoomId = status.roomId;
                        // The visited room is sent as "0", and the current room is the record's
                        // own roomId.
                        request.visitingRoomId = "0";
                        request.signature = signature;

                        // Each call runs asynchronously, and its result reaches onResponse or
                        // onFailure on this activity. Those callbacks count the results against
                        // totalCount.
                        client.updateCheckinStatusPost(request).enqueue(SignatureActivity.this);
                    }
                } catch (a_2 e) {
                    loadingDialog.hide();
                    new AlertDialog.Builder(SignatureActivity.this,R.style.Theme_AppCompat_Dialog_Alert).setTitle("Fail").setMessage(e.toString()).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(SignatureActivity.this,PhotoTakeActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes every activity in the
                            // current task, so Back cannot return to this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }).create().show();
                } catch (Exception e) {
                    loadingDialog.hide();
                    new AlertDialog.Builder(SignatureActivity.this,R.style.Theme_AppCompat_Dialog_Alert).setTitle("Fail").setMessage(e.toString()).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(SignatureActivity.this,PhotoTakeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }).create().show();
                }
            }
        });

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageHeader).getLayoutParams();
        // The header height is scaled from a base value of 73 through UiHelper. The logo and
        // separator below are sized from it.
        params.height = UiHelper.scaleHeight(this,73);
        findViewById(R.id.layoutPageHeader).setLayoutParams(params);

        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams)findViewById(R.id.llLogo).getLayoutParams();
        // The logo width is set equal to the header height, which gives the logo a square slot.
        logoParams.width = params.height;
        findViewById(R.id.llLogo).setLayoutParams(logoParams);

        params = (RelativeLayout.LayoutParams)findViewById(R.id.rlLogoSeparator).getLayoutParams();
        params.width = UiHelper.scaleHeight(this,3);
        findViewById(R.id.rlLogoSeparator).setLayoutParams(params);
        UiHelper.applyFontStyle(this,(TextView)findViewById(R.id.txtHeader),20,"Roboto-Light.ttf",2);


        params = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageBottom).getLayoutParams();
        params.height = UiHelper.scaleHeight(this,83);
        findViewById(R.id.layoutPageBottom).setLayoutParams(params);

        params = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageCenter).getLayoutParams();
        // The top and bottom margins around the center area are both scaled from the same base
        // value of 3.
        params.topMargin = UiHelper.scaleHeight(this,3);
        params.bottomMargin = UiHelper.scaleHeight(this,3);
        findViewById(R.id.layoutPageCenter).setLayoutParams(params);
        int horizontalPadding = UiHelper.scaleWidth(this,20,1);
        findViewById(R.id.layoutPageCenter).setPadding(horizontalPadding,0,horizontalPadding,0);

        UiHelper.applyFontStyle(this,(TextView)findViewById(R.id.txtDescription),19, "Roboto-Light.ttf",1);
        UiHelper.applyFontStyle(this,(TextView)findViewById(R.id.txtUsername),19, "Roboto-Light.ttf",1);


        FrameLayout.LayoutParams vParams = (FrameLayout.LayoutParams)findViewById(R.id.llSignatureContainer).getLayoutParams();
        // The signature container's height is scaled from a base of 150 by width. That height,
        // plus the padding, is the height of the bitmap that Finalize captures.
        vParams.height = UiHelper.scaleWidth(this,150,1);
        findViewById(R.id.llSignatureContainer).setLayoutParams(vParams);
        int padding = UiHelper.scaleWidth(this,3,1);
        findViewById(R.id.llSignatureContainer).setPadding(padding,padding,padding,padding);

        FrameLayout.LayoutParams goBackParams = (FrameLayout.LayoutParams)goBackButton.getLayoutParams();
        // The Go Back button's scaled size is the reference. Clear and Finalize copy this width
        // and height below so that all three buttons match.
        goBackParams.width = UiHelper.scaleWidth(this,151,1);
        goBackParams.height = UiHelper.scaleWidth(this,59,1);
        goBackButton.setLayoutParams(goBackParams);
        UiHelper.applyFontStyle(this,goBackButton,14, "Roboto-Medium.ttf",2);
        UiHelper.applyColoredBox(this,goBackButton,getColor(R.color.colorGray1));

        FrameLayout.LayoutParams clearParams = (FrameLayout.LayoutParams)clearButton.getLayoutParams();
        // Copies the Go Back size rather than scaling it again.
        clearParams.width = goBackParams.width;
        clearParams.height = goBackParams.height;
        clearButton.setLayoutParams(clearParams);
        UiHelper.applyFontStyle(this,clearButton,14, "Roboto-Medium.ttf",2);
        UiHelper.applyColoredBox(this,clearButton,getColor(R.color.colorRed));

        FrameLayout.LayoutParams finalizeParams = (FrameLayout.LayoutParams)finalizeButton.getLayoutParams();
        // Same copy again, so Finalize lines up with the other two buttons.
        finalizeParams.width = goBackParams.width;
        finalizeParams.height = goBackParams.height;
        finalizeButton.setLayoutParams(finalizeParams);
        UiHelper.applyFontStyle(this,finalizeButton,14, "Roboto-Medium.ttf",2);
        UiHelper.applyColoredBox(this,finalizeButton,getColor(R.color.colorGreen));

        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)findViewById(R.id.slClear).getLayoutParams();
        lParams.leftMargin = UiHelper.scaleWidth(this,18,1);
        lParams.rightMargin = lParams.leftMargin;
        findViewById(R.id.slClear).setLayoutParams(lParams);
        LinearLayout.LayoutParams signatureParams = (LinearLayout.LayoutParams)findViewById(R.id.slSignature).getLayoutParams();
        signatureParams.topMargin = UiHelper.scaleWidth(this,12,1);
        signatureParams.bottomMargin = lParams.topMargin;
        findViewById(R.id.slSignature).setLayoutParams(signatureParams);

        // With signatureEnabled set, the form is shown for a signature. Otherwise the main view stays
        // hidden and updates are sent at once for active children with an empty signature.
        if(UiHelper.signatureEnabled)
        {
            emptyLayout.setVisibility(View.INVISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.INVISIBLE);

            // The dialog is shown before the try so that the catch blocks can hide it.
            loadingDialog.show();
            try {
                ParentcheckinClient client = ClientProvider.getClient();
                // Here totalCount is not reset; it is counted upward from the field's initial 0
                // for this new activity. For example, 3 records of which 2 are active give
                // totalCount 2.
                completedCount = 0;
                for(int i=0;i<UiHelper.checkinRecords.size();i++)
                {
                    ChildStatus status = UiHelper.checkinRecords.get(i);
                    if(status.activeChild.equals("1"))
                        totalCount ++;
                }
                for(int i=0;i<UiHelper.checkinRecords.size();i++)
                {
                    ChildStatus status = UiHelper.checkinRecords.get(i);
                    if(!status.activeChild.equals("1"))
                        continue;
                    CheckinStatusRequest request = new CheckinStatusRequest();
                    request.customSubdomains = UiHelper.galleryId;
                    request.locationId = UiHelper.locationId;
                    request.roomId = status.roomId;
                    // The time is formatted inside the loop for each request, so two requests can
                    // differ if a minute boundary passes while the loop runs.
                    request.actionTime = new SimpleDateFormat("HH:mm a").format(new Date());
                    request.action = status.checkinStatus.equals("1")?"checkin":"checkout";
                    request.userId = UiHelper.currentUserId;
                    request.progType = status.progType;

                    List<Integer> childIdList = new ArrayList<>();
                    childIdList.add(Integer.parseInt(status.childId));
                    request.childIds = childIdList;

                    request.timeZone = UiHelper.timeZone;
                    request.currentRoomId = status.roomId;
                    request.visitingRoomId = "0";
                    // No signature is captured on this path, so an empty string is sent.
                    request.signature = "";

                    // Enqueued with this activity as the callback, the same as on the Finalize
                    // path.
                    client.updateCheckinStatusPost(request).enqueue(this);
                }
            } catch (a_2 e) {
                loadingDialog.hide();
                new AlertDialog.Builder(this,R.style.Theme_AppCompat_Dialog_Alert).setTitle("Fail").setMessage(e.toString()).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(SignatureActivity.this,PhotoTakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }).create().show();
            } catch (Exception e) {
                loadingDialog.hide();
                new AlertDialog.Builder(this,R.style.Theme_AppCompat_Dialog_Alert).setTitle("Fail").setMessage(e.toString()).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(SignatureActivity.this,PhotoTakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }).create().show();
            }
        }
    }

    /**
     * Counts a failed call the same way as a reply, so that the batch can still finish. The
     * loading dialog closes only when this call is the last one.
     */
    @Override
    public void onFailure(Call<CheckinStatusResponse> call, Throwable t) {
        completedCount ++;
        if(completedCount >= totalCount)
            loadingDialog.hide();
        try {
            // Each failure opens its own alert, so several failures in one batch leave several
            // alerts stacked. OK wipes the pad and disables Finalize, so the user must sign again.
            // Nothing here navigates away from the screen.
            new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert).setTitle("Fail").setMessage("Update Fail").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    signatureView.clearSignature();
                    finalizeButton.setEnabled(false);
                }
            }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    @Override
    public void onResponse(Call<CheckinStatusResponse> call, Response<CheckinStatusResponse> response) {
        // Retrofit returns a null body for non-2xx responses, and that case takes the failure
        // branch below.
        final CheckinStatusResponse myResponse = response.body();
        // The count goes up before the UI work is posted, so the check inside the runnable reads
        // the updated count.
        completedCount ++;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the call that brings completedCount up to totalCount can navigate, and it
                // does so only if that reply has status "1". For example, with totalCount 3,
                // replies of success, failure, success give counts 1, 2, 3, so the third reply
                // opens ThankyouActivity after the failure alert has been shown.
                if(myResponse != null && "1".equals(myResponse.status)){
                    if(completedCount >= totalCount)
                    {
                        loadingDialog.hide();
                        Intent intent = new Intent(SignatureActivity.this,ThankyouActivity.class);
                        startActivity(intent);
                    }
                }
                else {
                    // A refused update counts toward the batch as a failed call does.
                    if(completedCount >= totalCount)
                        loadingDialog.hide();
                    try {
                        new AlertDialog.Builder(SignatureActivity.this,R.style.Theme_AppCompat_Dialog_Alert)
                                .setTitle("Fail")
                                .setMessage("Update Fail")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        signatureView.clearSignature();
                                        finalizeButton.setEnabled(false);
                                    }
                                })
                                .create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
