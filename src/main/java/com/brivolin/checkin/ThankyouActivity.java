/*
 * Confirmation screen shown after a check-in. It displays the stored notice, or "Success" when
 * there is none, and sizes its layout from UiHelper scaling. On creation it requests the face
 * gallery; checkCallback counts entries for the current user and enrolls the captured face when
 * there are too few, and the result of that enrollment is ignored. Back is disabled. Done clears
 * the task and starts either the photo screen or the manual email screen, depending on the
 * UiHelper flags. All the data it uses comes from UiHelper's static fields.
 */
package com.brivolin.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.recognition.RecognitionCallback;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThankyouActivity extends BaseActivity {

    /**
     * Counts the gallery's subject ids equal to currentUserId and enrolls capturedFace under that id
     * only while fewer than 9 match. Repeated successful runs therefore stop adding once 9 exist.
     */
    RecognitionCallback checkCallback = new RecognitionCallback() {
        @Override
        public void onSuccess(String strResult) {
            try {
                JSONObject faceGallery = new JSONObject(strResult);

                String status = faceGallery.getString("status").toLowerCase();

                if (status.equals("complete")) {
                    // A missing subject_ids key throws here. The outer catch swallows it and
                    // nothing is enrolled.
                    JSONArray subjectIds = faceGallery.getJSONArray("subject_ids");

                    // Count the subject_ids equal to currentUserId.
                    int matchCount = 0;
                    for (int i = 0; i < subjectIds.length(); i++) {
                        String subjectId = subjectIds.getString(i);
                        // A null currentUserId matches nothing, so matchCount stays 0 and the
                        // enroll call is still made.
                        if (subjectId.equals(UiHelper.currentUserId)) {
                            matchCount++;
                        }
                    }

                    // For example, with subject_ids ["7", "7", "3"] and currentUserId "7",
                    // matchCount is 2, so enrollment runs. At 9 or more matches it is skipped.
                    if (matchCount < 9) {
                        // Enroll while fewer than 9 matches exist.
                        try {
                            // The enroll result goes to fallbackCallback, and every exception
                            // thrown while starting the call is only printed, so a failed
                            // enrollment never reaches the user.
                            UiHelper.apiClient.enroll(UiHelper.capturedFace, UiHelper.currentUserId, UiHelper.galleryId, "FULL","false", "0.25", fallbackCallback);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            } catch (Exception ex) {
            }
        }

        // A gallery error is ignored: nothing is enrolled, and the screen behaves the same.
        @Override
        public void onError(String strResult) {

        }
    };

    /**
     * Both outcomes are ignored, so this callback only satisfies the enroll call's signature.
     */
    RecognitionCallback fallbackCallback = new RecognitionCallback() {
        @Override
        public void onSuccess(String strResult) {

        }

        @Override
        public void onError(String strResult) {

        }
    };

    /**
     * Back is consumed without calling super, so the only way off this screen is the Done button.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thankyou);

        TextView noticeMessage = (TextView) findViewById(R.id.txtNotice);
        // notice is shown when it is neither null nor empty. Otherwise the notice reads
        // "Success".
        if (UiHelper.notice != null && !UiHelper.notice.equals("")) {
            noticeMessage.setText(UiHelper.notice);
        } else {
            noticeMessage.setText("Success");
        }

        //Header layout size
        RelativeLayout.LayoutParams lp_pageheader = (RelativeLayout.LayoutParams) findViewById(R.id.layoutPageHeader).getLayoutParams();
        lp_pageheader.height = UiHelper.scaleHeight(this, 73);
        findViewById(R.id.layoutPageHeader).setLayoutParams(lp_pageheader);
        RelativeLayout.LayoutParams lp_LogoArea = (RelativeLayout.LayoutParams) findViewById(R.id.llLogo).getLayoutParams();
        lp_LogoArea.width = lp_pageheader.height;
        findViewById(R.id.llLogo).setLayoutParams(lp_LogoArea);
        RelativeLayout.LayoutParams lp_sep = (RelativeLayout.LayoutParams) findViewById(R.id.rlLogoSeparator).getLayoutParams();
        lp_sep.width = UiHelper.scaleHeight(this, 3);
        findViewById(R.id.rlLogoSeparator).setLayoutParams(lp_sep);
        UiHelper.applyFontStyle(ThankyouActivity.this, (TextView) findViewById(R.id.txtHeader), 20, "Roboto-Light.ttf", 2);

        //Footer layout size
        RelativeLayout.LayoutParams lp_pagebottom = (RelativeLayout.LayoutParams) findViewById(R.id.layoutPageBottom).getLayoutParams();
        lp_pagebottom.height = UiHelper.scaleHeight(this, 83);
        findViewById(R.id.layoutPageBottom).setLayoutParams(lp_pagebottom);

        //Content area layout size
        RelativeLayout.LayoutParams lp_pagecenter = (RelativeLayout.LayoutParams) findViewById(R.id.layoutPageCenter).getLayoutParams();
        lp_pagecenter.topMargin = UiHelper.scaleHeight(this, 3);
        lp_pagecenter.bottomMargin = UiHelper.scaleHeight(this, 3);
        findViewById(R.id.layoutPageCenter).setLayoutParams(lp_pagecenter);
        // The same width-scaled value pads all four sides of the content area.
        int layoutPage_padding = UiHelper.scaleWidth(this, 20, 1);
        findViewById(R.id.layoutPageCenter).setPadding(layoutPage_padding , layoutPage_padding , layoutPage_padding, layoutPage_padding);

        // Button Variables
        FrameLayout.LayoutParams lp_btnDone = (FrameLayout.LayoutParams) findViewById(R.id.btnDone).getLayoutParams();
        lp_btnDone.width = UiHelper.scaleWidth(this, 151, 1);
        // Both dimensions come from scaleWidth with mode 1. StaffMembersActivity's cancel button,
        // by contrast, derives its height from its width by ratio.
        lp_btnDone.height = UiHelper.scaleWidth(this, 59, 1);
        findViewById(R.id.btnDone).setLayoutParams(lp_btnDone);

        // Normal buttons
        UiHelper.applyFontStyle(ThankyouActivity.this, (Button)findViewById(R.id.btnDone), 14, "Roboto-Medium.ttf", 2);
        UiHelper.applyColoredBox(this, (Button)findViewById(R.id.btnDone), this.getColor(R.color.colorGreen));

        // Icons
        LinearLayout.LayoutParams lp_thankyouIcon = (LinearLayout.LayoutParams) findViewById(R.id.imgThankyou).getLayoutParams();
        lp_thankyouIcon.width = UiHelper.scaleWidth(this, 90, 1);
        lp_thankyouIcon.height = lp_thankyouIcon.width;
        lp_thankyouIcon.topMargin = UiHelper.scaleHeight(this, 40);
        findViewById(R.id.imgThankyou).setLayoutParams(lp_thankyouIcon);

        LinearLayout.LayoutParams lp_noticeIcon = (LinearLayout.LayoutParams) findViewById(R.id.imgNotice).getLayoutParams();
        // The notice icon copies the thank-you icon's square size. Only its top margin differs, 60
        // instead of 40.
        lp_noticeIcon.width = lp_thankyouIcon.width;
        lp_noticeIcon.height = lp_noticeIcon.width;
        lp_noticeIcon.topMargin = UiHelper.scaleHeight(this, 60);
        findViewById(R.id.imgNotice).setLayoutParams(lp_noticeIcon);

        UiHelper.applyFontStyle(ThankyouActivity.this, (TextView) findViewById(R.id.txtThankyou), 19, "Roboto-Bold.ttf",0);
        UiHelper.applyFontStyle(ThankyouActivity.this, (TextView) findViewById(R.id.txtThankyouDesc), 14, "Roboto-Light.ttf",0);
        UiHelper.applyFontStyle(ThankyouActivity.this, (TextView) findViewById(R.id.txtNoticeTitle), 14, "Roboto-Bold.ttf",0);
        UiHelper.applyFontStyle(ThankyouActivity.this, (TextView) findViewById(R.id.txtNotice), 14, "Roboto-Light.ttf",0);

        // The gallery check hands its answer to checkCallback, which adds this face to the gallery.
        try {
            // onCreate runs again whenever the activity is recreated, and each run starts another
            // gallery check and possibly another enrollment. Exceptions while starting the request
            // are only printed.
            UiHelper.apiClient.viewGallery(UiHelper.galleryId, checkCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Either flag selects PhotoTakeActivity; only when both are off does ManualEmailActivity open.
     */
    public void clickDone(View view) {
        Intent navTo;
        if (UiHelper.facialRecognitionEnabled || UiHelper.qrCodeEnabled) {
            navTo = new Intent(ThankyouActivity.this, PhotoTakeActivity.class);
        } else {
            navTo = new Intent(ThankyouActivity.this, ManualEmailActivity.class);
        }

        // CLEAR_TASK together with NEW_TASK drops the whole back stack, this screen included, so
        // the chosen screen becomes the task's new root.
        navTo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(navTo);
    }
}
