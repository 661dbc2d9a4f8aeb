/*
 * Runs a six-page first-run walkthrough, moved through with back and next buttons, left and right
 * swipes and a row of page dots; if the "welcome" preference is already set and the caller is not
 * "admin", it instead forwards to the photo or manual e-mail screen and finishes. onCreate looks
 * up the views and asks for the camera permission. applyLayoutSizes then sizes every view, either
 * at once or from onRequestPermissionsResult when the camera answer arrives. showPage alone
 * switches the visible page, header, dots and buttons for the index kept in currentPage. A camera
 * preview lives in cameraLayout, released in onPause and rebuilt in onResume when it holds no
 * camera, and the light sensor feeds onSensorChanged between onResume and onPause.
 */
package com.brivolin.checkin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.brivolin.util.CameraPreview;
import com.brivolin.util.ScaleMode;

/**
 * Registered as its own light-sensor listener in onResume and unregistered in onPause, so sensor
 * callbacks arrive only while the activity is in the foreground.
 */
public class WelcomeActivity extends BaseActivity implements SensorEventListener {
    private TextView headerText;

    private RelativeLayout page1Layout;
    private LinearLayout page2Layout;
    private RelativeLayout page3Layout;
    private LinearLayout page4Layout;
    private LinearLayout page5Layout;
    private LinearLayout page6Layout;

    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;
    private ImageView dot5;
    private ImageView dot6;

    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView finishButton;

    /**
     * Zero-based index of the page on screen, kept between 0 and 5 by the back and next handlers;
     * page index n lights dot n+1.
     */
    int currentPage;

    /**
     * Stays null when the camera permission is missing, which is why every use of it is
     * null-checked.
     */
    private CameraPreview cameraView;
    private RelativeLayout cameraLayout;

    private TextView lightLevelText;
    private SensorManager sensorManager;
    private Sensor lightSensor;
    /**
     * Last raw reading from the light sensor; only its truncated integer is ever shown.
     */
    private float lightLevel;

    /**
     * Starts as an empty string so the "admin" comparison in onCreate can run on a launch that has
     * no "from" extra.
     */
    String origin = "";

    /**
     * Overrides the XML sizes with values scaled from design numbers through UiHelper. It needs
     * every view field set by onCreate and, for the preview, cameraView already built, which is
     * why it runs only after the camera permission is known. Calling it a second time would add
     * the preview to cameraLayout again.
     */
    private void applyLayoutSizes() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageHeader).getLayoutParams();
        // Header and footer heights, and the thin white strips beside them, are all derived from
        // width scaling, so they keep their proportions across screen sizes.
        layoutParams.height = UiHelper.scaleWidth(this, 73, 1);
        findViewById(R.id.layoutPageHeader).setLayoutParams(layoutParams);

        UiHelper.applyFontStyle(this, headerText, 20, "Roboto-Light.ttf", 2);

        // Footer. back, dots, next
        layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageBottom).getLayoutParams();
        layoutParams.height = UiHelper.scaleWidth(this, 83, 1);
        findViewById(R.id.layoutPageBottom).setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.rlHeaderWhiteSpace).getLayoutParams();
        layoutParams.height = UiHelper.scaleWidth(this, 3, 1);
        findViewById(R.id.rlHeaderWhiteSpace).setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.rlBottomWhiteSpace).getLayoutParams();
        layoutParams.height = UiHelper.scaleWidth(this, 3, 1);
        findViewById(R.id.rlBottomWhiteSpace).setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams prevParams = (RelativeLayout.LayoutParams)findViewById(R.id.imgPrev).getLayoutParams();
        prevParams.height = UiHelper.scaleHeight(this, 35f);
        // Keeps the back image at its 150:69 aspect ratio; if the scaled height comes out at 35
        // pixels, 35 * 150 = 5250 and 5250 / 69 ≈ 76.1, so the width is 76.
        prevParams.width = (int)(prevParams.height * 150 / 69.0f);
        findViewById(R.id.imgPrev).setLayoutParams(prevParams);

        layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.imgNext).getLayoutParams();
        // Next and finish take the back button's height so that all three footer buttons line up;
        // only their width ratios differ.
        layoutParams.height = prevParams.height;
        layoutParams.width = (int)(layoutParams.height * 153 / 69.0f);
        findViewById(R.id.imgNext).setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.imgFinish).getLayoutParams();
        layoutParams.height = prevParams.height;
        // With a 35-pixel height, 35 * 163 / 69 ≈ 82.7, so the finish image is 82 pixels wide
        // against next's 77 (35 * 153 / 69 ≈ 77.6).
        layoutParams.width = (int)(layoutParams.height * 163 / 69.0f);
        findViewById(R.id.imgFinish).setLayoutParams(layoutParams);

        // Layout Page1
        layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.txtWelcome1).getLayoutParams();
        layoutParams.bottomMargin = UiHelper.scaleWidth(this, 40, 1);
        findViewById(R.id.txtWelcome1).setLayoutParams(layoutParams);

        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtWelcome), 28, "Roboto-Bold.ttf", 0);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtWelcome1), 14, "Roboto-Light.ttf", 0);

        layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.imgWelcomePic).getLayoutParams();
        layoutParams.topMargin = UiHelper.scaleWidth(this, 76, 1);
        layoutParams.bottomMargin = UiHelper.scaleWidth(this, 42, 1);
        findViewById(R.id.imgWelcomePic).setLayoutParams(layoutParams);

        // Equal left and right padding keeps the welcome text centred inside its container.
        int sidePadding = UiHelper.scaleWidth(this, 20, 2);
        findViewById(R.id.txtWelcome1).setPadding(sidePadding, 0, sidePadding, 0);


        // Layout Page2
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txt2Title1), 17, "Roboto-Bold.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txt2Desc1), 14, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txt2Title2), 17, "Roboto-Bold.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txt2Desc2), 14, "Roboto-Light.ttf", 2);

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)findViewById(R.id.txt2Title2).getLayoutParams();
        linearParams.topMargin = UiHelper.scaleWidth(this, 28, 1);
        findViewById(R.id.txt2Title2).setLayoutParams(linearParams);

        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtGoodlighting), 14, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtBadlighting), 14, "Roboto-Light.ttf", 2);

        // Setting  page2 camera dialog text
        linearParams = (LinearLayout.LayoutParams)findViewById(R.id.txt2Title1).getLayoutParams();
        linearParams.topMargin = UiHelper.scaleHeight(this, 27);
        findViewById(R.id.txt2Title1).setLayoutParams(linearParams);

        String tapHereText = getString(R.string.tap_here);
        String fullDesc = getString(R.string.welcome_camera_desc1);
        SpannableString str = new SpannableString(fullDesc);

        // The description string must contain the tap-here string. Otherwise indexOf gives -1 and
        // setSpan rejects the negative start, so the two resources have to be kept in step in
        // every language.
        int start = fullDesc.indexOf(tapHereText);
        int end = start + tapHereText.length();
        // Only the tap-here words respond to touch, and they open CameraModeActivity on top of the
        // walkthrough.
        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WelcomeActivity.this, CameraModeActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Overriding without calling super removes the link underline and leaves the text
                // colour to the separate span below.
                textPaint.setUnderlineText(false);
            };
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans cover the same start-to-end range. The LinkMovementMethod set on the view
        // afterwards is what routes taps to the ClickableSpan; without it the words would be
        // styled but inert.
        str.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView)findViewById(R.id.txt2Desc1)).setText(str, TextView.BufferType.SPANNABLE);
        ((TextView)findViewById(R.id.txt2Desc1)).setMovementMethod(LinkMovementMethod.getInstance());


        // set page3 widgets
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtTopTitle), 16, "Roboto-Light.ttf", 1);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtLightBoxLevel), 23, "Roboto-Light.ttf", 2);
        // This is the number that onSensorChanged rewrites on every light reading.
        UiHelper.applyFontStyle(this, lightLevelText, 23, "Roboto-Bold.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtKeepAbove), 16, "Roboto-Light.ttf", 1);

        UiHelper.applyBlackBackground(this, findViewById(R.id.rlTopTextContainer));
        UiHelper.applyBlackBackground(this, findViewById(R.id.bottomTextLayout));

        findViewById(R.id.txtLightBoxLevel).setPadding(0, 0, UiHelper.scaleWidth(this, 20, 1), 0);
        findViewById(R.id.txtKeepAbove).setPadding(UiHelper.scaleWidth(this, 12, 1), 0, 0, 0);

        // The side padding is reused as every padding of the bottom box and again in that box's
        // height, so all three stay in step.
        int topTextContainerLeftPadding = UiHelper.scaleWidth(this, 12, 2);
        int topTextContainerTopPadding = UiHelper.scaleWidth(this, 9, 2);
        findViewById(R.id.rlTopTextContainer).setPadding(topTextContainerLeftPadding,
                topTextContainerTopPadding, topTextContainerLeftPadding, topTextContainerTopPadding);
        findViewById(R.id.bottomTextLayout).setPadding(topTextContainerTopPadding,
                topTextContainerTopPadding, topTextContainerTopPadding, topTextContainerTopPadding);

        layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.bottomTextLayout).getLayoutParams();
        // The box height is the scaled content height plus top and bottom padding; if the scale
        // gives 42 and the padding 9, the height is 42 + 18 = 60.
        layoutParams.height = UiHelper.scaleWidth(this, 42, 2) + topTextContainerTopPadding * 2;
        findViewById(R.id.bottomTextLayout).setLayoutParams(layoutParams);

        linearParams = (LinearLayout.LayoutParams)findViewById(R.id.rlLightBox).getLayoutParams();
        // The light box width follows the bottom box height at 75:42; for a height of 60 it is 60
        // * 75 / 42 ≈ 107.1, so 107.
        linearParams.width = (int)(layoutParams.height * 75 / 42.0f);
        findViewById(R.id.rlLightBox).setLayoutParams(linearParams);

        // add camera view to show
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The offset is the centre of the display; on a 1080 by 1920 screen it is 540, 960.
        if (cameraView != null)
            cameraView.setOffset(UiHelper.getDisplayMetrics(this).widthPixels / 2, UiHelper.getDisplayMetrics(this).heightPixels / 2);
        // Index 0 puts the preview beneath the other children of cameraLayout, so the text boxes
        // over it stay visible. Without the camera permission there is no preview to add.
        if (cameraView != null)
            cameraLayout.addView(cameraView, 0, params);

        // page4
        sidePadding = UiHelper.scaleWidth(this, 35, 1);
        // sidePadding now holds the 35-unit value, and page 5 below reuses it, so pages 4 and 5
        // share the same side margins.
        page4Layout.setPadding(sidePadding, 0, sidePadding, 0);
        int topBottomPadding = UiHelper.scaleWidth(this, 11, 1);
        findViewById(R.id.btnSetting).setPadding(0, topBottomPadding, 0, topBottomPadding);


        FrameLayout.LayoutParams frameParam = (FrameLayout.LayoutParams)findViewById(R.id.btnSetting).getLayoutParams();
        frameParam.width = UiHelper.scaleWidth(this, 151, 1);
        frameParam.height = UiHelper.scaleWidth(this, 59, 1);
        findViewById(R.id.btnSetting).setLayoutParams(frameParam);

        // The settings button gets a blue coloured box as its background, sized by the width and
        // height set just above.
        UiHelper.applyColoredBox(this, findViewById(R.id.btnSetting),  getColor(R.color.colorBlue));


        linearParams = (LinearLayout.LayoutParams)findViewById(R.id.slSetting).getLayoutParams();
        linearParams.topMargin = UiHelper.scaleHeight(this, 40);
        linearParams.bottomMargin = UiHelper.scaleHeight(this, 20);
        findViewById(R.id.slSetting).setLayoutParams(linearParams);

        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txt4Desc1), 14, "Roboto-Light.ttf", 2);

        linearParams = (LinearLayout.LayoutParams)findViewById(R.id.rl4Separator).getLayoutParams();
        linearParams.topMargin = UiHelper.scaleHeight(this, 30);
        linearParams.bottomMargin = UiHelper.scaleHeight(this, 10);
        linearParams.height = UiHelper.scaleWidth(this, 3, 1);
        findViewById(R.id.rl4Separator).setLayoutParams(linearParams);

        // This row height is copied to the staff, setting and logout rows so that all four rows
        // are the same height.
        LinearLayout.LayoutParams userParams = (LinearLayout.LayoutParams)findViewById(R.id.llUser).getLayoutParams();
        userParams.height = UiHelper.scaleWidth(this, 90, 1);
        findViewById(R.id.llUser).setLayoutParams(userParams);

        LinearLayout.LayoutParams staffParams = (LinearLayout.LayoutParams)findViewById(R.id.llStaff).getLayoutParams();
        staffParams.height = userParams.height;
        // The staff row's top margin is shared by the setting and logout rows, giving equal gaps
        // between rows.
        staffParams.topMargin = UiHelper.scaleHeight(this, 20);
        findViewById(R.id.llStaff).setLayoutParams(staffParams);

        linearParams = (LinearLayout.LayoutParams)findViewById(R.id.llSetting).getLayoutParams();
        linearParams.height = userParams.height;
        linearParams.topMargin = staffParams.topMargin;
        findViewById(R.id.llSetting).setLayoutParams(linearParams);

        linearParams = (LinearLayout.LayoutParams)findViewById(R.id.llLogout).getLayoutParams();
        linearParams.height = userParams.height;
        linearParams.topMargin = staffParams.topMargin;
        findViewById(R.id.llLogout).setLayoutParams(linearParams);

        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtUser), 14, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtStaff), 14, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtSetting), 14, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtLogout), 14, "Roboto-Light.ttf", 2);


        //page5
        page5Layout.setPadding(sidePadding, 0, sidePadding, 0);

        linearParams = (LinearLayout.LayoutParams)findViewById(R.id.llSettingHeader).getLayoutParams();
        linearParams.topMargin = UiHelper.scaleHeight(this, 50);
        linearParams.height = UiHelper.scaleWidth(this, 40, 1);
        linearParams.bottomMargin = UiHelper.scaleHeight(this, 30);
        findViewById(R.id.llSettingHeader).setLayoutParams(linearParams);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtSettingHeader), 21, "Roboto-Regular.ttf", 2);
        findViewById(R.id.txtSettingHeader).setPadding(UiHelper.scaleWidth(this, 8, 1), 0, 0, 0);

        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txt5Title), 14, "Roboto-Light.ttf", 2);


        linearParams = (LinearLayout.LayoutParams)findViewById(R.id.rl5Separator).getLayoutParams();
        linearParams.topMargin = UiHelper.scaleHeight(this, 30);
        linearParams.bottomMargin = UiHelper.scaleHeight(this, 10);
        linearParams.height = UiHelper.scaleWidth(this, 3, 1);
        findViewById(R.id.rl5Separator).setLayoutParams(linearParams);

        LinearLayout.LayoutParams desc1Params = (LinearLayout.LayoutParams)findViewById(R.id.llDesc1).getLayoutParams();
        desc1Params.height = UiHelper.scaleWidth(this, 90, 1);
        findViewById(R.id.llDesc1).setLayoutParams(desc1Params);

        linearParams = (LinearLayout.LayoutParams)findViewById(R.id.imgDesc1).getLayoutParams();
        // Setting the icon width to the row height makes the first description icon square.
        linearParams.width = desc1Params.height;
        findViewById(R.id.imgDesc1).setLayoutParams(linearParams);

        linearParams = (LinearLayout.LayoutParams)findViewById(R.id.llDesc2).getLayoutParams();
        linearParams.height = desc1Params.height;
        linearParams.topMargin =  UiHelper.scaleHeight(this, 20);
        findViewById(R.id.llDesc2).setLayoutParams(linearParams);

        linearParams = (LinearLayout.LayoutParams)findViewById(R.id.llDesc3).getLayoutParams();
        linearParams.height = desc1Params.height;
        linearParams.topMargin =  UiHelper.scaleHeight(this, 20);
        findViewById(R.id.llDesc3).setLayoutParams(linearParams);

        int descTextLeftPadding = UiHelper.scaleWidth(this, 20, 1);
        findViewById(R.id.txtDesc1).setPadding(descTextLeftPadding, 0, 0, 0);
        findViewById(R.id.txtDesc2).setPadding(descTextLeftPadding, 0, 0, 0);
        findViewById(R.id.txtDesc3).setPadding(descTextLeftPadding, 0, 0, 0);

        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtDesc1), 14, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtDesc2), 14, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtDesc3), 14, "Roboto-Light.ttf", 2);

        // page 6 layout
        page6Layout.setPadding(UiHelper.scaleWidth(this, 20, 1), UiHelper.scaleWidth(this, 25, 1), UiHelper.scaleWidth(this, 20, 1), 0);

        // Page 6 has the same bold title and light description pairs as page 2, with a scaled top
        // padding that separates each step.
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txt6Title1), 17, "Roboto-Bold.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txt6Desc1), 14, "Roboto-Light.ttf", 2);
        findViewById(R.id.txt6Title2).setPadding(0, UiHelper.scaleWidth(this, 32, 1), 0, 0);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txt6Title2), 17, "Roboto-Bold.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txt6Desc2), 14, "Roboto-Light.ttf", 2);
        findViewById(R.id.txt6Title3).setPadding(0, UiHelper.scaleWidth(this, 32, 1), 0, 0);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txt6Title3), 17, "Roboto-Bold.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txt6Desc3), 14, "Roboto-Light.ttf", 2);
        findViewById(R.id.txt6Title4).setPadding(0, UiHelper.scaleWidth(this, 32, 1), 0, 0);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txt6Title4), 17, "Roboto-Bold.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txt6Desc4), 14, "Roboto-Light.ttf", 2);

        ((TextView)findViewById(R.id.txt6Title2)).setText(getString(R.string.step) + " 1");
        ((TextView)findViewById(R.id.txt6Title3)).setText(getString(R.string.step) + " 2");
        ((TextView)findViewById(R.id.txt6Title4)).setText(getString(R.string.step) + " 3");
        

        // rlCover carries the swipe listener attached in onCreate, so its height decides how much
        // of the screen answers to swipes.
        layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.rlCover).getLayoutParams();
        layoutParams.height = UiHelper.scaleHeight(this, 500);
        findViewById(R.id.rlCover).setLayoutParams(layoutParams);
    }

    /**
     * Hides all six pages and dims all dots first, then shows only what the requested index needs,
     * so no earlier state can leak into the new page.
     */
    private void showPage(int page) {

        page1Layout.setVisibility(View.GONE);
        page2Layout.setVisibility(View.GONE);
        page3Layout.setVisibility(View.GONE);
        page4Layout.setVisibility(View.GONE);
        page5Layout.setVisibility(View.GONE);
        page6Layout.setVisibility(View.GONE);

        dot1.setImageResource(R.drawable.offdot);
        dot2.setImageResource(R.drawable.offdot);
        dot3.setImageResource(R.drawable.offdot);
        dot4.setImageResource(R.drawable.offdot);
        dot5.setImageResource(R.drawable.offdot);
        dot6.setImageResource(R.drawable.offdot);

        // The header is visible by default and hidden only on the first page, which shows its own
        // welcome text instead.
        findViewById(R.id.layoutPageHeader).setVisibility(View.VISIBLE);
        findViewById(R.id.rlHeaderWhiteSpace).setVisibility(View.VISIBLE);

        // An index outside 0 to 5 matches no case, leaving every page hidden and every dot off,
        // with the header visible and the buttons as they were.
        switch(page) {
            case 0:
                findViewById(R.id.layoutPageHeader).setVisibility(View.GONE);
                findViewById(R.id.rlHeaderWhiteSpace).setVisibility(View.GONE);
                page1Layout.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.INVISIBLE);
                dot1.setImageResource(R.drawable.ondot);

                break;
            case 1:
                headerText.setText(R.string.welcome_title1);
                page2Layout.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.INVISIBLE);
                dot2.setImageResource(R.drawable.ondot);
                break;

            case 2:
                headerText.setText(R.string.welcome_title2);
                page3Layout.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.INVISIBLE);
                dot3.setImageResource(R.drawable.ondot);
                break;

            case 3:
                headerText.setText(R.string.welcome_title3);
                page4Layout.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.INVISIBLE);
                dot4.setImageResource(R.drawable.ondot);
                break;

            case 4:
                headerText.setText(R.string.welcome_title4);
                page5Layout.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.INVISIBLE);
                dot5.setImageResource(R.drawable.ondot);
                break;

            case 5:
                headerText.setText(R.string.welcome_title5);
                page6Layout.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                // On the last page finish takes the place of next, which becomes invisible.
                nextButton.setVisibility(View.INVISIBLE);
                finishButton.setVisibility(View.VISIBLE);
                dot6.setImageResource(R.drawable.ondot);
                break;
        }
    }

    /**
     * Runtime permissions exist from Android 6.0 (API 23); on earlier versions they are granted at
     * install, so true is returned without any check.
     */
    private boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window dismiss a non-secure lock screen when the activity comes to the front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.welcome);

        // The "from" extra is optional; without it origin stays empty and the walkthrough check
        // below applies.
        if (getIntent().hasExtra("from")) {
            origin = getIntent().getStringExtra("from");
        }
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences(UiHelper.prefsName, MODE_PRIVATE);
        // An "admin" caller always sees the walkthrough, even after it has been completed.
        if (!origin.equals("admin")) {       //Administrator
            // The "welcome" flag is written only by the finish button, so it means the walkthrough
            // has been completed once on this device.
            if (prefs.getBoolean("welcome", false)) {
                // The same choice as the finish button: the photo screen when face or QR check-in
                // is on, otherwise manual e-mail entry.
                if (UiHelper.facialRecognitionEnabled || UiHelper.qrCodeEnabled) {
                    Intent takePhotoIntent = new Intent(this, PhotoTakeActivity.class);
                    startActivity(takePhotoIntent);
                }
                else {
                    Intent manualIntent = new Intent(this, ManualEmailActivity.class);
                    startActivity(manualIntent);
                }
                // Returning here skips all view lookups, so every view field stays null for this
                // instance, which therefore finishes.
                finish();
                return;
            }
        }

        // UI initialization
        currentPage = 0;
        // Every lookup below has to finish before showPage and applyLayoutSizes run, since both
        // use these fields without null checks.
        headerText = (TextView)findViewById(R.id.txtHeader);

        page1Layout = (RelativeLayout)findViewById(R.id.rlPage1);
        page2Layout = (LinearLayout)findViewById(R.id.rlPage2);
        page3Layout = (RelativeLayout)findViewById(R.id.rlPage3);
        page4Layout = (LinearLayout)findViewById(R.id.rlPage4);
        page5Layout = (LinearLayout)findViewById(R.id.rlPage5);
        page6Layout = (LinearLayout)findViewById(R.id.rlPage6);

        dot1 = (ImageView)findViewById(R.id.imgCircle1);
        dot2 = (ImageView)findViewById(R.id.imgCircle2);
        dot3 = (ImageView)findViewById(R.id.imgCircle3);
        dot4 = (ImageView)findViewById(R.id.imgCircle4);
        dot5 = (ImageView)findViewById(R.id.imgCircle5);
        dot6 = (ImageView)findViewById(R.id.imgCircle6);

        prevButton = (ImageView)findViewById(R.id.imgPrev);
        nextButton = (ImageView)findViewById(R.id.imgNext);
        finishButton = (ImageView)findViewById(R.id.imgFinish);

        // Camera
        cameraLayout = (RelativeLayout)findViewById(R.id.layoutCamera);
        // The text that onSensorChanged updates with each light reading.
        lightLevelText = (TextView)findViewById(R.id.txtLightLevel);

        // Request code 101 is handled in onRequestPermissionsResult, which builds the preview once
        // the permission is granted and applies the sizes on either answer.
        if (!hasPermission(android.Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.CAMERA }, 101);
        } else {
            // UiHelper.frontCameraEnabled picks the front or back camera, always in crop mode;
            // with the permission already held the layout is sized at once.
            cameraView = UiHelper.frontCameraEnabled ? new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_FRONT, ScaleMode.CROP) : new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_BACK, ScaleMode.CROP);
            applyLayoutSizes();
        }

        // Request code 102 gets no handling of its own in onRequestPermissionsResult, and the
        // walkthrough goes on whatever the answer.
        if (!hasPermission(android.Manifest.permission.WRITE_SETTINGS)) {
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_SETTINGS }, 102);
        }

        // The wake lock is acquired and released at once, so it is not held beyond this block; any
        // failure is printed and ignored.
        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "myapp:My Tag");
            wakeLock.acquire();
            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the system offers no sensor service or no light sensor, lightSensor stays null and no
        // listener is registered in onResume.
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        if (sensorManager != null)
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // Without a light sensor there is no reading to show, so the light-level box is removed
        // from the layout.
        if (lightSensor == null)
            findViewById(R.id.bottomTextLayout).setVisibility(View.GONE);

        // Swipes go through performClick on the buttons, which runs their listeners even when a
        // button is invisible, so the page bounds in those listeners also guard swiping.
        findViewById(R.id.rlCover).setOnTouchListener(new OnSwipeTouchListener(this, prefs) {
            public void onSwipeRight() {
                prevButton.performClick();
            }
            public void onSwipeLeft() {
                nextButton.performClick();
            }
            public void onSwipeBottom() {
            }
        });

        // The first page is shown before the click listeners are set; that is safe because clicks
        // can only arrive after onCreate returns.
        showPage(currentPage);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On page 0 a back click or right swipe does nothing, so the index never goes
                // below 0.
                if (currentPage > 0) {
                    currentPage --;
                    showPage(currentPage);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On page 5 a next click or left swipe does nothing, so the index never goes past
                // the last page.
                if (currentPage < 5) {
                    currentPage ++;
                    showPage(currentPage);
                }
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes the flag synchronously before the next screen starts, so a later
                // launch of this activity forwards straight on.
                prefs.edit().putBoolean("welcome", true).commit();

                // This activity is not finished here, so pressing back from the next screen
                // returns to the last walkthrough page.
                if (UiHelper.facialRecognitionEnabled|| UiHelper.qrCodeEnabled) {
                    Intent takePhotoIntent = new Intent(WelcomeActivity.this, PhotoTakeActivity.class);
                    startActivity(takePhotoIntent);
                }
                else {
                    Intent manualIntent = new Intent(WelcomeActivity.this, ManualEmailActivity.class);
                    startActivity(manualIntent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Nothing of its own is freed here; the camera and sensor are let go in onPause.
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The camera is released every time the activity leaves the foreground, and any error from
        // the release is ignored so the pause still completes.
        super.onPause();
        try {
            if (cameraView != null)
                cameraView.release();
        } catch (Exception e) {}
        // Pairs with the registration in onResume so that readings stop while the activity is
        // paused.
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passing every result to super keeps the base class's handling for all request codes,
        // including 102.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera request is acted on here. A refusal leaves cameraView null, and the
        // layout sizes are applied either way.
        if (requestCode == 101) {
            // An empty result array counts as a refusal, as does any answer other than granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraView = UiHelper.frontCameraEnabled ? new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_FRONT, ScaleMode.CROP) : new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_BACK, ScaleMode.CROP);
            }
            // Until the answer comes the views keep their sizes from the XML layout.
            applyLayoutSizes();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_GAME asks for fairly frequent light readings while the walkthrough is on
        // screen.
        if (sensorManager != null && lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        // A preview that no longer holds a camera is removed and replaced with a new one; when the
        // permission was refused cameraView is null and this is skipped.
        if (cameraView != null && cameraView.camera == null) {
            cameraLayout.removeView(cameraView);
            cameraView = UiHelper.frontCameraEnabled ? new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_FRONT, ScaleMode.CROP) : new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_BACK, ScaleMode.CROP);
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            int width = outMetrics.widthPixels;
            int height = outMetrics.heightPixels;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The same display-centre offset that applyLayoutSizes sets, taken here from the
            // default display's metrics.
            cameraView.setOffset(width / 2, height / 2);
            // Index 0 again keeps the new preview beneath the text boxes in cameraLayout.
            cameraLayout.addView(cameraView, 0, params);
        }
    }

    /**
     * Accuracy changes are ignored; only the values in each reading are used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // For a light sensor the first value is the illuminance in lux.
            lightLevel = event.values[0];
            // The reading is truncated, not rounded, so 123.7 lux shows as "123"; any exception
            // during the update is swallowed and the old text stays.
            lightLevelText.setText("" + (int)lightLevel);
        } catch (Exception e) {

        }
    }
}
