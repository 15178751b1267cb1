package org.lk.camera.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

/**
 * The container that the camera screen holds: it shows the CameraView preview and hands each
 * operation on to it.
 */
public class CameraContainer extends FrameLayout implements CameraOperation {
	private CameraView mCameraView;

	public CameraContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCameraView = new CameraView(context);
		addView(mCameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setFlashMode(CameraView.FlashMode flashMode) {
		mCameraView.setFlashMode(flashMode);
	}

	@Override
	public CameraView.FlashMode getFlashMode() {
		return mCameraView.getFlashMode();
	}

	@Override
	public void takePicture(Camera.PictureCallback pictureCallback, TakePictureListener listener) {
		mCameraView.takePicture(pictureCallback, listener);
	}

	@Override
	public boolean startRecord() {
		return mCameraView.startRecord();
	}

	@Override
	public Bitmap stopRecord() {
		return mCameraView.stopRecord();
	}

	@Override
	public void switchCamera() {
		mCameraView.switchCamera();
	}

	@Override
	public int getMaxZoom() {
		return mCameraView.getMaxZoom();
	}

	@Override
	public void setZoom(int zoom) {
		mCameraView.setZoom(zoom);
	}

	@Override
	public int getZoom() {
		return mCameraView.getZoom();
	}

	public interface TakePictureListener {
		/**
		 * @param file the saved JPEG, or null when it could not be written
		 */
		void onTakePictureEnd(File file);
	}
}
