/*
 * Starts the app the way the launcher would. The package's launch intent names the first activity,
 * which is loaded by class name and built by Robolectric through setup() and visible().
 * CameraStandIn already holds a JPEG made from personA(), so any picture taken while starting has
 * content. The whole window is then walked for visible texts, drawn into a bitmap and saved as
 * PNG.
 */
package com.brivolin.checkin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivolin.host.CameraStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): brings up the stand-in server and camera, boots the app as Android would,
 * prints the texts on the screen and writes target/launch.png. Its name keeps it out of `mvn test`.
 */
public class LaunchApp extends AppHarness {

    @Test
    public void launch() throws Exception {
        // Set before the activity is built, because a picture may be taken during setup.
        CameraStandIn.picture = jpeg(personA());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails at once with a ClassCastException if the launch component is not an
        // Activity, before anything is built.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Check-in station started: " + launcher.getSimpleName()
                + " (server at " + server.url() + ")");
        printTexts(screen);

        // visible() above gives the decor view a real size; createBitmap throws on a width or
        // height of zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/launch.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/launch.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped with all its children, so only what is on screen gets
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, for example "[Username]" for a hint of
            // Username, or "[null]" when there is no hint.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
