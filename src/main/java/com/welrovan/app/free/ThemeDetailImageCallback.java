/*
 * Puts a loaded bitmap straight into the one ImageView given at construction; a null bitmap leaves
 * the view unchanged, nothing happens at load start, and getOptions supplies null decode options.
 */
package com.welrovan.app.free;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ThemeDetailImageCallback implements ImageLoadCallback {
    final ThemeDetailActivity activity;
    final ImageView view;
    
    ThemeDetailImageCallback(ThemeDetailActivity activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    @Override
    public ImageDecodeOptions getOptions() {
        return null;
    }
}
