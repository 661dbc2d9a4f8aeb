/*
 * A picture callback that keeps the preview it was given and ignores the picture data.
 */
package com.brivolin.util;

import android.hardware.Camera;

public final class NoOpPictureCallback implements Camera.PictureCallback {
	final CameraPreview preview;
	
	public NoOpPictureCallback(CameraPreview cameraPreview) {
		preview = cameraPreview;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		
	}

}
