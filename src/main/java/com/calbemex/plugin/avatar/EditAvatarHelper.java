/*
 * Detects avatar-edit requests encoded in file-chooser accept types, parses a target size from
 * them, and launches SimpleCropImageActivity to capture or pick and crop an image. Detection and
 * size parsing accept either a single accept string or the FileChooserParams array, and both
 * request paths end in showDlg through requestEditAvatarInternal. Choosing camera or album creates
 * a helper bound to the callback and hands it over through onConfirm before the crop activity
 * opens with a temp file path. The owner then routes activity results to that helper, which turns
 * them into onCancel or onResult.
 */
package com.calbemex.plugin.avatar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.WebChromeClient;

import com.github.yinhangfeng.simplecrop.SimpleCropImageActivity;
import com.calbemex.lab.ActivityRequestCode;
import com.calbemex.lab.util.L;

import java.io.File;

/**
 * 编辑头像的帮助类, 显示对话框，编辑头像，获得编辑后的文件<br />
 * 需要在Activity中调用{@link #onActivityResult}<br />
 * 若先显示了{@link #showDlg(Activity, int, int, Callback, String, boolean)}
 * 或{@link #requestEditAvatar(String, Activity, Callback)}或{@link #requestEditAvatar(WebChromeClient.FileChooserParams, Activity, Callback)}
 * 则需立即保存传入的Callback实例，在{@link Callback#onConfirm(EditAvatarHelper)}中让Activity调用{@code setActivityResultCallback}
 * 传入的Callback实例。
 */
public class EditAvatarHelper {
    private static final String TAG = "EditAvatarHelper";
    /**
     * Detection checks this lowercase form and the uppercase form below, but not mixed case.
     */
    public static final String AVATAR_EDIT_ACCEPT_TYPE = "lab/avatar";
    public static final String AVATAR_EDIT_ACCEPT_TYPE_UPPER = "LAB/AVATAR";
    /**
     * Used for both sides when the accept type carries no readable size.
     */
    private static final int DEFAULT_AVATAR_SIZE = 512;
    /**
     * A fixed name, so every edit writes the same file and overwrites the previous output.
     */
    private static final String RESULT_IMAGE_NAME = "lab_avatar_edit_temp_file.jpg";

    public static boolean isEditAvatarRequest(String acceptType) {
        return !TextUtils.isEmpty(acceptType)
                && (acceptType.contains(AVATAR_EDIT_ACCEPT_TYPE)
                || acceptType.contains(AVATAR_EDIT_ACCEPT_TYPE_UPPER));
    }

    // 如果acceptTypes数组每个元素都表示一个mime。如果webview2 只有5.0以上系统才可能为true
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isEditAvatarRequest(WebChromeClient.FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        if (acceptTypes == null || acceptTypes.length == 0) {
            return false;
        }
        String acceptType;
        for (int i = 0, size = acceptTypes.length; i < size; i++) {
            acceptType = acceptTypes[i];
            // Unlike the string version, each element must start with the marker rather than
            // merely contain it.
            if (acceptType.startsWith(AVATAR_EDIT_ACCEPT_TYPE)
                    || acceptType.startsWith(AVATAR_EDIT_ACCEPT_TYPE_UPPER)) {
                return true;
            }
        }
        return false;
    }

    public static boolean requestEditAvatar(String acceptType, Activity activity, Callback callback) {
        if (!TextUtils.isEmpty(acceptType)) {
            int preLen = AVATAR_EDIT_ACCEPT_TYPE.length();
            // The lowercase marker is searched first; the uppercase one is tried only if it is
            // absent.
            int widthStart = acceptType.indexOf(AVATAR_EDIT_ACCEPT_TYPE);
            if (widthStart < 0) {
                preLen = AVATAR_EDIT_ACCEPT_TYPE_UPPER.length();
                widthStart = acceptType.indexOf(AVATAR_EDIT_ACCEPT_TYPE_UPPER);
            }
            if (widthStart >= 0) {
                widthStart += preLen;
                // The size suffix ends at the next comma, or at the end of the string when there
                // is none.
                int heightEnd = acceptType.indexOf(',', widthStart);
                if (heightEnd < 0) {
                    heightEnd = acceptType.length();
                }
                String wh = acceptType.substring(widthStart, heightEnd);
                requestEditAvatarInternal(wh, activity, callback);
                return true;
            }
        }
        return false;
    }

    // 如果acceptTypes数组每个元素都表示一个mime。如果webview2 只有5.0以上系统才可能为true
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean requestEditAvatar(WebChromeClient.FileChooserParams fileChooserParams, Activity activity, Callback callback) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        if (acceptTypes == null || acceptTypes.length == 0) {
            return false;
        }
        String wh = null;
        String acceptType;
        for (int i = 0, size = acceptTypes.length; i < size; i++) {
            acceptType = acceptTypes[i];
            if (acceptType.startsWith(AVATAR_EDIT_ACCEPT_TYPE)
                    || acceptType.startsWith(AVATAR_EDIT_ACCEPT_TYPE_UPPER)) {
                // 10 is the length of either marker, so wh is the rest of the element;
                // lab/avatar_300 gives _300.
                wh = acceptType.substring(10);
                break;
            }
        }
        if (wh != null) {
            requestEditAvatarInternal(wh, activity, callback);
            return true;
        }

        return false;
    }

    /**
     * wh is one leading character, then a width, then an optional underscore and height. _300_200
     * gives 300x200, _300 gives 300x300, and an empty wh gives 512x512. With _abc_200 the width
     * parse fails, so width stays 512 and the height is 200.
     */
    private static void requestEditAvatarInternal(String wh, Activity activity, Callback callback) {
        int width = DEFAULT_AVATAR_SIZE;
        int height = DEFAULT_AVATAR_SIZE;
        if (!TextUtils.isEmpty(wh)) {
            // substring(1) drops the first character whatever it is; a one-character wh leaves an
            // empty string, whose parse fails and keeps the defaults.
            String[] whArr = wh.substring(1).split("_");
            if (whArr.length != 0) {
                try {
                    width = Integer.parseInt(whArr[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The height defaults to the width, so a single number yields a square.
                height = width;
                if (whArr.length > 1) {
                    try {
                        height = Integer.parseInt(whArr[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        L.i(TAG, "requestEditAvatarInternal width=", width, " height=", height);
        // Requests from accept types always use the default title and always crop.
        showDlg(activity, width, height, callback, null, true);
    }

    public static void showDlg(final Activity activity, final int width, final int height,
                               final Callback callback, String dlgTitle, final boolean crop) {
        String title;
        if (TextUtils.isEmpty(dlgTitle)) {
            title = "修改头像";
        } else {
            title = dlgTitle;
        }
        new AlertDialog.Builder(activity).setTitle(title)
                .setItems(new String[]{"拍摄照片", "从相册选择", "取消"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 is the camera and item 1 the album; item 2, cancel, falls
                                // to the default branch.
                                switch (which) {
                                    case 0:
                                    case 1:
                                        // onConfirm runs before the crop activity opens, so the
                                        // owner can register for its result in time. Each
                                        // confirmation creates a new helper.
                                        callback.onConfirm(new EditAvatarHelper(callback));
                                        File outFile = getTempFile(activity);
                                        // The request code is the one matched in
                                        // onActivityResult. The source argument is 1 for the
                                        // camera item and 2 for the album item.
                                        SimpleCropImageActivity.open(activity, ActivityRequestCode.EDIT_AVATAR_REQUEST_CODE,
                                                outFile.getAbsolutePath(), which == 0 ? 1 : 2, width, height, crop);
                                        break;
                                    default:
                                        callback.onCancel();
                                        break;
                                }
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        L.i(TAG, "onCancel");
                        // Dismissing the dialog without choosing an item, for example with back,
                        // is reported the same as the cancel item.
                        callback.onCancel();
                    }
                }).show();
    }

    /**
     * The same path on every call, inside the app's external files directory under temp.
     */
    private static File getTempFile(Context context) {
        // TODO 使用OpenFileDescriptor
        return new File(context.getExternalFilesDir("temp"), RESULT_IMAGE_NAME);
    }

    public interface Callback {
        /**
         * 当用户选择了拍摄照片或从相册选择时调用,之后将开启对应的选择与裁切界面。
         * {@link EditAvatarHelper#onActivityResult(int, int, Intent)}也在
         * 此时开始生效。
         */
        void onConfirm(EditAvatarHelper helper);

        /**
         * 当用户取消显示对话框、选择了取消选项或取消编辑时调用
         */
        void onCancel();

        /**
         * 当编辑完成(或图片生成失败)时调用<br />
         *
         * @param uri  编辑好的图片Uri, 可通过ValueCallback.onReceiveValue传递给web
         * @param file 编辑好的图片File
         */
        void onResult(Uri uri, File file);
    }

    /**
     * Receives the outcome of this helper's single edit.
     */
    private Callback mCallback;

    /**
     * Private, so showDlg is the only place that creates instances.
     */
    private EditAvatarHelper(Callback callback) {
        mCallback = callback;
    }

    /**
     * Returns true only for the edit request code; any other code is left untouched and returns
     * false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handle = true;
        switch (requestCode) {
            case ActivityRequestCode.EDIT_AVATAR_REQUEST_CODE:
                // Only RESULT_CANCELED counts as a cancel; any other result code is read as
                // completion, and its path comes from the IMAGE_PATH extra.
                if (resultCode == Activity.RESULT_CANCELED) {
                    mCallback.onCancel();
                } else {
                    String resultPath = data.getStringExtra("IMAGE_PATH");
                    if (resultPath != null) {
                        File file = new File(resultPath);
                        mCallback.onResult(Uri.fromFile(file), file);
                    } else {
                        // A missing path is reported as a result with null uri and file rather
                        // than as a cancel, so onResult must handle nulls.
                        mCallback.onResult(null, null);
                    }
                }
                break;

            default:
                handle = false;
                break;
        }
        return handle;
    }
}
