package com.taldavio.adcloudcp.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;

/**
 * 功能描述：
 * 图片下载
 */
public class ImageLoaderUtil {
    public static void displayImageWithResource(String url, ImageView view, int resource) {
        c_2.a_2 builder = new c_2.a_2();
        builder.c(resource);
        builder.d(resource);
        builder.b(resource);
        c_2 options = builder.d();
        d_2.a().a(url, view, options);
    }

    public static void displayImageWithOptions(String url, ImageView view, c_2 options) {
        d_2.a().a(url, view, options);
    }

    /**
     * dr gets its entry only when the listener overload receiving a Bitmap runs. Until then
     * dr[position] keeps whatever the caller put there.
     */
    public static void displayImageIntoArray(String url, ImageView view, final Drawable defaultDrawable , final Drawable[] dr, final int position) {
        c_2.a_2 builder = new c_2.a_2();
        builder.b(defaultDrawable);
        builder.c(defaultDrawable);
        builder.a(defaultDrawable);
        c_2 options = builder.d();

        d_2.a().a(url, view, options, new com.b.a.b.f.a_2() {
            @Override
            public void a(String s, View view) {

            }

            @Override
            public void a(String s, View view, com.b.a.b.a.b_2 failReason) {
            }

            @Override
            public void a(String s, View view, Bitmap bitmap) {
                Drawable drawable = new BitmapDrawable(bitmap);
                // position must lie within dr, or this assignment throws
                // ArrayIndexOutOfBoundsException inside the listener.
                dr[position] = drawable;
                Log.i("wjm13", "position" + position);
            }

            @Override
            public void b(String s, View view) {

            }
        });
    }
}
