/*
 * Keeps process-wide static state for the check-in screens: feature flags, the current user,
 * location, check-in records, rooms, preference key names and the API client. It also provides
 * helpers that size and style views relative to the screen. Widths scale against a 600-pixel
 * reference and heights against 900, and font sizes against 768, with a per-call screenType
 * multiplier that tablets ignore. Every scaling helper reads display metrics through an Activity
 * cast, so it needs an Activity context. Kiosk mode lives in the default shared preferences, while
 * the front-camera choice is saved in the prefsName file.
 */
package com.brivolin.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.client.InitManager;
import com.brivolin.droidsdk.model.ChildStatus;
import com.brivolin.droidsdk.model.RoomItem;

import java.util.ArrayList;
import java.util.List;

public final class UiHelper {

    public static String signingKey = "SIGNING_KEY_PLACEHOLDER";
    public static String appId = "APP_ID_PLACEHOLDER";
    public static String appKey = "APP_KEY_PLACEHOLDER";
    /**
     * Feature switches read by other screens. They are static, so changes made at run time last
     * only for the process.
     */
    public static boolean facialRecognitionEnabled = true;
    public static boolean signatureEnabled = false;
    public static boolean qrCodeEnabled = true;
    public static String galleryId;
    public static String locationId;
    public static String locationName;
    public static String timeZone;
    public static boolean frontCameraEnabled = true;
    public static String currentUserId;
    public static String userPin;
    /**
     * Held statically, so the captured bitmap stays in memory until the field is replaced or
     * cleared.
     */
    public static Bitmap capturedFace;
    public static String firstName = "";
    public static String lastName = "";
    public static String notice = "";
    public static String userType = "";
    public static List<ChildStatus> checkinRecords;
    public static List<RoomItem> rooms = new ArrayList<>();
    /**
     * Name of the private preferences file that setFrontCamera writes to. The key fields below are
     * entry names for stored settings.
     */
    public static String prefsName = "brivolin";
    public static String captureKey = "capture";
    public static String signatureKey = "signature";
    public static String qrcodeKey = "qrcode";
    public static String galleryIdKey = "galleryId";
    public static String loginStatusKey = "loginStatus";
    public static String locationIdKey = "location_id";
    public static String locationNameKey = "location_name";
    public static String timezoneKey = "timezone";
    public static String frontCameraKey = "frontcamera";
    public static InitManager apiClient;

    public static int scaleHeight(Context context, float px) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        int screenHeight = metrics.heightPixels;
        isTablet(context);
        // Truncates toward zero. For example, px 50 on an 1800-pixel-high display gives
        // 50*1800/900 = 100.
        return (int)((px * screenHeight)/900);
    }

    public static int scaleWidth(Context context, float px, int screenType) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        int screenWidth = metrics.widthPixels;
        // 1.5 is the phone multiplier for any screenType other than 1, 2 or 3. Tablets and type 1
        // always use 1.0.
        float scale = 1.5f;
        if (isTablet(context) || screenType == 1)
            scale = 1.0f;
        else {
            switch (screenType) {
                case 2:
                    scale = 1.2f;
                    break;
                case 3:
                    scale = 1.8f;
                    break;
            }
        }
        // For example, px 25 with screenType 3 on a 1080-wide phone gives 25*1.8*1080/600 = 81,
        // while the same call on a tablet gives 45.
        return (int)(px * scale * screenWidth / 600);
    }

    /**
     * White rounded box with a gray outline. Radius and stroke use screenType 1, so they follow
     * only the screen width, never the phone multiplier.
     */
    public static void applyOutlineStyle(Context context, View view) {

        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getColor(android.R.color.white));
        background.setCornerRadius(scaleWidth(context, 10f, 1));
        background.setStroke(scaleWidth(context, 2f, 1), context.getColor(R.color.colorGray));
        view.setBackgroundDrawable(background);
    }

    /**
     * The fill is a caller-supplied color int, not a resource id. The outline is white and scaled
     * with screenType 1.
     */
    public static void applyColoredBox(Context context, View view, int color) {

        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(scaleWidth(context, 6f, 1));
        background.setStroke(scaleWidth(context, 3f, 1), context.getColor(android.R.color.white));
        view.setBackgroundDrawable(background);
    }

    public static void applyFontStyle(Context context, TextView textView, float px, String typeFace, int screenType) {

        DisplayMetrics metrics = getDisplayMetrics(context);
        int w = metrics.widthPixels;
        // 1.8 applies to tablets and to screenType 1. Phones get 2.0 for type 2, 3.0 for type 3
        // and 2.5 for any other type.
        float scale = 1.8f;

        if (!isTablet(context) && screenType != 1) {
            switch (screenType) {
                case 2:
                    scale = 2.0f;
                    break;
                case 3:
                    scale = 3.0f;
                    break;
                default:
                    scale = 2.5f;
            }
        }

        // For example, px 18 with screenType 2 on a 1080-wide phone gives 2.0*18*1080/768 =
        // 50.625.
        float textSize = (scale * px * w) / 768;
        // The typeface is loaded from assets/fonts on each call. A name missing from that folder
        // makes createFromAsset throw.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + typeFace);
        textView.setTypeface(tf);
        // Pixel units mean the user's system font scale does not change the size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {

        // This cast is why every scaling and styling helper here needs an Activity; an application
        // context throws ClassCastException.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics on API 17 and later include areas under the system bars, so sizes follow
        // the full panel. Older versions report the usable display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            display.getRealMetrics(metrics);
        else
            display.getMetrics(metrics);

        return metrics;
    }

    public static boolean isTablet(Context context) {
        // Read from a boolean resource, so the result follows whichever resource qualifiers define
        // isTablet.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isKioskMode(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing entry reads as false, so kiosk mode stays off until enableKioskMode runs.
        return prefs.getBoolean("pref_kiosk_mode", false);
    }

    public static void enableKioskMode(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_kiosk_mode", true);
        // apply updates the in-memory value at once, so isKioskMode sees true immediately while
        // the disk write finishes in the background.
        editor.apply();
    }

    public static float getScreenBrightness(Context context) {

        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        // Returns -1 (BRIGHTNESS_OVERRIDE_NONE) when the window sets no override, otherwise a
        // value from 0 to 1.
        return lp.screenBrightness;
    }

    /**
     * Transparent fill with a white outline, as used on the row remove buttons.
     */
    public static void applyTransparentBox(Context context, View view) {

        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getColor(android.R.color.transparent));
        background.setCornerRadius(scaleWidth(context, 4f, 1));
        background.setStroke(scaleWidth(context, 2f, 1), context.getColor(android.R.color.white));
        view.setBackgroundDrawable(background);
    }

    /**
     * Same shape as applyOutlineStyle, but with a colorBlue2 outline.
     */
    public static void applyBlueBorder(Context context, View view) {

        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getColor(android.R.color.white));
        background.setCornerRadius(scaleWidth(context, 10f, 1));
        background.setStroke(scaleWidth(context, 2f, 1), context.getColor(R.color.colorBlue2));
        view.setBackgroundDrawable(background);
    }

    public static void applyBlackBackground(Context context, View view) {

        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getColor(R.color.colorBlack));
        background.setCornerRadius(scaleWidth(context, 12f, 1));
        view.setBackgroundDrawable(background);
    }

    public static void setFrontCamera(Context context, boolean frontcamera) {
        // The static field is set before saving, so code in this process sees the new choice even
        // before the write completes.
        frontCameraEnabled = frontcamera;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(frontCameraKey, frontCameraEnabled);
        editor.apply();
    }
}
