/*
 * Draws a view into a new ARGB_8888 bitmap of the view's current size.
 */
package com.calbemex.lab.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 把View绘制为Bitmap。
 */
public class ViewCapture {

    /**
     * @return view当前内容的图片，view没有尺寸时返回null
     */
    public Bitmap getViewBitmap(View view) {
        // A view not yet laid out has zero size, and Bitmap.createBitmap throws on a zero
        // dimension, so this returns null instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void recycleBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }
}
