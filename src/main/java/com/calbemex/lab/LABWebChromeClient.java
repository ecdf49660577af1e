/*
 * Connects a WebView's browser-chrome events to the hosting activity. JavaScript alert, confirm
 * and prompt are shown through a dialogs helper. File-chooser requests launch a content-picking
 * activity, and its result is sent back to the page's callback. Full-screen custom views are added
 * to and removed from the activity. The waiting file callback and the current custom view are kept
 * in fields, so onDestroy can answer the page with null and leave full screen. File results come
 * back through a callback registered on the activity, matched by the file chooser request code.
 */
package com.calbemex.lab;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calbemex.lab.util.L;

import java.util.Arrays;

public class LABWebChromeClient extends WebChromeClient {
    private static final String TAG = "LABWebChromeClient";
    private boolean isDestroyed;
    private LABDialogsHelper dialogsHelper;
    private LABWebView labWebView;
    private LABActivity labActivity;
    /**
     * Holds whichever file chooser callback is still waiting, in either the single-Uri or the
     * Uri-array form. It is cleared once answered, so onDestroy answers only a page that never got
     * a result.
     */
    private ValueCallback<?> lastValueCallback;
    /**
     * The full-screen view now shown and the callback that tells WebView it is gone; both are null
     * while nothing is in full screen.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    public LABWebChromeClient(LABActivity labActivity, LABWebView labWebView) {
        dialogsHelper = new LABDialogsHelper(labActivity);
        this.labActivity = labActivity;
        this.labWebView = labWebView;
    }

    /**
     * Answers a waiting file pick with null, as if the pick were cancelled, and closes any
     * full-screen view before the client is dropped.
     */
    public void onDestroy() {
        isDestroyed = true;
        dialogsHelper.onDestroy();
        if (lastValueCallback != null) {
            L.w(TAG, "onDestroy lastValueCallback != null");
            lastValueCallback.onReceiveValue(null);
            lastValueCallback = null;
        }
        hideCustomView();
    }

    /**
     * Returning true tells WebView the app handles the dialog; the result object goes to the
     * helper so the dialog can confirm or cancel it.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        dialogsHelper.showAlert(message, result);
        return true;
    }


    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        dialogsHelper.showConfirm(message, result);
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        dialogsHelper.showPrompt(message, defaultValue, result);
        return true;
    }

    /**
     * The one- and two-argument forms fill in an accept type of any file and no capture, then end
     * in the three-argument form.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        L.i(TAG, "openFileChooser() called with uploadMsg = ", uploadMsg);
        openFileChooser(uploadMsg, "*/*");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        L.i(TAG, "openFileChooser() called with uploadMsg = ", uploadMsg, ", acceptType = ", acceptType);
        openFileChooser(uploadMsg, acceptType, null);
    }

    public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        L.i(TAG, "openFileChooser() called with uploadMsg = ", uploadMsg, ", acceptType = ", acceptType, ", capture = ", capture);
        // Stored before the picker starts, so the page can still be answered from onDestroy if no
        // activity result ever arrives.
        lastValueCallback = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // An empty accept type, as a page without an accept attribute asks, takes any file.
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        // The activity hands results to this callback. It answers only the file chooser request
        // code, and only while the web view is alive.
        labActivity.setActivityResultCallback(new ActivityResultCallback() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                L.d(TAG, "onActivityResult() called with labWebView.isDestroyed()=", labWebView.isDestroyed(), " requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
                // Other request codes return false so the activity can hand them on.
                if (requestCode == ActivityRequestCode.FILE_CHOOSER_REQUEST_CODE && !labWebView.isDestroyed()) {
                    Uri result = null;
                    // A cancelled pick, or a result with no intent, sends null, which tells the
                    // page that no file was chosen.
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        result = data.getData();
                    }
                    L.i(TAG, "Receive file chooser Uri: ", result);
                    uploadMsg.onReceiveValue(result);
                    lastValueCallback = null;
                    return true;
                }
                return false;
            }
        });
        labActivity.startActivityForResult(intent, ActivityRequestCode.FILE_CHOOSER_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (Config.DEBUG) {
            L.i(TAG, "onShowFileChooser() fileChooserParams{ AcceptTypes: ", Arrays.toString(fileChooserParams.getAcceptTypes()),
                    " FilenameHint: ", fileChooserParams.getFilenameHint(), " Mode: ", fileChooserParams.getMode(),
                    " Title: ", fileChooserParams.getTitle(), " isCaptureEnabled: ", fileChooserParams.isCaptureEnabled());
        }
        lastValueCallback = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        try {
            labActivity.setActivityResultCallback(new ActivityResultCallback() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    L.d(TAG, "onActivityResult() called with labWebView.isDestroyed()=", labWebView.isDestroyed(), " requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
                    if (requestCode == ActivityRequestCode.FILE_CHOOSER_REQUEST_CODE && !labWebView.isDestroyed()) {
                        Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                        L.i(TAG, "Receive file chooser Uri: ", Arrays.toString(results));
                        filePathCallback.onReceiveValue(results);
                        lastValueCallback = null;
                    } else {
                        return false;
                    }
                    return true;
                }
            });
            labActivity.startActivityForResult(intent, ActivityRequestCode.FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            L.w(TAG, "No activity found to handle file chooser intent.", ex);
            // With no activity able to pick, the page is answered with null at once, so its file
            // input is not left waiting.
            filePathCallback.onReceiveValue(null);
            lastValueCallback = null;
        }
        return true;
    }

    /**
     * Registered with the full-screen view, so Back leaves full screen instead of reaching the
     * activity; returning true marks the press as used.
     */
    private LABActivity.OnBackPressListener customViewBackPressListener = new LABActivity.OnBackPressListener() {
        @Override
        public boolean onBackPress() {
            hideCustomView();
            return true;
        }
    };

    /**
     * Only one custom view can be shown at a time. If one is already showing, or the activity
     * refuses the view, the callback is told right away that the view is hidden.
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        L.i(TAG, "onShowCustomView() called with view = ", view, ", callback = ", callback);
        boolean fail = true;
        if (mCustomView == null) {
            if (labActivity.addFullScreenView(view, customViewBackPressListener, true)) {
                mCustomView = view;
                mCustomViewCallback = callback;
                fail = false;
            }
        }
        if (fail) {
            L.e(TAG, "onShowCustomView fail");
            callback.onCustomViewHidden();
        }
    }

    @Override
    public void onHideCustomView() {
        L.i(TAG, "onHideCustomView mCustomView=", mCustomView);
        hideCustomView();
    }

    /**
     * Called from onHideCustomView, from the Back listener and from onDestroy; the null check
     * makes repeated calls do nothing.
     */
    private void hideCustomView() {
        L.i(TAG, "hideCustomView mCustomView=", mCustomView);
        if (mCustomView != null) {
            labActivity.removeFullScreenView(mCustomView, true);
            // Cleared before the callback runs, so any path from that callback back into
            // hideCustomView finds nothing left to remove.
            mCustomView = null;
            try {
                mCustomViewCallback.onCustomViewHidden();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mCustomViewCallback = null;
        }
    }
}
