/*
 * A raw picture callback that keeps the preview it was given and ignores the raw image data.
 */
package com.brivolin.util;

import android.hardware.Camera;

public final class RawPictureCallback implements Camera.PictureCallback {
	final CameraPreview preview;
    
    public RawPictureCallback(CameraPreview preview){
        this.preview = preview;
    }

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		
	}
}
