/*
 * Handles a captured JPEG for the enrollment screen. It decodes the JPEG, rotates it by the
 * orientation of the camera the preview opened, and draws a grayscale copy. That copy goes to the
 * EnrollActivity, which shows it, toggles its overlay and reenables the shutter.
 */
package com.brivolin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.hardware.Camera;

import com.brivolin.checkin.EnrollActivity;

public final class JpegPictureCallback implements Camera.PictureCallback {
	final CameraPreview preview;
	final EnrollActivity activity;
   
	public JpegPictureCallback(CameraPreview cameraPreview, EnrollActivity activity) {
		preview = cameraPreview;
		this.activity = activity;
	}
	
	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		Camera.CameraInfo info = new Camera.CameraInfo();
		// preview.cameraId is the id CameraPreview settled on, which is 0 when the requested id
		// was out of range.
		Camera.getCameraInfo(preview.cameraId, info);
		
		// Rotate image if needed
		Bitmap rotatedBitmap = CameraPreview.rotateBitmap(bitmap, info.orientation);
        
		// Turn image to black and white
		Bitmap bwBitmap = Bitmap.createBitmap(rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bwBitmap);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each pixel to its gray level, so drawing through this paint fills the
		// RGB_565 bitmap with gray tones.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(rotatedBitmap, 0, 0, paint);
		activity.capturedBitmap = bwBitmap;
		activity.takenPhoto.setImageBitmap(activity.capturedBitmap);
		
		activity.toggleOverlay();

		// Set last, after the photo is shown, so the shutter is reenabled only once this capture
		// is handled.
		activity.shutterEnabled = true;
	}

}
