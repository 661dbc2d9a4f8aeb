package com.brivolin.util;

/**
 * Listener for preview ready event from CameraPreview. 
 */
public interface PreviewReadyListener
{
}
