package com.brivolin.util;

import android.hardware.Camera;

/**
 * Implements Camera.ShutterCallback. onShutter does nothing.
 */
public final class RawPictureCallback implements Camera.ShutterCallback {
	final CameraPreview preview;
    
    public RawPictureCallback(CameraPreview preview){
        this.preview = preview;
    }

	@Override
	public final void onShutter() {
		
	}
}
