/*
 * A shutter callback that keeps the preview it was given and does nothing when the shutter fires.
 */
package com.brivolin.util;

import android.hardware.Camera;

public final class NoOpShutterCallback implements Camera.ShutterCallback {
	final CameraPreview preview;
	
	public NoOpShutterCallback(CameraPreview cameraPreview) {
		this.preview = cameraPreview;
	}

	@Override
	public final void onShutter() {
		
	}

}
