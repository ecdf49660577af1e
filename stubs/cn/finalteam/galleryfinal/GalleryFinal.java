// Stand-in for GalleryFinal (cn.finalteam.galleryfinal), which is not served. It has no screen:
// opening the gallery picks the newest images of the app's external Pictures folder.
package cn.finalteam.galleryfinal;

import android.os.Environment;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class GalleryFinal {

    private static CoreConfig coreConfig;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /**
     * Returns null until {@link #init(CoreConfig)} has been called.
     */
    public static CoreConfig getCoreConfig() {
        return coreConfig;
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        openGalleryMuti(requestCode, 1, callback);
    }

    /**
     * Answers the callback at once with the newest (by modification time) images of the Pictures
     * folder, at most maxSize of them, or with a failure when the folder holds none.
     */
    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        File dir = coreConfig.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().matches("(?i).*\\.(jpe?g|png|gif|bmp|webp)");
            }
        });
        if (files == null || files.length == 0) {
            callback.onHanlderFailure(requestCode, "No image in " + dir);
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long diff = b.lastModified() - a.lastModified();
                return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
            }
        });
        List<PhotoInfo> result = new ArrayList<>();
        for (int i = 0; i < files.length && i < maxSize; i++) {
            result.add(new PhotoInfo(files[i].getAbsolutePath()));
        }
        callback.onHanlderSuccess(requestCode, result);
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
