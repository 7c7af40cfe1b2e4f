// Stand-in for Banner 1.x (com.youth.banner), not served by any registry:
// only the members this app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** The app's way of making a page's ImageView and loading an image into it. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public abstract ImageView createImageView(Context context);
}
