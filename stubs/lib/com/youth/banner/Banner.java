// Stand-in for Banner 1.x (com.youth.banner), not served by any registry:
// only the members this app calls.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

/**
 * The app sets the banner up but never hands it images (no setImages/start call), so this
 * stand-in keeps the settings it is given and shows no page: there is nothing to play or click.
 */
public class Banner extends FrameLayout {
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private int bannerStyle, indicatorGravity;
    private boolean autoPlay;

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public void stopAutoPlay() {
        autoPlay = false;
    }
}
