/*
 * Shrinks an image file to fit a bounding box and saves it as JPEG at quality 85. It reads only
 * the bounds first. It then decodes with the largest power-of-two sample size that keeps both
 * sides at least the target, scales exactly to fit, and writes the result to dst.
 */
package com.calbemex.lab.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * 把src图片缩放到maxWidth x maxHeight以内，以JPEG写入dst。
     *
     * @return dst，失败时返回null
     */
    public static File compressImage(File src, File dst, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), options);
        // 先按2的幂降采样以节省内存，再精确缩放
        options.inSampleSize = 1;
        // For 4000x3000 into 1000x1000, sample 2 passes (2000 and 1500 are both at least 1000) and
        // sample 4 fails (750 < 1000), so the decode is 2000x1500; scale is then min(0.5, 0.667) =
        // 0.5, which gives 1000x750.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out) ? dst : null;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
