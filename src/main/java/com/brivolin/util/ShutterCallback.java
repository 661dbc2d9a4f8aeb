/*
 * A shutter callback holding its preview; onShutter does nothing, so the shutter event has no
 * effect.
 */
package com.brivolin.util;

import android.hardware.Camera;

public final class ShutterCallback implements Camera.ShutterCallback {
	final CameraPreview preview;
    
    public ShutterCallback(CameraPreview preview){
        this.preview = preview;
    }

	@Override
	public final void onShutter() {
		
	}
}
