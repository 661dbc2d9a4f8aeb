/*
 * Runs a camera screen that watches preview frames for a QR code and a face, takes a still picture
 * on demand, and dims the display when idle. onCreate builds the camera preview once the camera
 * permission is held, sizes the header, footer and three buttons, and asks the server for the room
 * list, which the Retrofit callbacks store in UiHelper.rooms. The preview callback decodes QR
 * codes while both capturing and screenDimmed are false, and on every fifth frame calls
 * faceDetector; a true result restores brightness and zeroes tickCount. A one-second Timer started
 * in onResume raises tickCount and dims the screen at 20. onPause releases the camera and cancels
 * the timer, and onResume rebuilds the preview when its camera field is null.
 */
package com.brivolin.checkin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.droidsdk.model.RoomItem;
import com.brivolin.util.CameraPreview;
import com.brivolin.util.LoadingDialog;
import com.brivolin.util.ScaleMode;
import com.brivolin.util.YuvLuminanceSource;
import com.brivolin.util.NoOpShutterCallback;
import com.brivolin.util.NoOpPictureCallback;
import com.brivolin.util.PhotoTakePictureCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This is the camera screen. It scans preview frames for a QR code that contains the gallery
 * id, checks every fifth frame for a face, and dims the screen after an idle period. It also
 * loads the room list on creation.
 */
public class PhotoTakeActivity extends BaseActivity implements Callback<List<RoomItem>> {

    /**
     * Created in onCreate or onRequestPermissionsResult only when the camera permission is held,
     * so it stays null if the permission is refused; onResume replaces it when its camera field
     * has become null.
     */
    public CameraPreview cameraPreview;
    /**
     * Brightness read once in onCreate; the QR match, the face path, onPause and onDestroy all
     * write this value back instead of a fixed level.
     */
    public float defaultBrightness;
    public LoadingDialog loadingDialog;

    /**
     * Writes the window's screenBrightness, where 0 (used by the idle timer) is darkest. Any
     * exception is logged and shown as a long toast rather than thrown, so the timer and camera
     * paths that call this keep running.
     */
    public final void setScreenBrightness(final float brightness) {
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = brightness;
            getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public boolean canTakePicture = true;
    /**
     * Static and replaced by each onCreate, so every instance of this activity shares the latest
     * one; the preview callback only tests the boolean returned by its a method.
     */
    static com.d.a.a.a_2 faceDetector;
    private static long lastCaptureTime;
    private static volatile AtomicBoolean busyFlag = new AtomicBoolean(false);
    private RelativeLayout cameraLayout;
    private LinearLayout shutterButton;
    private LinearLayout settingButton;
    private LinearLayout noRecogButton;
    private ImageView coverImage;
    /**
     * A new Timer is made in every onResume and cancelled in onPause and onDestroy.
     */
    private Timer timer;
    Handler handler;
    /**
     * Seconds counted by the timer task on the UI thread; the face path and the dimming step set
     * it back to 0.
     */
    int tickCount = 0;

    /**
     * Gate shared by the shutter and the QR path: while true, QR decoding is skipped. In this
     * class the shutter clears it only when takePicture throws, the QR runnable holds it for one
     * decode, and the face path clears it when it undims.
     */
    public boolean capturing = false;

    /**
     * Keeps a second face check from starting while one is still running.
     */
    boolean recognizing = false;

    /**
     * Forms a loop with mAutoFocusRunnable: each autofocus completion, whether or not focus
     * succeeded, posts another autoFocus call one second later on handler.
     */
    public Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            handler.postDelayed(mAutoFocusRunnable, 1000L);
        }
    };

    /**
     * When the camera is null or autoFocus throws, no new callback is registered, so the loop ends
     * quietly.
     */
    Runnable mAutoFocusRunnable = new Runnable() {
        public void run() {
            try {
                if (cameraPreview.camera != null) {
                    cameraPreview.camera.autoFocus(mAutoFocusCallback);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Set only by the timer at 20 ticks; cleared by a face result, a QR match, onPause, onDestroy
     * and onResume.
     */
    public boolean screenDimmed = false;

    /**
     * Uses cameraPreview without a null check, so it is called only right after a preview has been
     * created. Heights come from UiHelper.scaleHeight and widths from UiHelper.scaleWidth, applied
     * to fixed design sizes.
     */
    private void adjustLayout() {
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageHeader).getLayoutParams();
        headerParams.height = UiHelper.scaleHeight(this, 73.0F);
        findViewById(R.id.layoutPageHeader).setLayoutParams(headerParams);
        // The logo gets the header's height as its width, which makes it square.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)findViewById(R.id.llLogo).getLayoutParams();
        rl.width = headerParams.height;
        findViewById(R.id.llLogo).setLayoutParams(rl);
        rl = (RelativeLayout.LayoutParams)findViewById(R.id.rlLogoSeparator).getLayoutParams();
        rl.width = UiHelper.scaleHeight(this, 3.0F);
        findViewById(R.id.rlLogoSeparator).setLayoutParams(rl);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtHeader), 20.0F, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtTopTitle), 16.0F, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(this, (TextView)findViewById(R.id.txtBottomTitle), 16.0F, "Roboto-Light.ttf", 2);
        rl = (RelativeLayout.LayoutParams)findViewById(R.id.layoutPageBottom).getLayoutParams();
        rl.height = UiHelper.scaleHeight(this, 83.0F);
        findViewById(R.id.layoutPageBottom).setLayoutParams(rl);
        rl = (RelativeLayout.LayoutParams)findViewById(R.id.rlHeaderWhiteSpace).getLayoutParams();
        rl.height = UiHelper.scaleHeight(this, 3.0F);
        findViewById(R.id.rlHeaderWhiteSpace).setLayoutParams(rl);
        rl = (RelativeLayout.LayoutParams)findViewById(R.id.rlBottomWhiteSpace).getLayoutParams();
        rl.height = UiHelper.scaleHeight(this, 3.0F);
        findViewById(R.id.rlBottomWhiteSpace).setLayoutParams(rl);

        RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The offset is the centre of the display; on a 1080 by 1920 screen it is (540, 960).
        cameraPreview.setOffset(UiHelper.getDisplayMetrics(this).widthPixels / 2, UiHelper.getDisplayMetrics(this).heightPixels / 2);
        // Index 0 places the preview below the other children of the layout, so the header, footer
        // and buttons are drawn over it.
        cameraLayout.addView(cameraPreview, 0, cameraParams);

        // The same scaled value is used as top and bottom padding on all three buttons.
        int lsp = UiHelper.scaleWidth(this, 11.0F, 1);
        shutterButton.setPadding(0, lsp, 0, lsp);
        settingButton.setPadding(0, lsp, 0, lsp);
        noRecogButton.setPadding(0, lsp, 0, lsp);
        FrameLayout.LayoutParams shutterParams = (FrameLayout.LayoutParams)shutterButton.getLayoutParams();
        shutterParams.width = UiHelper.scaleWidth(this, 151.0F, 1);
        shutterParams.height = UiHelper.scaleWidth(this, 59.0F, 1);
        shutterButton.setLayoutParams(shutterParams);
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)findViewById(R.id.slShutter).getLayoutParams();
        ll.leftMargin = UiHelper.scaleWidth(this, 18.0F, 1);
        ll.rightMargin = ll.leftMargin;
        findViewById(R.id.slShutter).setLayoutParams(ll);
        UiHelper.applyColoredBox(this, shutterButton, getColor(R.color.colorGreen));
        // The setting and manual buttons copy the shutter's computed size, so all three match.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)settingButton.getLayoutParams();
        lp.width = shutterParams.width;
        lp.height = shutterParams.height;
        settingButton.setLayoutParams(lp);
        UiHelper.applyColoredBox(this, settingButton, getColor(R.color.colorBlue));
        lp = (FrameLayout.LayoutParams)noRecogButton.getLayoutParams();
        lp.width = shutterParams.width;
        lp.height = shutterParams.height;
        noRecogButton.setLayoutParams(lp);
        UiHelper.applyColoredBox(this, noRecogButton, getColor(R.color.colorBlue));

        int sp1 = UiHelper.scaleWidth(this, 18.0F, 1);
        int sp2 = UiHelper.scaleWidth(this, 9.0F, 1);
        findViewById(R.id.txtTopTitle).setPadding(sp1, sp2, sp1, sp2);
        findViewById(R.id.txtBottomTitle).setPadding(sp1, sp2, sp1, sp2);
        UiHelper.applyBlackBackground(this, findViewById(R.id.txtTopTitle));
        UiHelper.applyBlackBackground(this, findViewById(R.id.txtBottomTitle));
    }


    MediaPlayer shutterPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo);

        cameraLayout = (RelativeLayout)findViewById(R.id.layoutCamera);
        shutterButton = (LinearLayout)findViewById(R.id.btnShutter);
        settingButton = (LinearLayout)findViewById(R.id.btnSetting);
        noRecogButton = (LinearLayout)findViewById(R.id.btnNoRecog);
        coverImage = (ImageView)findViewById(R.id.coverImage);
        // Clears the shared face and user values left by an earlier visit before a new capture can
        // set them.
        UiHelper.capturedFace = null;
        UiHelper.currentUserId = null;
        handler = new Handler();
        loadingDialog = new LoadingDialog(this);
        faceDetector = new com.d.a.a.b_2();
        defaultBrightness = UiHelper.getScreenBrightness(PhotoTakeActivity.this);
        tickCount = 0;
        // Below Android M the permission is granted at install time, so the preview is built at
        // once; otherwise a missing permission is requested with code 101, which
        // onRequestPermissionsResult checks for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 101);
            } else {
                if (UiHelper.frontCameraEnabled) {
                    cameraPreview = new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_FRONT, ScaleMode.CROP);
                } else {
                    cameraPreview = new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_BACK, ScaleMode.CROP);
                }
                adjustLayout();
            }
        } else {
            if (UiHelper.frontCameraEnabled) {
                cameraPreview = new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_FRONT, ScaleMode.CROP);
            } else {
                cameraPreview = new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_BACK, ScaleMode.CROP);
            }
            adjustLayout();
        }

        shutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With facial recognition off, the tap only shows an error dialog and no picture
                // is taken.
                if(UiHelper.facialRecognitionEnabled) {
                    capturing = true;
                    try {
                        // A new player on the first tap; one still playing from an earlier tap is
                        // stopped and replaced; an idle one is reset, since setDataSource is only
                        // allowed in the idle state.
                        if (shutterPlayer == null) {
                            shutterPlayer = new MediaPlayer();
                        } else if (shutterPlayer.isPlaying()) {
                            shutterPlayer.stop();
                            shutterPlayer.release();
                            shutterPlayer = new MediaPlayer();
                        } else {
                            shutterPlayer.reset();
                        }

                        AssetFileDescriptor afd;
                        afd = getAssets().openFd("shutter.mp3");
                        // The start offset and length are passed because an asset descriptor can
                        // point into a larger file.
                        shutterPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                                afd.getLength());
                        afd.close();
                        shutterPlayer.prepare();
                        shutterPlayer.setVolume(1f, 1f);
                        shutterPlayer.setLooping(false);
                        shutterPlayer.start();
                    } catch (Exception e) {
                        // A failed shutter sound is only logged; the picture is still taken.
                        e.printStackTrace();
                    }
                    // The dialog is shown even when canTakePicture is already false and no new
                    // picture is requested.
                    loadingDialog.show();
                    // The flag is cleared before takePicture so repeated taps make no further
                    // call. The picture callback sets it back, or the catch below when no picture
                    // can come.
                    if (canTakePicture) {
                        canTakePicture = false;
                        // Only the JPEG callback does any work; the shutter and raw callbacks are
                        // no-op classes.
                        Camera.ShutterCallback shutterCallback = new NoOpShutterCallback(cameraPreview);
                        Camera.PictureCallback rawCallback = new NoOpPictureCallback(cameraPreview);
                        Camera.PictureCallback jpegCallback = new PhotoTakePictureCallback(cameraPreview, PhotoTakeActivity.this);
                        try {
                            cameraPreview.camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingDialog.hide();
                            canTakePicture = true;
                            capturing = false;
                        }
                    }
                }
                else {
                    new android.support.v7.app.AlertDialog.Builder(PhotoTakeActivity.this, R.style.Theme_AppCompat_Dialog_Alert)
                            .setTitle("Error")
                            .setMessage("Facial Recognition is turned off.  Please speak to your locations supervisor about activating this feature." )
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // The OK handler is empty, so the button only dismisses the
                                // dialog.
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            })
                            .create().show();
                }
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is released before opening the next screen; on return, onResume
                // rebuilds the preview only if its camera field is null by then.
                try {
                    if (cameraPreview != null) {
                        cameraPreview.release();
                    }
                } catch (Exception e) {
                }
                Intent intent = new Intent(PhotoTakeActivity.this, CredentialActivity.class);
                startActivity(intent);
            }
        });
        noRecogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (cameraPreview != null) {
                        cameraPreview.release();
                    }
                } catch (Exception e) {
                }
                Intent intent = new Intent(PhotoTakeActivity.this, ManualEmailActivity.class);
                startActivity(intent);
            }
        });

        // enqueue is already asynchronous, so the background task only starts the request; the
        // result arrives in onResponse or onFailure, which Retrofit's Android executor calls on
        // the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Call<List<RoomItem>> call = ClientProvider.getClient().getRoomListGalleryLocIdGet(UiHelper.galleryId, UiHelper.locationId);
                call.enqueue(PhotoTakeActivity.this);
                return null;
            }
        }.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // If the permission is refused, cameraPreview stays null and adjustLayout does not
            // run.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (UiHelper.frontCameraEnabled) {
                    cameraPreview = new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_FRONT, ScaleMode.CROP);
                } else {
                    cameraPreview = new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_BACK, ScaleMode.CROP);
                }
                adjustLayout();
            }
        }
    }

    /**
     * A fresh reader is made in each onResume.
     */
    com.google.zxing.qrcode.QRCodeReader qrReader;
    /**
     * Cycles 0 to 4. After onResume resets it to 0, frames 1 to 4 give 1 to 4 and the fifth gives
     * 0, so the face check runs on frames 5, 10, 15 and so on.
     */
    int frameCount = 0;

    public Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            if (data == null) return;
            // The preview size is read from the camera parameters on each frame and used for both
            // decoders.
            final Camera.Size size = camera.getParameters().getPreviewSize();
            if (size == null) return;
            // face detection only runs on every fifth frame
            frameCount = (frameCount + 1) % 5;
            // Setting capturing first keeps a later frame from starting another decode while this
            // one runs.
            if (UiHelper.qrCodeEnabled && !screenDimmed && !capturing) {
                capturing = true;
                final Runnable qrRunnable = new Runnable() {
                    public void run() {
                        // ZXing's chain: the luminance source reads the frame's brightness values,
                        // HybridBinarizer turns them into black and white, and QRCodeReader.decode
                        // throws NotFoundException when no code is found.
                        YuvLuminanceSource source = new YuvLuminanceSource(data, size.width, size.height);
                        com.google.zxing.common.HybridBinarizer processedImage = new com.google.zxing.common.HybridBinarizer(source);
                        com.google.zxing.BinaryBitmap bitmap = new com.google.zxing.BinaryBitmap(processedImage);
                        try {
                            final String strResult = qrReader.decode(bitmap).getText();
                            // Only a non-empty result that contains the current gallery id
                            // counts. Any other code is ignored and scanning resumes on the next
                            // frame.
                            if (strResult != null && UiHelper.galleryId != null && !strResult.equals("") && strResult.contains(UiHelper.galleryId)) {
                                // The gate is cleared before leaving, so QR scanning can work
                                // again if this activity resumes.
                                capturing = false;
                                Log.d("QRScanning:", strResult);
                                setScreenBrightness(defaultBrightness);
                                screenDimmed = false;
                                try {
                                    if (cameraPreview != null) {
                                        cameraPreview.release();
                                    }
                                } catch (Exception e) {
                                }
                                Intent newActivity = new Intent(PhotoTakeActivity.this, PinQrCodeActivity.class);
                                // The extra holds the full decoded text, not just the gallery id.
                                newActivity.putExtra("time_key",
                                        strResult);
                                PhotoTakeActivity.this.startActivity(newActivity);
                                // The return skips the reset below because capturing was cleared
                                // above.
                                return;
                            }
                        } catch (com.google.zxing.NotFoundException e) {
                            e.printStackTrace();
                        } catch (com.google.zxing.FormatException e) {
                            e.printStackTrace();
                        } catch (com.google.zxing.ChecksumException e) {
                            e.printStackTrace();
                        } catch (NullPointerException npe) {
                            npe.printStackTrace();
                        }
                        // Reached after a code that does not match or after a caught exception, so
                        // scanning resumes on the next frame.
                        capturing = false;
                    }
                };
                // run() executes on the calling thread, so the gate is set and cleared within the
                // same onPreviewFrame call.
                qrRunnable.run();
            }

            if (frameCount == 0) {
                if (!recognizing) {
                    recognizing = true;
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                // The frame's width and height from getPreviewSize are passed to
                                // both calls.
                                int[] argb = com.d.a.b.a_2.a(data, size.width, size.height);
                                if (faceDetector.a(argb, size.width, size.height)) {
                                    // a face was seen: restore the dimmed screen and restart the idle count
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Brightness is restored only when the screen was
                                            // dimmed. Clearing screenDimmed and capturing here
                                            // turns QR scanning back on.
                                            if(screenDimmed) {
                                                setScreenBrightness(defaultBrightness);
                                                screenDimmed = false;
                                                capturing = false;
                                            }
                                        }
                                    });
                                    // Reset whether or not the screen was dimmed, so a face seen
                                    // every few seconds keeps the timer from ever reaching 20.
                                    tickCount = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError oom) {

                            }
                            recognizing = false;
                        }
                    };
                    runnable.run();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Restores the brightness read at creation before the window goes away.
        setScreenBrightness(defaultBrightness);
        screenDimmed = false;
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        } catch (Exception e) {
        }
        if (shutterPlayer != null) {
            // The player is released here; the shutter handler is the only place that creates it.
            shutterPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Brightness and screenDimmed are reset so the next activity does not start dimmed. The
        // camera is released here and recreated in onResume.
        setScreenBrightness(defaultBrightness);
        screenDimmed = false;
        // purge drops the cancelled tasks; a cancelled Timer cannot take new tasks, which is why
        // onResume makes a new one.
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        } catch (Exception e) {
        }
        try {
            if (cameraPreview != null) {
                cameraPreview.release();
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // With frameCount reset, the first face check after resuming runs on the fifth frame.
        frameCount = 0;
        qrReader = new com.google.zxing.qrcode.QRCodeReader();
        timer = new Timer();
        // dims the screen after 20 seconds without a detected face
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so tickCount and brightness are changed on the
                // UI thread, where the face path's brightness change also runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tickCount++;
                        // With a 1 ms delay and a 1000 ms period, the 20th tick falls about 20 s
                        // after the last reset. screenDimmed then blocks QR scanning until a
                        // face is seen, and the count restarts so this repeats.
                        if(tickCount == 20) {
                            setScreenBrightness(0);
                            screenDimmed = true;
                            tickCount = 0;
                        }
                    }
                });
            }
        }, 1, 1000);
        // Resuming always starts with full brightness allowed and QR scanning not blocked by
        // dimming.
        screenDimmed = false;
        // While the permission request is pending, cameraPreview is null and nothing is rebuilt;
        // the first preview then comes from onRequestPermissionsResult.
        if (cameraPreview != null) {
            if (cameraPreview.camera == null) {
                // The old view is removed first so only one preview sits at index 0 under the
                // other children.
                cameraLayout.removeView(cameraPreview);
                if (UiHelper.frontCameraEnabled) {
                    cameraPreview = new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_FRONT, ScaleMode.CROP);
                } else {
                    cameraPreview = new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_BACK, ScaleMode.CROP);
                }
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The same display-centre offset as in adjustLayout, read here from the default
                // display's metrics.
                cameraPreview.setOffset(outMetrics.widthPixels / 2, outMetrics.heightPixels / 2);
                cameraLayout.addView(cameraPreview, 0, cameraParams);
            }
        }
        super.onResume();
    }

    @Override
    public void onResponse(Call<List<RoomItem>> call, Response<List<RoomItem>> response) {
        // On an unsuccessful response, Retrofit's body() is null, so rooms can be null
        // here.
        UiHelper.rooms = response.body();
        // Hides the dialog whether or not the response succeeded.
        loadingDialog.hide();
    }

    @Override
    public void onFailure(Call<List<RoomItem>> call, Throwable t) {
        // On failure an empty list is stored, so rooms is non-null in this case.
        UiHelper.rooms = new ArrayList<RoomItem>();
        // Hides the dialog so a failed request does not leave it on screen.
        loadingDialog.hide();
    }
}
