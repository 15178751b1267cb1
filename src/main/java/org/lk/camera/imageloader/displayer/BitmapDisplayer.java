/*
 * Shows either a decoded Bitmap or a placeholder resource in an ImageView.
 */
package org.lk.camera.imageloader.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * load picture
 */
public interface BitmapDisplayer
{
    void display(Bitmap bitmap, ImageView imageView);


    void display(int placeHolerResId, ImageView imageView);
}
