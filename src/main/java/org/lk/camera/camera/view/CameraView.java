/*
 * Owns the device camera for a preview surface: it opens the camera of the current facing when the
 * surface is created, starts the preview once the surface has a size, and releases the camera when
 * the surface goes away. Flash, zoom, pictures and video all act on that open camera, and each
 * returns early or gives 0, false or null while none is open. Pictures and videos go under the
 * app's external files directories, named by the current time in milliseconds.
 */
package org.lk.camera.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.lk.camera.utils.PictureSizeUtil;

/**
 * The camera preview. It opens the back or front camera while its surface exists and carries out
 * each CameraOperation on it; pictures and videos go to the app's external files.
 */
public class CameraView extends SurfaceView implements CameraOperation, SurfaceHolder.Callback {

	public enum FlashMode {
		/**
		 * Each constant carries the Camera.Parameters string that setFlashMode looks for in the
		 * supported list and applies.
		 */
		ON(Camera.Parameters.FLASH_MODE_ON), OFF(Camera.Parameters.FLASH_MODE_OFF), AUTO(Camera.Parameters.FLASH_MODE_AUTO);

		private final String value;

		FlashMode(String value) {
			this.value = value;
		}
	}

	private Camera mCamera;
	private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	private FlashMode mFlashMode = FlashMode.OFF;
	private MediaRecorder mMediaRecorder;
	private File mRecordFile;

	public CameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// When the device has no camera of this facing, mCamera stays null.
		int id = findCamera(mFacing);
		if (id >= 0) {
			mCamera = Camera.open(id);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			// Releasing frees the camera for the reopen in switchCamera, and nulling it makes the
			// other methods return early.
			mCamera.release();
			mCamera = null;
		}
	}

	private static int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Returns the first id whose facing matches, or -1 when none does.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing)
				return i;
		}
		return -1;
	}

	/**
	 * Sizes come from PictureSizeUtil, which needs the view's size: call it once laid out.
	 */
	private void startPreview() {
		// Returning here leaves the preview off until a later surfaceChanged or switchCamera call.
		if (mCamera == null || getHeight() == 0)
			return;
		Camera.Parameters params = mCamera.getParameters();
		Camera.Size previewSize = PictureSizeUtil.measurePreviewSize(this, params);
		params.setPreviewSize(previewSize.width, previewSize.height);
		Camera.Size pictureSize = PictureSizeUtil.measurePictureSize(this, params);
		params.setPictureSize(pictureSize.width, pictureSize.height);
		// Both sizes are put into the parameters first and committed in one setParameters call.
		mCamera.setParameters(params);
		try {
			mCamera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	private File newFile(String type, String suffix) {
		File dir = getContext().getExternalFilesDir(type);
		dir.mkdirs();
		// Two files made in the same millisecond get the same name.
		return new File(dir, System.currentTimeMillis() + suffix);
	}

	/**
	 * Kept only where the camera supports the mode.
	 */
	@Override
	public void setFlashMode(FlashMode flashMode) {
		if (mCamera == null)
			return;
		Camera.Parameters params = mCamera.getParameters();
		// getSupportedFlashModes is null on a camera without flash, and an unsupported mode leaves
		// both the camera and mFlashMode unchanged, so getFlashMode keeps reporting the old mode.
		if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(flashMode.value)) {
			params.setFlashMode(flashMode.value);
			mCamera.setParameters(params);
			mFlashMode = flashMode;
		}
	}

	@Override
	public FlashMode getFlashMode() {
		return mFlashMode;
	}

	@Override
	public void takePicture(Camera.PictureCallback pictureCallback, final CameraContainer.TakePictureListener listener) {
		if (mCamera == null)
			return;
		if (pictureCallback == null) {
			pictureCallback = new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					File file = newFile(Environment.DIRECTORY_PICTURES, ".jpg");
					try {
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						file = null;
					}
					// Taking a picture stops the preview.
					camera.startPreview();
					if (listener != null)
						listener.onTakePictureEnd(file);
				}
			};
		}
		mCamera.takePicture(null, null, pictureCallback);
	}

	@Override
	public boolean startRecord() {
		// A recorder that is already present means a recording is running, so a second start
		// returns false.
		if (mCamera == null || mMediaRecorder != null)
			return false;
		mRecordFile = newFile(Environment.DIRECTORY_MOVIES, ".mp4");
		mMediaRecorder = new MediaRecorder();
		// The camera must be unlocked before MediaRecorder can take it over, and releaseRecorder
		// locks it again.
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);
		// MediaRecorder needs this order: sources first, then the output format, then the encoders
		// and the output file, then prepare and start.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setOutputFile(mRecordFile.getPath());
		mMediaRecorder.setPreviewDisplay(getHolder().getSurface());
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Drops the half-built recorder and relocks the camera, so a later startRecord can try
			// again.
			releaseRecorder();
			return false;
		}
	}

	private void releaseRecorder() {
		mMediaRecorder.release();
		mMediaRecorder = null;
		mCamera.lock();
	}

	/**
	 * Stops the recording and returns the video's thumbnail, or null without one.
	 */
	@Override
	public Bitmap stopRecord() {
		if (mMediaRecorder == null)
			return null;
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop fails when nothing was recorded yet
			e.printStackTrace();
		}
		releaseRecorder();
		// mRecordFile is still set from startRecord, since only the recorder is cleared.
		return ThumbnailUtils.createVideoThumbnail(mRecordFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * Between the back and the front camera, where the device has both.
	 */
	@Override
	public void switchCamera() {
		int facing = mFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		// On a device with only one facing, the open camera stays as it is.
		if (findCamera(facing) < 0)
			return;
		surfaceDestroyed(getHolder());
		mFacing = facing;
		surfaceCreated(getHolder());
		// The surface itself is not recreated, so no surfaceChanged follows and the preview is
		// started here.
		startPreview();
	}

	@Override
	public int getMaxZoom() {
		if (mCamera == null)
			return 0;
		Camera.Parameters params = mCamera.getParameters();
		// The value 0 covers both no open camera and no zoom support, and setZoom uses it as its
		// guard.
		return params.isZoomSupported() ? params.getMaxZoom() : 0;
	}

	@Override
	public void setZoom(int zoom) {
		if (getMaxZoom() == 0)
			return;
		Camera.Parameters params = mCamera.getParameters();
		params.setZoom(zoom);
		mCamera.setParameters(params);
	}

	@Override
	public int getZoom() {
		return mCamera == null ? 0 : mCamera.getParameters().getZoom();
	}
}
