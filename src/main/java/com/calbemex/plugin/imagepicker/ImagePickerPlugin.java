/*
 * Lets the page pick images through GalleryFinal and then uploads them. execute parses the options
 * and posts openImagePicker to the UI thread. That method sets up GalleryFinal once, takes a fresh
 * request code, and opens the single or multi picker. Each ResultCallback compares the returned
 * code with its own, so results for another request are ignored. A matching non-empty selection is
 * handed as a copied list to UploadImageTask, which answers the callback once the uploads end. The
 * action name is never examined.
 */
package com.calbemex.plugin.imagepicker;

import android.content.Context;
import android.os.AsyncTask;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.calbemex.lab.plugin.LABPlugin;
import com.calbemex.lab.plugin.PluginCallbackContext;
import com.calbemex.lab.plugin.PluginEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ImagePickerPlugin extends LABPlugin {
    private static final String TAG = "ImagePickerPlugin";
    /**
     * A static counter shared by every instance and read and advanced only inside openImagePicker.
     * Only equality matters, so wrapping past Integer.MAX_VALUE still gives distinct codes for a
     * long time.
     */
    private static int requestCode = 0;

    public static PluginEntry createPluginEntry() {
        return new PluginEntry("imagePicker", ImagePickerPlugin.class, false);
    }

    @Override
    public boolean execute(String action, JSONArray args, final PluginCallbackContext callbackContext) throws JSONException {
        // Parsing before posting makes a missing url or name throw to the caller synchronously
        // instead of on the UI thread.
        final ImagePickerOption imagePickerOption = new ImagePickerOption(args.getJSONObject(0));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openImagePicker(imagePickerOption, callbackContext);
            }
        });
        return true;
    }

    private void openImagePicker(ImagePickerOption option, PluginCallbackContext callbackContext) {
        // The application context is passed so the global picker config does not keep this
        // activity alive.
        initGalleryFinal(activity.getApplicationContext());
        // Post-increment: the first call uses 0 and leaves the counter at 1.
        int curRequestCode = requestCode++;
        ResultCallback resultCallback = new ResultCallback(callbackContext, option, curRequestCode);
        // For example, maxSize 3 opens the multi picker capped at 3, while maxSize 1 or 0 opens
        // the single picker.
        if (option.maxSize > 1) {
            GalleryFinal.openGalleryMuti(curRequestCode, option.maxSize, resultCallback);
        } else {
            GalleryFinal.openGallerySingle(curRequestCode, resultCallback);
        }
    }

    /**
     * An inner class rather than a static one, because it calls uploadImage, which needs the
     * plugin's activity.
     */
    private class ResultCallback implements GalleryFinal.OnHanlderResultCallback {

        PluginCallbackContext callbackContext;
        ImagePickerOption option;
        int requestCode;

        public ResultCallback(PluginCallbackContext callbackContext, ImagePickerOption option, int requestCode) {
            this.callbackContext = callbackContext;
            this.option = option;
            this.requestCode = requestCode;
        }

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (reqeustCode == this.requestCode) {
                // A null or empty selection starts no upload, and the callback is not answered on
                // this path.
                if (resultList != null && !resultList.isEmpty()) {
                    uploadImage(callbackContext, option, new ArrayList<>(resultList));
                }
                // The references are dropped after the first matching result so the callback and
                // options can be collected.
                callbackContext = null;
                option = null;
            }
        }

        @Override
        public void onHanlderFailure(int reqeustCode, String errorMsg) {
            if (reqeustCode == this.requestCode) {
                callbackContext.error(errorMsg);
                callbackContext = null;
                option = null;
            }
        }
    }

    private void uploadImage(PluginCallbackContext callbackContext, ImagePickerOption option,
                             List<PhotoInfo> resultList) {
        new UploadImageTask(activity, callbackContext, option, resultList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The early return means the first configuration installed wins, and later calls change
     * nothing.
     */
    public static void initGalleryFinal(Context context) {
        if (GalleryFinal.getCoreConfig() != null) {
            return;
        }
        FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
        // Editing is off, while the camera and preview are on inside the picker.
        functionConfigBuilder.setEnableEdit(false);
        functionConfigBuilder.setEnableCamera(true);
        functionConfigBuilder.setEnablePreview(true);
        FunctionConfig functionConfig = functionConfigBuilder.build();
        CoreConfig coreConfig = new CoreConfig.Builder(context, new PicassoImageLoader(), ThemeConfig.DEFAULT)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(new PicassoPauseOnScrollListener(false, true))
                .setNoAnimcation(true)
                .build();
        GalleryFinal.init(coreConfig);
    }

}
