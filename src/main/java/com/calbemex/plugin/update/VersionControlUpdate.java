/*
 * Checks for an app update and, when an online config value is newer than the installed
 * versionCode, shows a blocking dialog of its own instead of the SDK's popup. The dialog lists the
 * new version, size and log, and its OK button either installs a package already downloaded or
 * switches the dialog to a progress view and starts the download; Back closes the activity.
 * execute stores the activity for every helper, works out the forced mode and starts the check.
 * When status 0 arrives, update builds the dialog through showDialog, which hands off to
 * downloadListener. When not forced, update builds no dialog.
 */
package com.calbemex.plugin.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbemex.lab.util.L;
import com.calbemex.plugins.update.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

/**
 * 版本检查及强制更新逻辑
 *
 */
public class VersionControlUpdate {
    private static final String TAG = "VersionControlUpdate";
    /**
     * Set in execute and read by every other method, so execute must run before any of them.
     */
    private Activity activity;

    /**
     * Returns a fresh instance on every call, not a shared one.
     */
    public static VersionControlUpdate getVersionControlUpdateInstance() {

        return new VersionControlUpdate();
    }

    public boolean execute(Activity activity) {
        this.activity = activity;
        L.i(TAG, "VersionControlUpdate execute");
        // getUpgrade_Mode and isForceUpdate both read the activity, so this must come after the
        // assignment above.
        final boolean isforce = isForceUpdate(getUpgrade_Mode());
        if (isforce) {
            // In forced mode the SDK's automatic popup is turned off so that only the custom
            // dialog appears.
            UmengUpdateAgent.setUpdateAutoPopup(false);
        }
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(activity);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int status, UpdateResponse updateResponse) {
                switch (status) {
                    case 0:
                        // Only status 0 acts; any other status just resets the agent.
                        update(updateResponse, isforce);
                        break;
                }
                UmengUpdateAgent.setDefault();
            }
        });
        return true;
    }

    //获取版本升级方式
    private String getUpgrade_Mode() {
        // Resets the update agent and asks for fresh online parameters before reading
        // "forceupdate"; a null or empty result is treated by isForceUpdate as not forced.
        UmengUpdateAgent.setDefault();
        MobclickAgent.updateOnlineConfig(activity);
        String upgrade_mode = MobclickAgent.getConfigParams(activity, "forceupdate");
        L.i(TAG, "upgrade_mode:" + upgrade_mode);
        return upgrade_mode;
    }

    private void update(UpdateResponse updateResponse, boolean isforce) {
        // The translucent, untitled theme leaves all visuals to the inflated layout.
        final AlertDialog dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent_NoTitleBar)
                .create();
        if (isforce) {
            L.i(TAG, "isForceUpdate");
            View v = LayoutInflater.from(activity).inflate(R.layout.umeng_force_update_dialog, null);
            // Back dismisses the dialog and finishes the activity, so the old version cannot be
            // used; every other key is passed on.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        activity.finish();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            showDialog(v, updateResponse, dialog);
        }
    }


    /**
     * 找到umeng版本更新弹出框控件，并重新初始化
     *
     * @param v
     * @param updateResponse
     */
    private void showDialog(View v, final UpdateResponse updateResponse, final Dialog dialog) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Only the OK button is given this listener.
                if (id == R.id.umeng_update_id_ok) {
                    // 如果已经下载安装包了，安装,没有就下载再安装
                    File file = UmengUpdateAgent.downloadedFile(activity, updateResponse);
                    // Null means no finished package exists for this response, so the dialog
                    // switches to the progress view and the download listener is set before
                    // startDownload, which keeps the start event from being missed.
                    if (file == null) {
                        downloadListener(dialog);
                        UmengUpdateAgent.startDownload(activity, updateResponse);
                    } else {
                        UmengUpdateAgent.startInstall(activity, file);
                    }
                }
            }
        };
        TextView content = (TextView) v.findViewById(R.id.umeng_update_content);
        // target_size must be a numeric string, or formatSize throws while the dialog text is
        // being built.
        content.setText("最新版本: " + updateResponse.version + "\n"
                + "更新包大小: " + formatSize(updateResponse.target_size) + "\n\n"
                + "更新内容: "
                + "\n" + updateResponse.updateLog);
        Button ok = (Button) v.findViewById(R.id.umeng_update_id_ok);
        ok.setOnClickListener(click);

        // setContentView comes after show because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        dialog.show();
        dialog.setContentView(v);
    }


    /**
     * 将弹出框切换为下载界面
     * 用ProgressBar和TextView控件来表示下载的进度
     *
     * @param dialog
     */
    private void downloadListener(final Dialog dialog) {
        L.i(TAG, "downloadListener");
        View v = LayoutInflater.from(activity).inflate(R.layout.umeng_download_dialog, null);
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.downlaodbar);
        final TextView text = (TextView) v.findViewById(R.id.text);
        // Progress arrives as a percentage, so a maximum of 100 lets it be applied directly.
        progressBar.setMax(100);
        dialog.setContentView(v);

        // Registering here replaces any download listener the agent already holds.
        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

            @Override
            public void OnDownloadStart() {
                progressBar.setProgress(0);
            }

            @Override
            public void OnDownloadUpdate(int progress) {
                text.setText("正在下载：" + progress + "%");
                progressBar.setProgress(progress);
            }

            @Override
            public void OnDownloadEnd(int result, String file) {
                // A failed download (result 0) keeps the forced-update dialog up.
                if (result == 0) {
                    text.setText("下载失败");
                    return;
                }
                text.setText("下载完成");
                progressBar.setProgress(100);
                // On success the dialog is only dismissed; this listener does not start the
                // install.
                dialog.dismiss();
            }
        });
    }

    // 格式化更新包大小信息
    private String formatSize(String target_size) {
        // Long.valueOf throws NumberFormatException when the size is null or not a whole number.
        return Formatter.formatFileSize(activity, Long.valueOf(target_size));
    }

    /**
     * 判断是否强制更新
     *
     * @param online_version 线上的版本号
     */
    private boolean isForceUpdate(String online_version) {
        // versionCode is widened to float so it can be compared with decimal online values: online
        // "12" against local 11 forces, "11.5" against 11 forces, "11" does not, and "abc" is
        // caught and does not. If the package lookup fails, local stays 0, so any positive online
        // value forces the update.
        boolean isForce = false;
        float local_version = 0f;
        try {
            local_version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            L.i(TAG, "获取本地应用版本出错");
            e.printStackTrace();
        }

        L.i(TAG, "local_version:" + local_version);
        if (null != online_version && !"".equals(online_version)) {
            try {
                float online = Float.valueOf(online_version);
                if (online > local_version) {
                    isForce = true;
                }
            } catch (Exception e) {
                L.i(TAG, "线上版本号解析错误");
            }
        }

        return isForce;
    }
}
