/*
 * Builds the administrator menu. onCreate sizes the header, footer, logo and four menu rows
 * through UiHelper scaling, then applies fonts and colored boxes, and each click handler opens
 * another screen. The new-user button's height and image margins are computed once and copied to
 * the staff, setting and sign-out rows, so all four rows stay uniform. Signing out clears the
 * stored login flag and the in-memory signature flag, then restarts at the login screen in a
 * cleared task. Going home chooses the photo or manual email screen from UiHelper's face and QR
 * flags.
 */
package com.brivolin.checkin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdministratorActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.administrator);


        // Header and footer heights go through UiHelper.scaleHeight from the values 73 and 83.
        // Each params object must be passed back with setLayoutParams for the new size to take
        // effect on the view.
        RelativeLayout.LayoutParams lpPageTop = (RelativeLayout.LayoutParams) findViewById(R.id.layoutPageHeader).getLayoutParams();
        lpPageTop.height = UiHelper.scaleHeight(AdministratorActivity.this, 73);
        findViewById(R.id.layoutPageHeader).setLayoutParams(lpPageTop);

        RelativeLayout.LayoutParams lpPageBottom= (RelativeLayout.LayoutParams) findViewById(R.id.layoutPageBottom).getLayoutParams();
        lpPageBottom.height = UiHelper.scaleHeight(AdministratorActivity.this, 83);
        findViewById(R.id.layoutPageBottom).setLayoutParams(lpPageBottom);

        RelativeLayout.LayoutParams lpLogo = (RelativeLayout.LayoutParams) findViewById(R.id.llLogo).getLayoutParams();
        // The logo area's width reuses the header's computed height, so the logo stays square
        // against the header; change the header height and the logo follows.
        lpLogo.width = lpPageTop.height;
        findViewById(R.id.llLogo).setLayoutParams(lpLogo);

        RelativeLayout.LayoutParams lpLogoSeperator= (RelativeLayout.LayoutParams) findViewById(R.id.rlLogoSeparator).getLayoutParams();
        lpLogoSeperator.width =  UiHelper.scaleHeight(AdministratorActivity.this, 3);
        findViewById(R.id.rlLogoSeparator).setLayoutParams(lpLogoSeperator);

        UiHelper.applyFontStyle(AdministratorActivity.this, (TextView)findViewById(R.id.txtHeader), 20, "Roboto-Light.ttf", 2);

        UiHelper.applyFontStyle(AdministratorActivity.this, (TextView)findViewById(R.id.txtAdminAdditionHeader), 16, "Roboto-Bold.ttf", 2);
        UiHelper.applyFontStyle(AdministratorActivity.this, (TextView)findViewById(R.id.txtAdminAdditionContent), 13, "Roboto-Light.ttf", 1);

        UiHelper.applyFontStyle(AdministratorActivity.this, (TextView)findViewById(R.id.txtLocation), 20, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(AdministratorActivity.this, (TextView)findViewById(R.id.txtLocation2), 20, "Roboto-Light.ttf", 2);

        UiHelper.applyFontStyle(AdministratorActivity.this, (Button)findViewById(R.id.btnNewUser), 14, "Roboto-Medium.ttf", 2);
        UiHelper.applyFontStyle(AdministratorActivity.this, (Button)findViewById(R.id.btnStaffMembers), 14, "Roboto-Medium.ttf", 2);
        UiHelper.applyFontStyle(AdministratorActivity.this, (Button)findViewById(R.id.btnSetting), 14, "Roboto-Medium.ttf", 2);
        UiHelper.applyFontStyle(AdministratorActivity.this, (Button)findViewById(R.id.btnSignOut), 14, "Roboto-Medium.ttf", 2);
        UiHelper.applyFontStyle(AdministratorActivity.this, (Button)findViewById(R.id.btnGoHome), 14, "Roboto-Medium.ttf", 2);





        // set the go home button
        FrameLayout.LayoutParams lpHomeButton = (FrameLayout.LayoutParams) findViewById(R.id.btnGoHome).getLayoutParams();

        // Both dimensions go through scaleWidth with the same third argument, so they are scaled
        // the same way and keep the 151:59 ratio up to rounding.
        lpHomeButton.width = UiHelper.scaleWidth(AdministratorActivity.this, 151, 1);
        lpHomeButton.height = UiHelper.scaleWidth(AdministratorActivity.this, 59, 1);
        findViewById(R.id.btnGoHome).setLayoutParams(lpHomeButton);

        UiHelper.applyColoredBox(AdministratorActivity.this, findViewById(R.id.btnGoHome), getColor(R.color.colorGreen));


        // padLeft and padRight are computed identically, so the rows that take them in swapped
        // order (staff members, sign out) end up with the same padding as the others.
        int padLeft, padRight;
        padLeft = UiHelper.scaleWidth(AdministratorActivity.this, 12, 1);
        padRight = UiHelper.scaleWidth(AdministratorActivity.this, 12, 1);

        findViewById(R.id.rlNewUser).setPadding(padLeft, 0, padRight, 0);

        FrameLayout.LayoutParams lpNewUserButton = (FrameLayout.LayoutParams) findViewById(R.id.btnNewUser).getLayoutParams();
        // This height is the reference for all four menu buttons. The staff, setting and sign-out
        // buttons copy it below, so it must be set before them.
        lpNewUserButton.height = UiHelper.scaleWidth(AdministratorActivity.this, 60, 1);
        findViewById(R.id.btnNewUser).setLayoutParams(lpNewUserButton);

        UiHelper.applyColoredBox(AdministratorActivity.this, findViewById(R.id.btnNewUser), getColor(R.color.colorGreen));

        RelativeLayout.LayoutParams lpNewUserImage = (RelativeLayout.LayoutParams) findViewById(R.id.imgNewUser).getLayoutParams();
        // These margins are copied the same way to the edit, setting and sign-out images, so this
        // is the one place to change image spacing in every row.
        lpNewUserImage.topMargin = UiHelper.scaleWidth(AdministratorActivity.this, 20, 1);
        lpNewUserImage.bottomMargin = UiHelper.scaleWidth(AdministratorActivity.this, 20, 1);
        findViewById(R.id.imgNewUser).setLayoutParams(lpNewUserImage);

        findViewById(R.id.rlStaffMembers).setPadding(padRight, 0, padLeft, 0);
        FrameLayout.LayoutParams lpStaffMemberButton = (FrameLayout.LayoutParams) findViewById(R.id.btnStaffMembers).getLayoutParams();
        lpStaffMemberButton.height = lpNewUserButton.height;
        findViewById(R.id.btnStaffMembers).setLayoutParams(lpStaffMemberButton);

        UiHelper.applyColoredBox(AdministratorActivity.this, findViewById(R.id.btnStaffMembers), getColor(R.color.colorGreen));

        RelativeLayout.LayoutParams lpEditImage = (RelativeLayout.LayoutParams) findViewById(R.id.imgEditUser).getLayoutParams();
        lpEditImage.topMargin = lpNewUserImage.topMargin;
        lpEditImage.bottomMargin = lpNewUserImage.bottomMargin;
        findViewById(R.id.imgEditUser).setLayoutParams(lpEditImage);

        findViewById(R.id.rlSetting).setPadding(padLeft, 0, padRight, 0);
        FrameLayout.LayoutParams lpSettingButton = (FrameLayout.LayoutParams) findViewById(R.id.btnSetting).getLayoutParams();
        lpSettingButton.height = lpNewUserButton.height;
        findViewById(R.id.btnSetting).setLayoutParams(lpSettingButton);

        // Setting and sign-out use colorBlue2, while new user, staff members and home use
        // colorGreen.
        UiHelper.applyColoredBox(AdministratorActivity.this, findViewById(R.id.btnSetting), getColor(R.color.colorBlue2));

        RelativeLayout.LayoutParams lpSettingImage = (RelativeLayout.LayoutParams) findViewById(R.id.imgSetting).getLayoutParams();
        lpSettingImage.topMargin = lpNewUserImage.topMargin;
        lpSettingImage.bottomMargin = lpNewUserImage.bottomMargin;
        findViewById(R.id.imgSetting).setLayoutParams(lpSettingImage);

        findViewById(R.id.rlSignOut).setPadding(padRight, 0, padLeft, 0);
        FrameLayout.LayoutParams lpSignOutButton = (FrameLayout.LayoutParams) findViewById(R.id.btnSignOut).getLayoutParams();
        lpSignOutButton.height = lpNewUserButton.height;
        findViewById(R.id.btnSignOut).setLayoutParams(lpSignOutButton);

        UiHelper.applyColoredBox(AdministratorActivity.this, findViewById(R.id.btnSignOut), getColor(R.color.colorBlue2));

        RelativeLayout.LayoutParams lpSignOutImage = (RelativeLayout.LayoutParams) findViewById(R.id.imgSignOut).getLayoutParams();
        lpSignOutImage.topMargin = lpNewUserImage.topMargin;
        lpSignOutImage.bottomMargin = lpNewUserImage.bottomMargin;
        findViewById(R.id.imgSignOut).setLayoutParams(lpSignOutImage);

    }


    /**
     * Public, with a single View parameter, which is the form Android requires for click handlers
     * named in a layout's onClick attribute. It starts the screen on top, leaving this menu on the
     * back stack.
     */
    public void clickNewUser(View v){
        startActivity(new Intent(AdministratorActivity.this, NewUserActivity.class));
    }

    public void clickStaffMembers(View v){
        startActivity(new Intent(AdministratorActivity.this, StaffMembersActivity.class));
    }

    public void clickSetting(View v){

        // Only this handler adds an extra, the pair "from" = "admin", so the welcome screen
        // receives a marker of where it was opened from; what it does with it is decided there.
        Intent myIntent = new Intent(AdministratorActivity.this, WelcomeActivity.class);
        myIntent.putExtra("from","admin");
        startActivity(myIntent);
    }

    public void clickSignOut(View v){

        // The login flag is written false with apply(), which updates the in-memory preferences at
        // once and writes to disk in the background. The login screen started below therefore
        // already reads the signed-out state from the same preferences.
        SharedPreferences.Editor loginEditor = getApplicationContext().getSharedPreferences(UiHelper.prefsName, MODE_PRIVATE).edit();
        loginEditor.putBoolean(UiHelper.loginStatusKey, false);
        loginEditor.apply();

        // The in-memory signature flag is reset along with the stored login state.
        UiHelper.signatureEnabled = false;

        Intent myIntent = new Intent(AdministratorActivity.this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK finishes every activity in the task, so Back from the login
        // screen cannot return to this admin menu.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);
    }

    /**
     * The home screen depends on the face and QR code flags: the photo screen if either is set,
     * otherwise manual email entry.
     */
    public void clickGoHome(View v){
        Intent myIntent;

        if(UiHelper.facialRecognitionEnabled || UiHelper.qrCodeEnabled){
            myIntent = new Intent(AdministratorActivity.this, PhotoTakeActivity.class);

        }else {
            myIntent = new Intent(AdministratorActivity.this, ManualEmailActivity.class);
        }

        // As with sign-out, the task is cleared, so the chosen home screen becomes the root and
        // the admin screens are gone from the back stack.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);
    }

}
