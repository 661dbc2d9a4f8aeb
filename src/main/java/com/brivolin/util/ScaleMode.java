package com.brivolin.util;

/**
 * Scale modes for CameraPreview.
 */
public final class ScaleMode {
	/** 
	 * Cropping mode. Preview can be larger than given layout size,
	 * but preview frame will not be empty.
	 */
	public static final int CROP = 1;
	/**
	 * Fitting mode. Preview can be smaller than given layout size,
	 * but preview frame will not be empty.
	 */
	public static final int FIT = 2;
	/**
	 * Lists every mode constant in declaration order.
	 */
	private final static int[] values = {CROP, FIT};
	
	
    // Prevent this class from being instanced.
    protected ScaleMode() {}
}
