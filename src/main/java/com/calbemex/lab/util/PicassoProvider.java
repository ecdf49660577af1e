/*
 * Holds one app-wide Picasso instance and offers a Target that saves a loaded bitmap to a file.
 * init must run before getInstance, which returns null until then. SaveFileTarget creates any
 * missing parent directories, writes the bitmap as JPEG at quality 95, and reports the file and
 * the result to onSaveComplete.
 */
package com.calbemex.lab.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicassoProvider {

    private static final String TAG = "PicassoProvider";

    private static Picasso instance;

    private PicassoProvider() {
    }

    public static void init(Context context) {
        instance = Picasso.with(context);
    }

    public static Picasso getInstance() {
        return instance;
    }

    /**
     * Returns false for a null bitmap or a file that cannot be opened; the stream is closed in
     * finally and close errors are ignored.
     */
    private static boolean compressImage(Bitmap bitmap, File file) {
        boolean result = false;
        if (bitmap != null) {
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "compressImage FileNotFoundException", e);
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        return result;
    }

    /**
     * Subclasses implement onSaveComplete and the remaining Picasso Target callbacks,
     * onBitmapFailed and onPrepareLoad.
     */
    public static abstract class SaveFileTarget implements Target {
        protected File file;

        public SaveFileTarget(File file) {
            this.file = file;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            File parent = file.getParentFile();
            // The result of mkdirs is not checked; if the directories cannot be made, the file
            // cannot be opened and succ comes out false.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            onSaveComplete(file, compressImage(bitmap, file));
        }

        protected abstract void onSaveComplete(File file, boolean succ);
    }

}
