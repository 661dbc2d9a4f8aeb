/*
 * Count and info look-ups register both cameras before answering. takePicture calls its callbacks
 * in order: shutter, then raw with null, then JPEG.
 */
package com.brivolin.host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the tablet's camera device under Robolectric, the host here: a front and a back
 * camera are there from the first look-up, and takePicture hands the JPEG callback the picture
 * last given to {@link #picture}. Parameters, preview frames (invokePreviewCallback) and focus are
 * ShadowCamera's. Registered for the whole run in robolectric.properties; Robolectric does not
 * reset {@link #picture}, so whoever sets it clears it.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    /** The JPEG that the next takePicture delivers. */
    public static byte[] picture;

    @RealObject
    private Camera camera;

    private int displayOrientation;

    private static void registerCameras() {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            front.orientation = 270;
            addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
        }
    }

    @Implementation
    protected static int getNumberOfCameras() {
        registerCameras();
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        registerCameras();
        ShadowCamera.getCameraInfo(cameraId, cameraInfo);
    }

    /**
     * Kept here: ShadowCamera writes the display angle into the camera's registered CameraInfo,
     * which must keep the sensor's own orientation.
     */
    @Implementation
    protected void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            // If picture was never set, or was cleared, the JPEG callback gets null, unlike a real
            // camera, which passes the captured image.
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
