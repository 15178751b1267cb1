/*
 * Fetches an image over HTTP in one of two ways: copying the raw bytes to a file, or decoding a
 * Bitmap sized for an ImageView. The Bitmap path decodes twice from one buffered stream. It first
 * reads only the bounds to work out a sample size through ImageSizeUtil, then rewinds and reads
 * the pixels. Both methods catch every exception, print it and report failure as false or null,
 * and close their streams in finally.
 */
package org.lk.camera.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * download the picture's utils
 */
public class DownloadImgUtils
{

    /**
     * Returns true only after every byte has been copied and flushed; on any failure the file may
     * be left partly written and false is returned.
     */
    public static boolean downloadImgByUrl(String urlStr, File file)
    {
        FileOutputStream fos = null;
        InputStream is = null;
        try
        {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            fos = new FileOutputStream(file);
            // Copies in 512-byte chunks until read() signals end of stream with -1.
            byte[] buf = new byte[512];
            int len = 0;
            while ((len = is.read(buf)) != -1)
            {
                fos.write(buf, 0, len);
            }
            fos.flush();
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (is != null)
                    is.close();
            } catch (IOException e)
            {
            }
            try
            {
                if (fos != null)
                    fos.close();
            } catch (IOException e)
            {
            }
        }
        return false;
    }

    public static Bitmap downloadImgByUrl(String urlStr,
            ImageView imageView)
    {
        FileOutputStream fos = null;
        InputStream is = null;
        try
        {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            is = new BufferedInputStream(conn.getInputStream());

            // No mark limit: on a slow network fewer bytes are available now than the bounds
            // decode reads, and reset() must still rewind to the first byte.
            is.mark(Integer.MAX_VALUE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight but
            // still consumes header bytes, so the stream must be rewound before the real decode.
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

            ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageView);
            /**
             *  Get the ideal scale
             */
            int inSampleSize = ImageSizeUtil.caculateInSampleSize(options,
                    imageSize.width, imageSize.height);
            // A sample size of 2 halves each dimension, e.g. a 2000x1500 image decodes to
            // 1000x750.
            options.inSampleSize = inSampleSize;
            //重新回归进行加载
            options.inJustDecodeBounds = false;
            is.reset();
            bitmap = BitmapFactory.decodeStream(is, null, options);
            conn.disconnect();
            return bitmap;
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (is != null)
                    is.close();
            } catch (IOException e)
            {
            }
            try
            {
                if (fos != null)
                    fos.close();
            } catch (IOException e)
            {
            }
        }
        // Reached only when an exception was caught.
        return null;
    }
}
