/*
 * Runs a photo enrollment screen: a camera preview fills cameraLayout, the shutter button plays a
 * sound and asks the camera for a picture, and a review overlay made of secondBottomLayout and
 * secondCenterLayout is shown or hidden by toggleOverlay. Continue passes capturedBitmap and
 * subjectId to UiHelper.apiClient.enroll with enrollCallback. That callback hides the loading
 * dialog, then opens SetPinActivity when images[0].transaction.status is "success", or shows a
 * failure dialog whose button restarts the preview. onPause releases the camera and the shutter
 * player, and onResume rebuilds the preview when its camera is null. onCreate must run first,
 * since every other method uses the views and cameraPreview it sets up.
 */
package com.brivolin.checkin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera.CameraInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.recognition.RecognitionCallback;
import com.brivolin.util.CameraPreview;
import com.brivolin.util.JpegPictureCallback;
import com.brivolin.util.LoadingDialog;
import com.brivolin.util.RawPictureCallback;
import com.brivolin.util.ScaleMode;
import com.brivolin.util.ShutterCallback;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrollActivity extends BaseActivity {
	CameraPreview cameraPreview;
	int subjectId;
	private String username;
	private String userType;
	private RelativeLayout cameraLayout;
	private LinearLayout secondBottomLayout;
	private RelativeLayout secondCenterLayout;
	/**
	 * True while the review overlay is hidden. It starts true in onCreate, which also sets both
	 * overlay layouts to GONE, and only toggleOverlay changes it.
	 */
	private boolean overlayHidden;
	/**
	 * Holds a CameraInfo facing constant. onCreate and onResume set it from
	 * UiHelper.frontCameraEnabled, and clickChangeCameraMode flips it.
	 */
	private int cameraMode;
	private ImageView coverImage;
	private TextView usernameText;
	private MediaPlayer shutterPlayer;
	/**
	 * Cleared when a picture is requested, so later shutter taps do not call takePicture again.
	 * Set back to true once the photo shows, or when takePicture throws.
	 */
	public boolean shutterEnabled = true;
	/**
	 * Public and read by clickContinue as the image to enroll; no method in this class assigns it.
	 */
	public Bitmap capturedBitmap;
	public ImageView takenPhoto;
	LoadingDialog progressDialog;
	/**
	 * Stays false unless the starting intent carries "manualpage". It is passed on unchanged to
	 * SetPinActivity after a successful enrollment.
	 */
	boolean manualPage;

	/**
	 * Each call inverts the state, so the result depends on the current state. From hidden, a call
	 * shows both layouts and calls startPreview on the camera. From shown, a call hides them and
	 * leaves the camera alone. clickRetake and a successful enrollment each call it once.
	 */
	public final void toggleOverlay() {
		overlayHidden = !overlayHidden;
		if (overlayHidden) {
			secondBottomLayout.setVisibility(View.GONE);
			secondCenterLayout.setVisibility(View.GONE);
		} else {
			secondBottomLayout.setVisibility(View.VISIBLE);
			secondCenterLayout.setVisibility(View.VISIBLE);
			cameraPreview.camera.startPreview();
		}
	}

	public void clickCancel(View view) {
		super.onBackPressed();
	}

	/**
	 * Switches between the front and back camera by building a new preview: the old one is
	 * released and removed from cameraLayout before the new one is created and added.
	 */
	public void clickChangeCameraMode(View view) {
		if (cameraMode == CameraInfo.CAMERA_FACING_BACK) {
			cameraMode = CameraInfo.CAMERA_FACING_FRONT;
		} else {
			cameraMode = CameraInfo.CAMERA_FACING_BACK;
		}
		cameraPreview.release();
		cameraLayout.removeView(cameraPreview);
		cameraPreview = new CameraPreview(this, cameraMode, ScaleMode.CROP);
		RelativeLayout.LayoutParams relsize = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int width = metrics.widthPixels;

		int fullheight = metrics.heightPixels;
		// The header takes 156/900 and the spacer 6/900 of the screen height, and the rest sets
		// the preview offset. For example, at 1080x1800 the header is 312 and the spacer 12, so
		// the height is 1476 and the offset is (540, 738); integer division drops any fraction.
		int headerHeight = fullheight * 156 / 900;
		int wspaceHeight = fullheight * 6 / 900;
		int height = fullheight - headerHeight - wspaceHeight;
		cameraPreview.setOffset(width / 2, height / 2);
		// Adding at index 0 makes the preview the first child, so it is drawn under every other
		// child of cameraLayout.
		cameraLayout.addView(cameraPreview, 0, relsize);
	}

	/**
	 * Created once for each activity instance and holds this activity, so the response is handled
	 * by the screen that sent the request.
	 */
	RecognitionCallback enrollCallback = new EnrollCallback(this);

	/**
	 * Sends capturedBitmap for enrollment, with subjectId as a decimal string. progressDialog is
	 * hidden only by enrollCallback, which also gets any exception here as an error.
	 */
	public void clickContinue(View view) {
		progressDialog.show();
		try {
			// subjectId + "" turns the int into its decimal string. Each catch below reports
			// through enrollCallback.onError, which also hides the progress dialog shown above.
			UiHelper.apiClient.enroll(capturedBitmap, subjectId + "", UiHelper.galleryId, "FULL", "false", "0.25", enrollCallback);
		}
		catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			enrollCallback.onError(ex.toString());
		}
		catch (JSONException jsex) {
			jsex.printStackTrace();
			enrollCallback.onError(jsex.toString());
		}
		catch (NullPointerException npe) {
			npe.printStackTrace();
			enrollCallback.onError(npe.toString());
		}
		catch (Exception ex2) {
			ex2.printStackTrace();
			enrollCallback.onError(ex2.toString());
		}

	}

	public void clickRetake(View view) {
		toggleOverlay();
	}

	/**
	 * Plays the shutter sound first; if the sound fails, the error is only logged and the picture
	 * is still requested. The player is reused if it is idle, replaced if it is still playing, and
	 * created if onPause has dropped it.
	 */
	public void clickShutter(View view) {
		try {
			if (shutterPlayer == null)
				shutterPlayer = new MediaPlayer();
			else if (shutterPlayer.isPlaying()) {
				shutterPlayer.stop();
				shutterPlayer.release();
				shutterPlayer = new MediaPlayer();
			}
			else
				shutterPlayer.reset();
			// AssetManager.openFd works only for assets stored uncompressed in the package;
			// otherwise it throws, and the catch below skips the sound.
			AssetFileDescriptor descriptor = getAssets().openFd("shutter.mp3");
			shutterPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			// MediaPlayer.setDataSource lets the caller close the descriptor as soon as the call
			// returns, so closing it here does not cut off playback.
			descriptor.close();

			// The synchronous prepare blocks until the player is ready, so start can follow at
			// once without a prepared listener.
			shutterPlayer.prepare();
			shutterPlayer.setVolume(1f, 1f);
			shutterPlayer.setLooping(false);
			shutterPlayer.start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The sound plays on every tap, but takePicture runs only while shutterEnabled is true, so
		// taps made while a picture is pending just replay the sound.
		if (shutterEnabled) {
			// Cleared before takePicture, and set again if takePicture throws.
			shutterEnabled = false;
			// get an image from the camera
			ShutterCallback shutterCallback = new ShutterCallback(cameraPreview);
			// All three camera callbacks wrap the current cameraPreview, and the JPEG one also
			// gets this activity.
			RawPictureCallback rawPictureCallback = new RawPictureCallback(cameraPreview);
			JpegPictureCallback jpegPictureCallback = new JpegPictureCallback(cameraPreview, this);
			try {
				cameraPreview.camera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
			}
			catch (Exception e) {
				e.printStackTrace();
				shutterEnabled = true;
			}

		}
	}

	/**
	 * Reads subjectId (default -1), username, usertype and the optional manualpage flag from the
	 * intent, finds the views, hides the overlay, sizes the layout through UiHelper, and adds a
	 * preview for the camera chosen by UiHelper.frontCameraEnabled.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoenroll);
		overlayHidden = true;
		if (UiHelper.frontCameraEnabled)
			cameraMode = CameraInfo.CAMERA_FACING_FRONT;
		else
			cameraMode = CameraInfo.CAMERA_FACING_BACK;
		subjectId = this.getIntent().getIntExtra("subjectId", -1);
		username = this.getIntent().getStringExtra("username");
		userType = this.getIntent().getStringExtra("usertype");

		if (this.getIntent().hasExtra("manualpage")) {
			manualPage = this.getIntent().getBooleanExtra("manualpage", false);
		}

		cameraLayout = (RelativeLayout) findViewById(R.id.layoutCamera);

		secondBottomLayout = (LinearLayout) findViewById(R.id.secondbottomlayout);
		secondCenterLayout = (RelativeLayout) findViewById(R.id.secondcenterlayout);
		coverImage = (ImageView) findViewById(R.id.coverImage);
		usernameText = (TextView) findViewById(R.id.txtUsername);
		takenPhoto = (ImageView) findViewById(R.id.takenPhoto);
		usernameText.setText(username);

		secondBottomLayout.setVisibility(View.GONE);
		secondCenterLayout.setVisibility(View.GONE);

		progressDialog = new LoadingDialog(this);

		// Picks the same facing as cameraMode above, so the field and the live preview agree from
		// the start.
		cameraPreview = UiHelper.frontCameraEnabled ? new CameraPreview(this, CameraInfo.CAMERA_FACING_FRONT, ScaleMode.CROP) : new CameraPreview(this, CameraInfo.CAMERA_FACING_BACK, ScaleMode.CROP);

		// region Scaling
		View header = findViewById(R.id.layoutPageHeader);
		RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
		headerParams.height = UiHelper.scaleHeight(this, 73);
		findViewById(R.id.layoutPageHeader).setLayoutParams(headerParams);

		View footer = findViewById(R.id.layoutPageBottom);
		RelativeLayout.LayoutParams footerParams = (RelativeLayout.LayoutParams) footer.getLayoutParams();
		footerParams.height = UiHelper.scaleHeight(this, 83);
		findViewById(R.id.layoutPageBottom).setLayoutParams(footerParams);

		RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) findViewById(R.id.llLogo).getLayoutParams();
		// The logo width is set to the scaled header height, so the logo spans the full header
		// height.
		logoParams.width = headerParams.height;
		findViewById(R.id.llLogo).setLayoutParams(logoParams);

		RelativeLayout.LayoutParams separatorParams = (RelativeLayout.LayoutParams) findViewById(R.id.rlLogoSeparator).getLayoutParams();
		separatorParams.width = UiHelper.scaleHeight(this, 3);
		findViewById(R.id.rlLogoSeparator).setLayoutParams(separatorParams);

		UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtHeader), 20, "Roboto-Light.ttf", 2);
		RelativeLayout.LayoutParams headerWhiteParams = (RelativeLayout.LayoutParams) findViewById(R.id.rlHeaderWhiteSpace).getLayoutParams();
		headerWhiteParams.height = UiHelper.scaleHeight(this, 3);
		findViewById(R.id.rlHeaderWhiteSpace).setLayoutParams(headerWhiteParams);

		RelativeLayout.LayoutParams bottomWhiteParams = (RelativeLayout.LayoutParams) findViewById(R.id.rlBottomWhiteSpace).getLayoutParams();
		bottomWhiteParams.height = UiHelper.scaleHeight(this, 3);
		findViewById(R.id.rlBottomWhiteSpace).setLayoutParams(bottomWhiteParams);

		FrameLayout.LayoutParams cancelButtonParams = (FrameLayout.LayoutParams) findViewById(R.id.btnCancel).getLayoutParams();
		cancelButtonParams.width = UiHelper.scaleWidth(this, 151, 1);
		// The height keeps the 151:59 ratio of the width. For example, a width of 302 gives 302 *
		// 59 / 151 = 118; the cast truncates any fraction. The shutter, retake and continue
		// buttons copy both sizes, so all four buttons match.
		cancelButtonParams.height = (int) ((float) cancelButtonParams.width * 59 / 151);
		findViewById(R.id.btnCancel).setLayoutParams(cancelButtonParams);
		UiHelper.applyColoredBox(this, findViewById(R.id.btnCancel), getColor(R.color.colorGray1));

		FrameLayout.LayoutParams shutterButtonParams = (FrameLayout.LayoutParams) findViewById(R.id.btnShutter).getLayoutParams();
		shutterButtonParams.width = cancelButtonParams.width;
		shutterButtonParams.height = cancelButtonParams.height;
		findViewById(R.id.btnShutter).setLayoutParams(shutterButtonParams);
		UiHelper.applyColoredBox(this, findViewById(R.id.btnShutter), getColor(R.color.colorGreen));
		findViewById(R.id.btnShutter).setPadding(0, UiHelper.scaleWidth(this, 11, 1), 0, UiHelper.scaleWidth(this, 11, 1));

		FrameLayout.LayoutParams retakeButtonParams = (FrameLayout.LayoutParams) findViewById(R.id.btnRetake).getLayoutParams();
		retakeButtonParams.width = cancelButtonParams.width;
		retakeButtonParams.height = cancelButtonParams.height;
		findViewById(R.id.btnRetake).setLayoutParams(retakeButtonParams);
		UiHelper.applyColoredBox(this, findViewById(R.id.btnRetake), getColor(R.color.colorBlue));

		FrameLayout.LayoutParams continueButtonParams = (FrameLayout.LayoutParams) findViewById(R.id.btnContinue).getLayoutParams();
		continueButtonParams.width = cancelButtonParams.width;
		continueButtonParams.height = cancelButtonParams.height;
		findViewById(R.id.btnContinue).setLayoutParams(continueButtonParams);
		UiHelper.applyColoredBox(this, findViewById(R.id.btnContinue), getColor(R.color.colorGreen));

		LinearLayout.LayoutParams shutterSwitchParams = (LinearLayout.LayoutParams) findViewById(R.id.slShutter).getLayoutParams();
		shutterSwitchParams.leftMargin = UiHelper.scaleWidth(this, 18, 1);
		findViewById(R.id.slShutter).setLayoutParams(shutterSwitchParams);

		LinearLayout.LayoutParams continueSwitchParams = (LinearLayout.LayoutParams) findViewById(R.id.slContinue).getLayoutParams();
		continueSwitchParams.leftMargin = UiHelper.scaleWidth(this, 18, 1);
		findViewById(R.id.slContinue).setLayoutParams(continueSwitchParams);

		RelativeLayout.LayoutParams largeButtonParams = (RelativeLayout.LayoutParams) findViewById(R.id.llSecondContainer).getLayoutParams();
		largeButtonParams.topMargin = UiHelper.scaleHeight(this, 35);
		// The container gets equal top and bottom margins, and llSecondBottom reuses the same
		// value as its top margin below.
		largeButtonParams.bottomMargin = largeButtonParams.topMargin;
		findViewById(R.id.llSecondContainer).setLayoutParams(largeButtonParams);

		LinearLayout.LayoutParams centerBottomParams = (LinearLayout.LayoutParams) findViewById(R.id.llSecondBottom).getLayoutParams();
		centerBottomParams.topMargin = largeButtonParams.topMargin;
		findViewById(R.id.llSecondBottom).setLayoutParams(centerBottomParams);
		// endregion

		// region Fonts
		UiHelper.applyFontStyle(this, (Button) findViewById(R.id.btnCancel), 14, "Roboto-Medium.ttf", 2);
		UiHelper.applyFontStyle(this, (Button) findViewById(R.id.btnRetake), 14, "Roboto-Medium.ttf", 2);
		UiHelper.applyFontStyle(this, (Button) findViewById(R.id.btnContinue), 14, "Roboto-Medium.ttf", 2);
		UiHelper.applyFontStyle(this, usernameText, 16, "Roboto-Bold.ttf", 0);

		UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtLookStraight), 14, "Roboto-Light.ttf", 0);
		UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtHitCamera), 14, "Roboto-Light.ttf", 0);

		UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtYourPhoto), 13, "Roboto-Light.ttf", 0);
		UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtGoodPhoto), 13, "Roboto-Light.ttf", 0);
		UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtBadPhoto), 13, "Roboto-Light.ttf", 0);

		UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtcentertitle), 16, "Roboto-Bold.ttf", 0);
		UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtcenterdescription), 14, "Roboto-Light.ttf", 0);
		UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtcenterconclusion), 14, "Roboto-Light.ttf", 0);

		// endregion

		RelativeLayout.LayoutParams relsize = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// Here the offset is half of the full display width and height, read through
		// UiHelper.getDisplayMetrics.
		cameraPreview.setOffset((UiHelper.getDisplayMetrics(this).widthPixels) / 2, (UiHelper.getDisplayMetrics(this).heightPixels) / 2);
		cameraLayout.addView(cameraPreview, 0, relsize);

		int horizontalpadding = UiHelper.scaleWidth(this, 18, 1);
		int verticalpadding = UiHelper.scaleWidth(this, 9, 1);

		findViewById(R.id.txtHitCamera).setPadding(horizontalpadding, verticalpadding, horizontalpadding, verticalpadding);
		findViewById(R.id.llTopContainer).setPadding(horizontalpadding, verticalpadding, horizontalpadding, verticalpadding);

		UiHelper.applyBlackBackground(this, findViewById(R.id.llTopContainer));
		UiHelper.applyBlackBackground(this, findViewById(R.id.txtHitCamera));

		// The dialog appears after the layout is built; its OK button calls CloseOnInvalidId,
		// which finishes the activity.
		if (subjectId == -1) {
			new android.support.v7.app.AlertDialog.Builder(EnrollActivity.this, R.style.Theme_AppCompat_Dialog_Alert).setTitle("Error").setMessage("You can't enroll with this name.").setPositiveButton("OK", new CloseOnInvalidId(this)).create().show();
		}
	}

	/**
	 * Releases the camera and the shutter sound whenever the activity leaves the foreground; the
	 * next shutter tap makes a new player. Failures are ignored so super.onPause always runs.
	 */
	@Override
	protected void onPause() {
		try {
			if (cameraPreview != null)
				cameraPreview.release();
			if (shutterPlayer != null)
				shutterPlayer.release();
			shutterPlayer = null;
		}
		catch (Exception ex) {

		}
		super.onPause();
	}

	/**
	 * A null cameraPreview.camera is the test for a preview that needs to be rebuilt. The facing
	 * is read again from UiHelper.frontCameraEnabled, so a switch made in clickChangeCameraMode is
	 * not carried across the rebuild.
	 */
	@Override
	protected void onResume() {
		if (cameraPreview != null && cameraPreview.camera == null) {
			cameraLayout.removeView(cameraPreview);
			if (UiHelper.frontCameraEnabled)
				cameraMode = CameraInfo.CAMERA_FACING_FRONT;
			else
				cameraMode = CameraInfo.CAMERA_FACING_BACK;
			cameraPreview = new CameraPreview(this, cameraMode, ScaleMode.CROP);
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			RelativeLayout.LayoutParams relsize = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			cameraPreview.setOffset(width / 2, height / 2);
			cameraLayout.addView(cameraPreview, 0, relsize);
		}

		super.onResume();
	}

	/**
	 * Static nested class that reaches the screen only through the activity field, so it can reach
	 * the dialog, the preview and subjectId without an implicit outer reference.
	 */
	static final class EnrollCallback implements RecognitionCallback {

		final EnrollActivity activity;

		/**
		 * Any exception inside the outer try, including a non-JSON body, a missing key, an empty
		 * images array, or a failure in toggleOverlay or startActivity, shows the raw result in a
		 * "Failed" dialog. A status other than "success" does nothing beyond closing the progress
		 * dialog.
		 */
		@Override
		public final void onSuccess(String result) {
			Log.d("KAIROS DEMO", result);
			// The dialog is hidden before parsing, so it closes on every outcome, including a
			// result that cannot be read.
			activity.progressDialog.hide();

			try {
				JSONObject resultOBj = new JSONObject(result);
				JSONArray images = resultOBj.getJSONArray("images");
				JSONObject candidates = images.getJSONObject(0);
				JSONObject transaction = candidates.getJSONObject("transaction");
				// The comparison is exact and case-sensitive; only the literal "success" moves on
				// to the PIN screen.
				if (transaction.getString("status").equals("success")) {
					activity.toggleOverlay();

					try {
						if (activity.cameraPreview != null) {
							// The camera is released before SetPinActivity starts, and a failure
							// here is ignored so the navigation still happens.
							activity.cameraPreview.release();
						}
					} catch (Exception ex) {

					}

					Intent intent = new Intent(activity, SetPinActivity.class);
					intent.putExtra("subjectId", activity.subjectId);
					intent.putExtra("manualpage", activity.manualPage);
					activity.startActivity(intent);

				}

			} catch (Exception ex) {
				try {
					new android.support.v7.app.AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert).setTitle("Failed").setMessage(result).setPositiveButton("OK", new RetakeAfterUnreadableResult(this)).create().show();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		}

		@Override
		public final void onError(String result) {
			Log.d("KAIROS DEMO", result);
			activity.progressDialog.hide();
			try {

				new android.support.v7.app.AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert).setTitle("Failed").setMessage(result).setPositiveButton("OK", new RetakeAfterError(this)).create().show();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		EnrollCallback(EnrollActivity activity) {
			this.activity = activity;
		}
	}

	/**
	 * Listener for the "Failed" dialog that onSuccess shows when the result cannot be handled.
	 */
	static final class RetakeAfterUnreadableResult implements android.content.DialogInterface.OnClickListener {

		final EnrollCallback callback;

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// Restarts the camera preview so the user can take a new photo.
			callback.activity.cameraPreview.camera.startPreview();
		}

		RetakeAfterUnreadableResult(EnrollCallback callback) {
			this.callback = callback;
		}
	}

	/**
	 * Button listener for the dialog shown from onError.
	 */
	static final class RetakeAfterError implements android.content.DialogInterface.OnClickListener {

		final EnrollCallback callback;

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// Restarts the camera preview through the activity held by the callback, the same
			// action as the listener used for unreadable results.
			callback.activity.cameraPreview.camera.startPreview();
		}

		RetakeAfterError(EnrollCallback callback) {
			this.callback = callback;
		}
	}

	/**
	 * Listener for the error dialog that onCreate shows when the intent has no subjectId.
	 */
	static final class CloseOnInvalidId implements android.content.DialogInterface.OnClickListener {

		final EnrollActivity activity;

		@Override
		public final void onClick(DialogInterface dialogInterface, int i) {
			// Closing the activity returns to the previous screen without enrolling.
			activity.finish();
		}

		CloseOnInvalidId(EnrollActivity activity) {
			this.activity = activity;
		}
	}
}
