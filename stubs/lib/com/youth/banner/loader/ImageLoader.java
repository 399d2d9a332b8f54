/*
 * Stand-in for the banner library's ImageLoader (com.youth.banner, not served by any registry):
 * makes each page's ImageView and fills it with a picture.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
