// Stand-in for SimpleCropImageActivity of simplecrop (com.github.yinhangfeng.simplecrop), which is
// not served. It has no screen: from the album it takes the newest image of the app's external
// Pictures folder, scales it into width x height, writes it as JPEG to the out path and returns
// RESULT_OK with extra IMAGE_PATH. The camera is a device the stand-in does not have, so that
// source cancels.
package com.github.yinhangfeng.simplecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SimpleCropImageActivity extends Activity {
    private static final int SOURCE_ALBUM = 2;
    private static final String EXTRA_OUT_PATH = "OUT_PATH";
    private static final String EXTRA_SOURCE = "SOURCE";
    private static final String EXTRA_WIDTH = "WIDTH";
    private static final String EXTRA_HEIGHT = "HEIGHT";
    private static final String EXTRA_CROP = "CROP";

    /**
     * @param source 1 camera, 2 album
     * @param crop   true: the image is centre-cropped to fill width x height; false: it is scaled
     *               to fit inside width x height, keeping its aspect
     */
    public static void open(Activity activity, int requestCode, String outPath, int source,
                            int width, int height, boolean crop) {
        Intent intent = new Intent(activity, SimpleCropImageActivity.class)
                .putExtra(EXTRA_OUT_PATH, outPath)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_WIDTH, width)
                .putExtra(EXTRA_HEIGHT, height)
                .putExtra(EXTRA_CROP, crop);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A failure (no image, an unreadable image or an unwritable out path) returns
     * RESULT_FIRST_USER with no IMAGE_PATH.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getIntExtra(EXTRA_SOURCE, 0) != SOURCE_ALBUM) {
            setResult(RESULT_CANCELED);
        } else {
            String outPath = intent.getStringExtra(EXTRA_OUT_PATH);
            if (writeScaledNewestImage(outPath, intent.getIntExtra(EXTRA_WIDTH, 0),
                    intent.getIntExtra(EXTRA_HEIGHT, 0), intent.getBooleanExtra(EXTRA_CROP, true))) {
                setResult(RESULT_OK, new Intent().putExtra("IMAGE_PATH", outPath));
            } else {
                setResult(RESULT_FIRST_USER, new Intent());
            }
        }
        finish();
    }

    private boolean writeScaledNewestImage(String outPath, int width, int height, boolean crop) {
        File[] files = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        Bitmap src = newest == null ? null : BitmapFactory.decodeFile(newest.getAbsolutePath());
        if (src == null) {
            return false;
        }
        float scaleX = (float) width / src.getWidth();
        float scaleY = (float) height / src.getHeight();
        float scale = crop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        int outWidth = crop ? width : Math.max(1, Math.round(src.getWidth() * scale));
        int outHeight = crop ? height : Math.max(1, Math.round(src.getHeight() * scale));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((outWidth - src.getWidth() * scale) / 2, (outHeight - src.getHeight() * scale) / 2);
        Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outPath);
            return out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
