package org.lk.camera.imageloader;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Sizes for decoding a picture no larger than the ImageView that shows it.
 */
public class ImageSizeUtil
{
    /**
     * The sample size that keeps the decoded image at least reqWidth x reqHeight: the smaller of
     * the whole width and height ratios, e.g. 800x600 for 100x100 gives 6.
     */
    public static int caculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight)
    {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (width > reqWidth && height > reqHeight)
        {
            inSampleSize = Math.min(width / reqWidth, height / reqHeight);
        }
        return inSampleSize;
    }

    /**
     * The view's measured size, else its layout size, else its max size, else the screen's.
     */
    public static ImageSize getImageViewSize(ImageView imageView)
    {
        ImageSize imageSize = new ImageSize();
        DisplayMetrics displayMetrics = imageView.getContext().getResources()
                .getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        imageSize.width = firstSize(imageView.getWidth(), lp == null ? 0 : lp.width,
                imageView.getMaxWidth(), displayMetrics.widthPixels);
        imageSize.height = firstSize(imageView.getHeight(), lp == null ? 0 : lp.height,
                imageView.getMaxHeight(), displayMetrics.heightPixels);
        return imageSize;
    }

    private static int firstSize(int measured, int layout, int max, int screen)
    {
        if (measured > 0)
            return measured;
        if (layout > 0)
            return layout;
        if (max > 0 && max != Integer.MAX_VALUE)
            return max;
        return screen;
    }

    public static class ImageSize
    {
        int width;
        int height;
    }
}
