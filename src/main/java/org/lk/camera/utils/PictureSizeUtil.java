/*
 * Picks camera preview and picture sizes by comparing each supported size's area with the
 * on-screen view's area, and logs the candidates. Both measure methods take the two ends of the
 * supported list and keep the wider one as the largest candidate. If that is still smaller than
 * the view it is chosen; otherwise they scan for the first size inside an area band.
 */
package org.lk.camera.utils;

import android.hardware.Camera;
import android.util.Log;
import android.view.View;

import java.util.List;

public class PictureSizeUtil {

	/**
	 * Ratio of 1920 to the view height, e.g. 1.5 for a view 1280 pixels tall.
	 */
	public static float getScale(View mScreenView) {
		Log.e("LOG","1920,"+ mScreenView.getHeight());
		return 1920f/mScreenView.getHeight();
	}
	
	/**
	 * An empty supported list makes get() throw. screenArea is the view's area, e.g. 1080x1920 =
	 * 2,073,600.
	 */
	public static Camera.Size measurePreviewSize(View mScreenView ,Camera.Parameters mCameraParams) {
		float cameraWHScale = mScreenView.getWidth() / mScreenView.getHeight();
		float screenArea = mScreenView.getWidth() * mScreenView.getHeight();

		List<Camera.Size> previewSizes = mCameraParams.getSupportedPreviewSizes();
		Camera.Size maxPreviewSize = previewSizes.get(previewSizes.size() - 1);
		Camera.Size heiPreviewSize = previewSizes.get(previewSizes.size() - 1);
		Camera.Size minPreviewSize = previewSizes.get(0);
		Camera.Size finalPreviewSize;

		// When the list runs largest first, the ends are swapped so heiPreviewSize is the wider
		// end and maxPreviewSize the narrower.
		if (heiPreviewSize.width < minPreviewSize.width) {
			maxPreviewSize = heiPreviewSize;
			heiPreviewSize = minPreviewSize;
		}
		
		for (Camera.Size size : previewSizes) {
			Log.e("LOG", "previews = " + size.width + "," + size.height);
		}

		// If even the wider end is smaller than the view, it is used as is.
		if (heiPreviewSize.width * heiPreviewSize.height < screenArea) {
			finalPreviewSize = heiPreviewSize;
		} else {
			finalPreviewSize = maxPreviewSize;
			for (Camera.Size cSize : previewSizes) {
				// First size in list order whose area lies strictly between one and two view
				// areas. For a 1080x1440 view (1,555,200), 1920x1080 (2,073,600) matches. If none
				// matches, maxPreviewSize is kept.
				if (cSize.width * cSize.height > screenArea
						&& (cSize.width * cSize.height < 2 * screenArea)) {
					finalPreviewSize = cSize;
					break;
				}
			}
		}

		
		Log.e("LOG", "screen = " + mScreenView.getWidth() + "," + mScreenView.getHeight());
		Log.e("LOG", "preview = " + finalPreviewSize.width + "," + finalPreviewSize.height);
		
		return finalPreviewSize;
	}

	public static Camera.Size measurePictureSize(View mScreenView, Camera.Parameters mCameraParams) {
		float cameraWHScale = mScreenView.getWidth() / mScreenView.getHeight();
		float screenArea = mScreenView.getWidth() * mScreenView.getHeight();

		List<Camera.Size> pictureSizes = mCameraParams.getSupportedPictureSizes();
		Camera.Size maxPictureSize = pictureSizes.get(pictureSizes.size() - 1);
		Camera.Size heiPictureSize = pictureSizes.get(pictureSizes.size() - 1);
		Camera.Size minPictureSize = pictureSizes.get(0);
		Camera.Size finalPictureSize;

		if (heiPictureSize.width < minPictureSize.width) {
			maxPictureSize = heiPictureSize;
			heiPictureSize = minPictureSize;
		}

		for (Camera.Size size : pictureSizes) {
			Log.e("LOG", "pictures = " + size.width + "," + size.height);
		}
		
		if (heiPictureSize.width * heiPictureSize.height < screenArea) {
			finalPictureSize = heiPictureSize;
		} else {
			finalPictureSize = maxPictureSize;
			for (Camera.Size cSize : pictureSizes) {
				// The picture band is half to one view area, e.g. 1,036,800 to 2,073,600 for a
				// 1080x1920 view, where 1600x1200 (1,920,000) fits.
				if (cSize.width * cSize.height > (screenArea * 0.5)
						&& (cSize.width * cSize.height < screenArea)) {
					finalPictureSize = cSize;
					break;
				}

			}
		}
		
		Log.e("LOG", "picture = " + finalPictureSize.width + "," + finalPictureSize.height);
		
		return finalPictureSize;
	}
}
