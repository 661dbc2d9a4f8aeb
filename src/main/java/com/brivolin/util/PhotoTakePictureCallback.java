/*
 * Runs when the camera delivers a JPEG in the photo-taking flow. After building the image, it
 * hides the activity's loading dialog and restores its default brightness. It then releases the
 * preview's camera, starts the PIN screen and finally allows another capture.
 */
package com.brivolin.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.hardware.Camera;

import com.brivolin.checkin.PhotoTakeActivity;
import com.brivolin.checkin.PinActivity;
import com.brivolin.checkin.UiHelper;

/**
 * Turns a capture into a rotated grayscale bitmap, hands it over through UiHelper.capturedFace and
 * opens PinActivity.
 */
public final class PhotoTakePictureCallback implements Camera.PictureCallback {
	final CameraPreview preview;
	final PhotoTakeActivity activity;
      
	public PhotoTakePictureCallback(CameraPreview cameraPreview, PhotoTakeActivity activity) {
		preview = cameraPreview;
		this.activity = activity;
	}
	
	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		// If reading the camera info or rotating fails, the decoded bitmap is kept unrotated and
		// processing goes on.
		try {
			// Getting camera informations
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Camera info is read for the id given by the front or back facing constant, chosen by
			// UiHelper.frontCameraEnabled, not by the preview's camera id.
			if(UiHelper.frontCameraEnabled) {
                Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
			} else {
                Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
			}
			// Rotating the captured image based on Camera orientation
			bitmap = CameraPreview.rotateBitmap(bitmap, info.orientation);
		} catch (Exception e) {
		}

		// Creating a Black and White Image
		Bitmap bwBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bwBitmap);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns each pixel gray when drawn through this paint.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bitmap, 0, 0, paint);

		// The result travels in a static UiHelper field, not in the intent.
		UiHelper.capturedFace = bwBitmap;
		activity.loadingDialog.hide();
		activity.setScreenBrightness(activity.defaultBrightness);
		try {
			// Stops the preview and frees the camera before the next screen starts; release
			// returns early if the camera is already null, and any exception is ignored.
			if (activity.cameraPreview != null)	activity.cameraPreview.release();
		} catch (Exception e) {
		}
		
		Intent intent = new Intent(activity, PinActivity.class);
		activity.startActivity(intent);
		// Set only after the next activity is started, so a new capture is allowed once this one
		// is done.
		activity.canTakePicture = true;
	}
}
