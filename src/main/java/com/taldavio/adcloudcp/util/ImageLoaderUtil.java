/*
 * Shows remote images in ImageViews through the shared Universal Image Loader instance, using one
 * placeholder for the loading, empty-URI and failure states. The array variant also stores each
 * loaded bitmap as a Drawable in a caller-supplied slot, so a later reader of that array finds
 * either the caller's original entry or the loaded image. ImageLoader must be initialised before
 * any of these calls.
 */
package com.taldavio.adcloudcp.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 功能描述：
 * 图片下载
 */
public class ImageLoaderUtil {
    /**
     * The single resource id serves as the loading, empty-URI and failure image.
     */
    public static void displayImageWithResource(String url, ImageView view, int resource) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(resource);
        builder.showImageForEmptyUri(resource);
        builder.showImageOnFail(resource);
        DisplayImageOptions options = builder.build();
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    /**
     * The caller's options pass through unchanged, so all placeholder and caching behaviour comes
     * from them.
     */
    public static void displayImageWithOptions(String url, ImageView view, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    /**
     * drawables gets its entry only when the listener overload receiving a Bitmap runs. Until then
     * drawables[position] keeps whatever the caller put there.
     */
    public static void displayImageIntoArray(String url, ImageView view, final Drawable defaultDrawable , final Drawable[] drawables, final int position) {
        // The given Drawable is used for all three placeholder states, just as the resource id is
        // in displayImageWithResource.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(defaultDrawable);
        builder.showImageForEmptyUri(defaultDrawable);
        builder.showImageOnFail(defaultDrawable);
        DisplayImageOptions options = builder.build();

        // Only onLoadingComplete does any work; the other three callbacks are empty.
        ImageLoader.getInstance().displayImage(url, view, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The one-argument BitmapDrawable constructor takes no display Resources, so the
                // drawable uses the default density.
                Drawable drawable = new BitmapDrawable(bitmap);
                // position must lie within drawables, or this assignment throws
                // ArrayIndexOutOfBoundsException inside the listener.
                drawables[position] = drawable;
                Log.i("wjm13", "position" + position);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }
}
