/*
 * Draws the image as a filled circle instead of through ImageView's own drawing. Each onDraw turns
 * the drawable into a bitmap, then scales and centres it with a shader matrix so it covers the
 * circle's square. It finally paints a circle with that shader. The paint and matrix are fields
 * reused across draws, while a new shader is built every time.
 */
package com.taldavio.adcloudcp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片按 centerCrop 缩放后裁成内切于控件（去掉 padding）的圆来画
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so scaleType and the image matrix have no effect on what
        // is drawn.
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // This check also avoids a zero diameter and a division by the size of an empty view.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, width, height);
        float diameter = Math.min(width, height);
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;

        // centerCrop：按较大的缩放比铺满圆所在的正方形，图片中心对准圆心
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        // Worked example: content 100×80 and a bitmap of 200×100 give diameter 80 and scale
        // max(0.4, 0.8) = 0.8. The image becomes 160×80 and is centred, so it extends 40 px beyond
        // the circle's square on each side.
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f,
                centerY - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        canvas.drawCircle(centerX, centerY, diameter / 2f, bitmapPaint);
    }

    /** 取出 drawable 的位图；不是位图的（如纯色、shape）按其固有尺寸或控件尺寸画成位图 */
    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a plain colour, report -1, so the content size
        // is used instead. For these drawables a new bitmap is created on every draw.
        int bitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int bitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
        drawable.draw(canvas);
        return bitmap;
    }
}
