/*
 * Lets a web caller take or pick a photo, optionally crop it, and upload it as a multipart form
 * field, returning the server's JSON reply. execute validates the parameters, then on the UI
 * thread stores the callback context, url and field name and shows the EditAvatarHelper dialog.
 * The helper calls onConfirm, which keeps the helper and registers this plugin for activity
 * results; onActivityResult passes the next result to it once. The helper then calls onResult,
 * which starts UploadAvatarTask with the stored values, or onCancel. Only one request is pending
 * at a time, and curCallbackContext is cleared once the request is settled or handed to the task.
 */
package com.calbemex.plugin.avatar;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calbemex.lab.Config;
import com.calbemex.lab.plugin.LABPlugin;
import com.calbemex.lab.plugin.PluginCallbackContext;
import com.calbemex.lab.plugin.PluginEntry;
import com.calbemex.lab.util.L;
import com.calbemex.lab.util.OKHttpProvider;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像编辑
 */
public class AvatarPlugin extends LABPlugin implements EditAvatarHelper.Callback {
    private static final String TAG = "AvatarPlugin";

    public static PluginEntry createPluginEntry() {
        // Callers reach this plugin by the name common-avatar.
        return new PluginEntry("common-avatar",
                AvatarPlugin.class, false);
    }

    /**
     * The pending request; null when none is in progress.
     */
    private PluginCallbackContext curCallbackContext;
    /**
     * Set together with avatarName in execute and read in onResult, so they always belong to the
     * latest request.
     */
    private String uploadUrl;
    private String avatarName;
    /**
     * Non-null only between onConfirm and the next onActivityResult.
     */
    private EditAvatarHelper editAvatarHelper;

    @Override
    public boolean execute(String action, JSONArray args,
                           final PluginCallbackContext callbackContext) throws JSONException {
        // data[0] width  选填,默认2000,用于控制保存图片的宽度
        // data[0] height 选填,默认2000,用于控制保存图片的高度
        // data[0] url 上传地址
        // data[0] name 上传字段名
        // data[0] dlgTitle 选择对话框 标题
        // data[0] crop 选填 bool类型 true(默认):显示裁切界面 false:无裁切界面，直接选择图片上传

        JSONObject params = args.getJSONObject(0);

        // 非必要
        int width = params.optInt("width");
        // optInt gives 0 for a missing or non-numeric value, so missing, zero and negative widths
        // all fall back to 2000.
        if (width <= 0) {
            width = 2000;
        }
        // 非必要
        int height = params.optInt("height");
        if (height <= 0) {
            height = 2000;
        }

        final int w = width;
        final int h = height;

        // getString throws JSONException when the key is absent, so the check below only catches
        // values that are present but empty.
        final String url = params.getString("url");

        final String name = params.getString("name");

        // 对话框标题
        final String dlgTitle = params.optString("dlgTitle");

        // 显示裁切界面
        final Boolean crop= params.optBoolean("crop", true);

        // A parameter error is still reported through the callback, which is why the method
        // returns true.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            callbackContext.error("参数错误");
            return true;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A new request supersedes a pending one: the old context receives error code 1
                // before it is replaced.
                if (curCallbackContext != null) {
                    L.e(TAG, "execute 上一个请求未结束!");
                    curCallbackContext.error(1);
                }
                curCallbackContext = callbackContext;
                uploadUrl = url;
                avatarName = name;
                // This plugin is passed as the helper's Callback, so onConfirm, onCancel and
                // onResult below are driven by the dialog.
                EditAvatarHelper.showDlg(activity, w, h, AvatarPlugin.this, dlgTitle, crop);
            }
        });
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i(TAG, "onActivityResult() called with requestCode = ", requestCode,
                ", resultCode = ", resultCode, ", data = ", data);
        if (editAvatarHelper != null) {
            editAvatarHelper.onActivityResult(requestCode, resultCode, data);
            // Cleared after one use so a later, unrelated activity result never reaches a stale
            // helper.
            editAvatarHelper = null;
        }
        return true;
    }

    @Override
    public void onConfirm(EditAvatarHelper helper) {
        L.i(TAG, "onConfirm");
        // 这句必须先执行,用于让editAvatarHelper拦截onActivityResult
        editAvatarHelper = helper;
        // Registers this plugin to receive the activity's results, which are then forwarded
        // through onActivityResult above.
        activity.setActivityResultCallback(this);
    }

    @Override
    public void onCancel() {
        L.i(TAG, "onCancel");
        if (curCallbackContext != null) {
            // Cancel is reported as success with code -1, while upload uses 0 for success and 1
            // for failure, so callers tell the cases apart by code.
            curCallbackContext.success("-1", "用户取消编辑", null);
            curCallbackContext = null;
        }
    }

    @Override
    public void onResult(Uri uri, File file) {
        L.i(TAG, "onResult file=", file);
        if (curCallbackContext != null) {
            // The task keeps its own reference to the context, so clearing the field on the next
            // line does not affect the upload's reply.
            new UploadAvatarTask(curCallbackContext, file,
                    uploadUrl, avatarName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            curCallbackContext = null;
        }
    }

    /**
     * Uploads off the UI thread, showing a loading indicator before the upload and hiding it
     * after.
     */
    private class UploadAvatarTask extends AsyncTask<Void, Void, Void> {
        private PluginCallbackContext curCallbackContext;
        private File file;
        private String url;
        private String name;

        public UploadAvatarTask(PluginCallbackContext curCallbackContext, File file, String url,
                                String name) {
            this.curCallbackContext = curCallbackContext;
            this.file = file;
            this.url = url;
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the loading indicator appears before the
            // background work starts.
            activity.showLoading("上传中...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A form with a single part named by the caller's field name, carrying the file as
                // avatar.jpg with the JPEG media type.
                MultipartBuilder multipartBuilder = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart(name, "avatar.jpg", RequestBody
                                .create(OKHttpProvider.MEDIA_TYPE_JPG, file));

                Request request = new Request.Builder()
                        .url(url).post(multipartBuilder.build()).build();
                // A blocking call, which is acceptable because doInBackground runs on a pool
                // thread.
                Response response = OKHttpProvider.getInstance().newCall(request).execute();
                String responseStr = response.body().string();
                if (Config.DEBUG) {
                    L.i(TAG, "doInBackground responseStr=", responseStr);
                }
                // A reply that is not a JSON object throws here and is reported below with code 1
                // and the exception message.
                JSONObject responseJson = new JSONObject(responseStr);
                curCallbackContext.success("0", "success", responseJson);
            } catch (Exception e) {
                e.printStackTrace();
                curCallbackContext.success("1", e.getMessage(), null);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs after both outcomes, since doInBackground catches every exception and always
            // returns normally.
            activity.hideLoading();
        }
    }
}
