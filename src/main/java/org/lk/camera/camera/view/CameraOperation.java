package org.lk.camera.camera.view;

import android.graphics.Bitmap;
import android.hardware.Camera;

/**
 * Camera control contract: flash, still capture, recording, front/back switching and zoom, where
 * getMaxZoom reports the upper zoom value.
 */
public interface CameraOperation {

	/**
	 * set the flashMode by camera's Hardware support
	 * 
	 * @param flashMode
	 */
	void setFlashMode(CameraView.FlashMode flashMode);
	
	CameraView.FlashMode getFlashMode();
	
	/**
	 * @param pictureCallback NULL can be passed
	 * @param listener
	 */
	void takePicture(Camera.PictureCallback pictureCallback, CameraContainer.TakePictureListener listener);

	boolean startRecord();
	
	Bitmap stopRecord();

	void switchCamera();
	
	int getMaxZoom();

	void setZoom(int zoom);
	
	int getZoom();
}
