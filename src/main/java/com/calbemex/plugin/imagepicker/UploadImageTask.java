/*
 * Compresses each picked image and posts it as a multipart form to the option's URL, one after
 * another, collecting each JSON reply into an array. A loading indicator is shown on the main
 * thread before the work and hidden afterwards. The callback gets code "0" and the array when
 * every step succeeds. If any step throws, it gets "1" and null data, and replies already gathered
 * are dropped. A single temp file in the cache dir holds each compressed image in turn and is
 * deleted at the end.
 */
package com.calbemex.plugin.imagepicker;

import android.os.AsyncTask;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.calbemex.lab.Config;
import com.calbemex.lab.LABActivity;
import com.calbemex.lab.plugin.PluginCallbackContext;
import com.calbemex.lab.util.ImageUtils;
import com.calbemex.lab.util.L;
import com.calbemex.lab.util.OKHttpProvider;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadImageTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "UploadImageTask";

    private PluginCallbackContext callbackContext;
    private ImagePickerOption option;
    private LABActivity activity;
    private List<PhotoInfo> imgList;

    public UploadImageTask(LABActivity activity, PluginCallbackContext callbackContext,
                           ImagePickerOption option, List<PhotoInfo> imgList) {
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.option = option;
        this.imgList = imgList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showLoading("上传中...");
    }

    @Override
    protected Void doInBackground(Void... params) {
        L.i(TAG, "UploadImageTask start imgList=", imgList);
        // One temp file is reused for all images. This works because each upload finishes before
        // the next compression overwrites the file.
        File tmp = new File(activity.getCacheDir(), "imagePicker_upload_temp" + System.currentTimeMillis() + ".jpg");
        JSONArray resultArr = new JSONArray();
        try {
            for (int i = 0; i < imgList.size(); i++) {
                PhotoInfo photoInfo = imgList.get(i);
                File srcImage = new File(photoInfo.getPhotoPath());
                if (Config.DEBUG) {
                    L.i(TAG, "UploadImageTask srcFile.length(): ", srcImage.length());
                }
                // A null result skips that image without uploading it, so the array can hold fewer
                // entries than images were picked.
                File imageFile = ImageUtils.compressImage(srcImage, tmp, option.width, option.height);
                if (imageFile != null) {
                    if (Config.DEBUG) {
                        L.i(TAG, "UploadImageTask imageFile.length(): ", imageFile.length());
                    }
                    // Both the field name and the file name come from option.name; for example,
                    // "avatar" gives field "avatar" and file "avatar.jpg".
                    MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
                    multipartBuilder.addFormDataPart(option.name, option.name + ".jpg",
                            RequestBody.create(OKHttpProvider.MEDIA_TYPE_JPG, imageFile));
                    Request request = new Request.Builder()
                            .url(option.url)
                            .post(multipartBuilder.build())
                            .build();
                    // A blocking call, which is acceptable here because doInBackground runs off
                    // the main thread.
                    Response response = OKHttpProvider.getInstance().newCall(request).execute();
                    String responseStr = response.body().string();
                    L.i(TAG, "UploadImageTask responseStr: ", responseStr, " path: ", photoInfo.getPhotoPath());
                    // The body is parsed whatever the HTTP status. A reply that is not a JSON
                    // object throws here and sends the whole task to the failure path.
                    JSONObject resultObj = new JSONObject(responseStr);
                    resultArr.put(resultObj);
                }
            }
            L.i(TAG, "doInBackground resultArray=", resultArr);
            callbackContext.success("0", "success", resultArr);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is reported through success() with code "1", so callers must check the code
            // rather than wait for an error callback.
            callbackContext.success("1", "上传失败", null);
        } finally {
            // Runs on both paths. If the temp file was never created, delete just returns false.
            tmp.delete();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground, so the loading indicator closes only after
        // the callback has already been answered.
        activity.hideLoading();
    }
}
