/*
 * Exercises the camera screen under Robolectric shadows. Two fake cameras are registered, the
 * activity is built, and the preview surface callbacks are fired by hand before any button is
 * pressed. The test then reads the CameraView's private camera and recorder by reflection. It
 * checks preview and picture sizes, the saved picture and its toast, the flash mode, zoom from the
 * seek bar, a record start and stop, the switch to the front camera, and the return button.
 */
package com.alberen.fishing.camera;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alberen.fishing.AppTest;
import com.alberen.fishing.R;

import java.io.File;

import org.junit.Test;
import org.lk.camera.camera.view.CameraView;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CameraActivityTest extends AppTest {

	/**
	 * Registers camera info under the given id with ShadowCamera, so the shadowed camera list
	 * reports a camera of that facing; ids 0 and 1 here give a back and a front camera.
	 */
	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	@Test
	public void theCameraScreenTakesAPictureSetsFlashSwitchesZoomsAndRecords() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		CameraView view = (CameraView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
		// The host's part: the preview's surface is created and sized.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Firing creation and then the size change lets the view start its preview, which the
		// isPreviewing check below confirms.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		// mCamera is private to CameraView, so reflection reads the camera the view opened.
		Camera camera = ReflectionHelpers.getField(view, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// Of the camera's sizes on a 320x470 screen: no preview lies between the screen's area and
		// twice it, so the largest is taken; the picture is the first between half of it and all.
		assertEquals(640, camera.getParameters().getPreviewSize().width);
		assertEquals(480, camera.getParameters().getPreviewSize().height);
		assertEquals(320, camera.getParameters().getPictureSize().width);
		assertEquals(240, camera.getParameters().getPictureSize().height);

		activity.findViewById(R.id.bt_take).performClick();
		File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		assertEquals(1, pictures.listFiles().length);
		// The toast is the saved-message prefix followed by the path of the single new file in the
		// pictures directory.
		assertEquals("已保存：" + pictures.listFiles()[0].getPath(), ShadowToast.getTextOfLatestToast());

		// One press on flash moves the mode to AUTO in both the view and the camera parameters.
		activity.findViewById(R.id.bt_flash).performClick();
		assertEquals(CameraView.FlashMode.AUTO, view.getFlashMode());
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera.getParameters().getFlashMode());

		// Zoom support and a maximum of 10 are set on the shadow's parameters, so seek bar
		// progress 50 scales to zoom 5 against that maximum.
		camera.getParameters().set("zoom-supported", "true");
		camera.getParameters().set("max-zoom", "10");
		((SeekBar) activity.findViewById(R.id.seek_zoom)).setProgress(50);
		assertEquals(5, view.getZoom());

		// The first press starts recording; the second stops it and releases the same recorder
		// object.
		activity.findViewById(R.id.bt_record).performClick();
		MediaRecorder recorder = ReflectionHelpers.getField(view, "mMediaRecorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		activity.findViewById(R.id.bt_record).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

		// Switching releases the back camera and opens id 1, the front one.
		activity.findViewById(R.id.bt_switch).performClick();
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		activity.findViewById(R.id.camera_return).performClick();
		assertTrue(activity.isFinishing());
	}
}
