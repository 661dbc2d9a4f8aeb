package com.brivolin.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivolin.checkin.PhotoTakeActivity;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview. It fits the camera preview in creation time.
 */

public final class CameraPreview extends SurfaceView implements
		SurfaceHolder.Callback {
	private static final String TAG = "CameraPreviewSample";

	private SurfaceHolder surfaceHolder;
	/**
	 * Camera.
	 */
	public Camera camera;

	protected List<Size> previewSizes;
	protected List<Size> pictureSizes;
	protected Camera.Size previewSize;
	protected Camera.Size pictureSize;
	/**
	 * True after surfaceChanged has requested new layout params. The next pass then skips the
	 * layout math and configures the camera.
	 */
	protected boolean layoutDirty = false;

	int cameraId;
	protected Activity activity;
	private int scaleMode;
	/**
	 * Depth of nested surfaceChanged calls. Camera setup is deferred only in the outermost pass.
	 */
	private int layoutPassDepth = 0;
	private static boolean debugLog = true;
	/**
	 * -1 means no offset. Margins are applied only when offsetX >= 0.
	 */
	private int offsetX = -1;
	private int offsetY;
	PreviewReadyListener previewReadyListener = null;

	/**
	 * Create CameraPreview.
	 * 
	 * @param activity
	 *            Activity containing the CameraPreview.
	 * @param cameraId
	 *            ID of the Camera which will be shown through the
	 *            CameraPreview.
	 * @param scaleMode
	 *            ScaleModes for the CameraPreview.
	 */
	public CameraPreview(Activity activity, int cameraId, int scaleMode) {
		super(activity);
		this.activity = activity;
		this.scaleMode = scaleMode;

		// Set SurfaceHolder and register this class as a callback holder. This action will lead to call
		// Overridden surfaceChanged and surfaceCreated methods.
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		//  Setting cameraId
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Camera.getNumberOfCameras() > cameraId) {
			this.cameraId = cameraId;
		} else {
			this.cameraId = 0;
		}

		// Validating camera and getting its parameters: Preview sizes and picture sizes.
		try {
			// If opening fails, camera and both size lists stay null. Later methods check camera
			// for null.
			camera = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Camera.open(this.cameraId) : Camera.open();
			// Every camera has Parameters class. This class has many properties needed for camera usage.
			// In this case we need its preview sizes and picture sizes which we will iterate through to find
			// the nearest compatible size with current device screen
			Camera.Parameters cameraParameters = camera.getParameters();
			previewSizes = cameraParameters.getSupportedPreviewSizes();
			pictureSizes = cameraParameters.getSupportedPictureSizes();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rotates the bitmap by the given degrees and recycles the source bitmap.
	 */
	static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix rotationMatrix = new Matrix();
		rotationMatrix.postRotate(degrees);
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
		// createBitmap may hand back the source itself when nothing changes
		if (rotatedBitmap != bitmap) {
			bitmap.recycle();
		}
		return rotatedBitmap;
	}

	/**
	 * This will be called when picture size of this preview getting is needed.
	 */
	private Size findPictureSize() {
		// The target is 640x480, a 4:3 ratio of about 1.333. An exact match is returned first.
		Size desiredSize = camera.new Size(640, 480);

		// First try to find the exact desired picture size.
		for (Size size : pictureSizes) {
            if (size.equals(desiredSize)) {
            	return size;
            }
        }
		// If same size is not found, we set picture size which is compatible with ratio.
        if(debugLog) Log.v(TAG, "Same picture size not found.");
        Size optimalSize = null;
        float minDiff = Float.MAX_VALUE;

		float targetRatio = (float)desiredSize.width / desiredSize.height;
		for (Size size : pictureSizes) {
		    float ratio = (float) size.width / size.height;
		    // Otherwise the closest ratio among sizes at least 480 wide is chosen, and ties keep
		    // the earlier size. If no size is that wide, the result is null.
		    if (Math.abs(ratio - targetRatio) < minDiff && size.width >= 480) {
		        optimalSize = size;
		        minDiff  = Math.abs(ratio - targetRatio);
		    }
		}

        return optimalSize;
	}

	/**
	 * Release camera. You should call this when you finish using CameraPreview.
	 */
	public final void release() {
		// Calling this again after release does nothing.
		if (camera == null) {
			return;
		}

		// The preview is stopped and its callback cleared before the camera is released.
		camera.stopPreview();
		setPreviewCallback(null);
		camera.release();
		camera = null;
	}

	/**
	 * Set offset to locate origin of its frame not in the center but in the
	 * specified location.
	 * 
	 * @param x
	 *            x position offset.
	 * @param y
	 *            y position offset.
	 */
	public final void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * Get Size of the preview.
	 * 
	 * @return Size of the preview.
	 */
	public final Camera.Size getPreviewSize() {
		return previewSize;
	}

	/**
	 * Set PreviewReadyListener.
	 * 
	 * @param previewReadyListener
	 *            PreviewReadyListener.
	 */
	public final void setOnPreviewReady(PreviewReadyListener previewReadyListener) {
		this.previewReadyListener = previewReadyListener;
	}

	/**
	 * Set PreviewCallback which is set to camera.
	 * 
	 * @param callback
	 *            PreviewCallback.
	 */
	public final void setOneShotPreviewCallback(PreviewCallback callback) {
		if (camera == null) {
			return;
		}

		camera.setOneShotPreviewCallback(callback);
	}

	/**
	 * Set PreviewCallback which is set to camera.
	 * 
	 * @param callback
	 *            PreviewCallback.
	 */
	public final void setPreviewCallback(PreviewCallback callback) {
		if (camera == null) {
			return;
		}

		camera.setPreviewCallback(callback);
	}

	/**
	 * Implements the surface changing event of SurfaceHolder.Callback
	 * 
	 * @param holder
	 *            SurfaceHolder.
	 * @param format
	 *            Surface format.
	 * @param width
	 *            .
	 * @param height
	 *            .
	 */
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height)
    {
		// Incremented on entry. Every exit path decrements it again.
		layoutPassDepth++; // Set depth
		
		// Set camera parameters and Layout parameters
        if (camera != null)
        {
    		try {
    			Camera.Parameters cameraParameters = camera.getParameters();
    			
    			// Checking if current orientation is portrait or landscape
                boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                
                // Layout changes
                if(!layoutDirty)
                {
                	int actualWidth, actualHeight;
                	// Dimensions are normalised so both orientations give the same target ratio.
                	if(portrait)
                	{
                		actualWidth = width;
                		actualHeight = height;
                	}
                	else
                	{
                		actualWidth = height;
                		actualHeight = width;
                	}
                	
        			// Find the closest preview size from list of supported preview sizes to suit current device screen.
        			if(debugLog)
        			{
        				Log.v(TAG, "Listing all supported preview sizes");
                        for (Size size : previewSizes) {
                            Log.v(TAG, "  w: " + size.width + ", h: " + size.height);
                        }
                        Log.v(TAG, "Listing all supported picture sizes");
                        for (Size size : pictureSizes) {
                            Log.v(TAG, "  w: " + size.width + ", h: " + size.height);
                        }
        			}

        			// In portrait a 1080x1920 view gives 1920/1080 = 1.78, which is compared with
        			// width/height of sizes such as 1280x720. A 1920x1080 landscape view gives the
        			// same 1.78.
        			float targetRatio = (float)actualHeight / actualWidth;
        			Size optimalSize = null;
        			float minDiff = Float.MAX_VALUE;
        			for (Size size : previewSizes) {
        				float previewRatio = (float) size.width / size.height;
        				if (Math.abs(previewRatio - targetRatio) < minDiff && size.width >= 480) {
        					optimalSize = size;
        					minDiff  = Math.abs(previewRatio - targetRatio);
        				}
        			}
        			Size desiredPreviewSize = optimalSize;
        			Size desiredPictureSize = findPictureSize();
        			
        			if(debugLog) {
        				Log.v(TAG, "Desired Preview Size - w: " + width + ", h: " + height);
        			}

    				this.previewSize = desiredPreviewSize;
    				this.pictureSize = desiredPictureSize;
    				
    				// Compute approximate preview Size
        			float layoutWidth, layoutHeight;
        			// In portrait the preview is rotated on screen, so its width and height swap
        			// for layout.
        			if (portrait) {
        				layoutHeight = desiredPreviewSize.width;
        				layoutWidth = desiredPreviewSize.height;
        			} else {
        				layoutWidth = desiredPreviewSize.width;
        				layoutHeight = desiredPreviewSize.height;
        			}
        			
        			float scale;
        			
        			// Example: a 640x480 preview in portrait gives a 480x640 layout. In a
        			// 1080x1920 view, scaleX is 2.25 and scaleY is 3. CROP takes 3, giving
        			// 1440x1920; FIT takes 2.25, giving 1080x1440.
        			float scaleY = height / layoutHeight;
        			float scaleX = width / layoutWidth;
        			
        			if(scaleMode == ScaleMode.CROP)
        			{
        				scale  = (scaleY > scaleX) ? scaleY : scaleX;
        			}
        			else // scaleMode == ScaleMode.FIT
        			{
        				scale  = (scaleY < scaleX) ? scaleY : scaleX;
        			}
        			            			
        			// The cast requires the parent to be a RelativeLayout.
        			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
        			
        			int previewHeight = (int) (layoutHeight * scale);
        			int previewWidth = (int)  (layoutWidth * scale);
        			
        			if(debugLog) {
        					Log.v(TAG, "Preview Layout Size - w: " + previewWidth + ", h: " + previewHeight);
            				Log.v(TAG, "Scale factor: " + scale);
        			}
        			if(previewWidth != getWidth() || previewHeight != getHeight())
        			{
        				layoutParams.height = previewHeight;
        				layoutParams.width = previewWidth;
        				// Centres the preview on (offsetX, offsetY). With offsetX 540 and width
        				// 1440, leftMargin is -180.
        				if(offsetX >= 0)
        				{
        					layoutParams.topMargin = offsetY - (previewHeight / 2);
        					layoutParams.leftMargin = offsetX - (previewWidth / 2);
        				}
        				
        				setLayoutParams(layoutParams);
        				// The resize is expected to come back as another surfaceChanged, which
        				// then configures the camera.
        				layoutDirty = true;
        			}
        			else
        			{
        				layoutDirty = false;
        			}

        			// Layout was resized in the outermost pass; skip camera setup and preview start for now.
        			if (layoutDirty && layoutPassDepth <= 1) {
        				layoutPassDepth--;
        				return;
        			}
                }
                
                // Set Camera parameters.
				// Rotate camera preview properly for device supporting and not supporting API lvl 8.
            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					cameraParameters.set("orientation", portrait ? "portrait" : "landscape");
				} else {
					// Display rotation maps to a fixed preview angle (0 gives 90, 90 gives 0, 180
					// gives 270, 270 gives 180). The sensor's own orientation is not consulted.
					int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
					int degrees = 90;
					switch (rotation) {
						case Surface.ROTATION_0: degrees = 90; break;
						case Surface.ROTATION_90: degrees = 0; break;
						case Surface.ROTATION_180: degrees = 270; break;
						case Surface.ROTATION_270: degrees = 180; break;
					}
					Log.v(TAG, "angle: " + degrees);
					camera.setDisplayOrientation(degrees);
				}

				// Even if screen orientation changed, Camera preview is not changed. So its properties like size aren't changed too.
				// But size of SurfaceView is setting physically through RelativeLayout ( see above: layoutParams ).
				cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
                cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
                
                if(debugLog) {
                	Log.v(TAG, "Preview Actual Size - w: " + previewSize.width
                			+ ", h: " + previewSize.height);
                	Log.v(TAG, "Picture Actual Size - w: " + pictureSize.width
                			+ ", h: " + pictureSize.height);
    			}
                
				// Any exception in this block is swallowed, and the preview is still started with
				// whatever parameters the camera already holds.
				camera.setParameters(cameraParameters);

				layoutDirty = false;
            }catch(Exception ex){}
        }

		// Without a camera, as when it failed to open, there is no preview to start.
		if (camera != null) {
			try {
				// Runs even when the setup above threw. Autofocus starts only when the activity's
				// class is exactly PhotoTakeActivity.
				camera.startPreview();
				if(activity.getClass() == PhotoTakeActivity.class) {
					camera.autoFocus(((PhotoTakeActivity)activity).mAutoFocusCallback);
				}
			} catch (Exception e) {
				Log.w(TAG, "Failed to start preview: " + e.getMessage());

				// Remove failed size
				this.previewSizes.remove(this.previewSize);
				previewSize = null;

				if (this.previewSizes.size() <= 0) {
					Toast.makeText(this.activity, "Can't start preview",
							Toast.LENGTH_LONG).show();
					Log.w(TAG, "Gave up starting preview");
				}
			}
		}
		
		layoutPassDepth--;
	}

	/**
	 * Called when surface created. Sets to display a frame which is coming from
	 * camera using {@link #camera}.
	 * 
	 * @param holder
	 *            SurfaceHolder.
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		try {
			// An IOException releases and clears the camera. Other exceptions are only printed.
			camera.setPreviewDisplay(surfaceHolder);
			if (this.activity.getClass() == PhotoTakeActivity.class) {
				camera.setPreviewCallback(((PhotoTakeActivity) activity).previewCallback);
			}
		} catch (IOException e) {
			try {
				camera.release();
			} catch (Exception e1) {
			}
			camera = null;
		} catch (RuntimeException e) {
         	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	/**
	 * Called when surface destroyed. Releases camera for when other application
	 * needs camera.
	 * 
	 * @param holder
	 *            SurfaceHolder.
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Frees the camera whenever the surface goes away.
		release();
	}
}
