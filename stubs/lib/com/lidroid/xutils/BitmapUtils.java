/*
 * Stands in for the xUtils library (com.lidroid.xutils), which no registry serves: only what this app calls.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Holds the defaults set for image loading; nothing in the app loads images through it.
 */
public class BitmapUtils {
    private final Context context;
    private int defaultLoadingImage;
    private int defaultLoadFailedImage;
    private Bitmap.Config defaultBitmapConfig = Bitmap.Config.ARGB_8888;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        defaultLoadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        defaultLoadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        defaultBitmapConfig = config;
        return this;
    }
}
