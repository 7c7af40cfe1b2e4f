/*
 * Wraps Glide to load any model Glide accepts, such as a URL, file or resource, into an ImageView.
 * The methods can show a plain image, a circle crop or rounded corners. All but loadImage2 bind
 * the request to the application object from App.getApp(), so the load is not tied to a screen's
 * lifecycle. loadImage2 binds the request to the caller's Activity instead. In each method,
 * loadErr is used both as the placeholder and as the error drawable.
 */
package com.vallenia.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.vallenia.App;

/**
 * Glide封装
 */
public class ImageLoadUtils {


    /**
     * 加载图片
     *
     * @param url
     * @param iv
     */
    public static void loadImage(Object url, ImageView iv, int loadErr) {
        RequestOptions requestOptions = new RequestOptions();
        // The same drawable is shown while the image loads and if the load fails.
        requestOptions.placeholder(loadErr).error(loadErr);
        Glide.with(App.getApp()).load(url).apply(requestOptions).into(iv);
    }

    /**
     * 加载图片
     *
     * @param url
     * @param iv
     */
    public static void loadImage2(Object url, ImageView iv, Context context) {
        // The context must be an Activity, because the cast throws otherwise. Nothing loads once
        // MyUtils.isDestroy reports the Activity as destroyed.
        if (!MyUtils.isDestroy((Activity) context)) {
            Glide.with(context).load(url).into(iv);
        }
    }

    public static void loadCircleCropImage(Object url, ImageView iv, int loadErr) {
        RequestOptions requestOptions = new RequestOptions();
        CircleCrop circleCrop = new CircleCrop();
        // bitmapTransform starts new options that apply the circle crop, and the same drawable is
        // then set as placeholder and error.
        requestOptions = RequestOptions.bitmapTransform(circleCrop).placeholder(loadErr).error(loadErr);
        Glide.with(App.getApp()).load(url).apply(requestOptions).into(iv);
    }

    public static void loadRoundedCornersImage(Object url, ImageView iv, int loadErr, int radiusDp) {
        // RoundedCorners takes pixels, so the dp radius is converted first. For example, 8dp at
        // density 2.0 gives 16px.
        int radiusPx = ConvertUtils.dp2px(radiusDp);
        RequestOptions requestOptions = new RequestOptions();
        RoundedCorners roundedCorners = new RoundedCorners(radiusPx);
        requestOptions = RequestOptions.bitmapTransform(roundedCorners).placeholder(loadErr).error(loadErr);
        Glide.with(App.getApp()).load(url).apply(requestOptions).into(iv);
    }
}
