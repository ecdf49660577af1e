// Stand-in for Umeng update's UmengUpdateAgent (the Umeng update SDK is not served): a small
// replacement that reads the update description (see UpdateResponse) from the URL in the system
// property "umeng.update.url", compares it with the app's versionCode, downloads the package into
// the cache dir and starts the system installer.
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UmengUpdateAgent {
    /** System property holding the URL of the update description. */
    public static final String URL_PROPERTY = "umeng.update.url";

    private static final OkHttpClient client = new OkHttpClient();
    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;

    /**
     * Restores the settings: checks run on Wi-Fi only, and a found update pops up a dialog. The
     * listeners are kept.
     */
    public static void setDefault() {
        updateOnlyWifi = true;
        updateAutoPopup = true;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    /** Whether a check that finds an update shows a dialog offering it (needs an Activity). */
    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    /** The listener current when a check answers gets the answer. */
    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    /**
     * Same as update: this stand-in keeps no check interval or ignored versions to bypass.
     */
    public static void forceUpdate(Context context) {
        update(context);
    }

    /**
     * Checks for an update with the current settings. The answer always comes later on the main
     * thread, so a listener set right after this call still gets it.
     */
    public static void update(final Context context) {
        final boolean autoPopup = updateAutoPopup;
        String url = System.getProperty(URL_PROPERTY);
        if (updateOnlyWifi && !isWifi(context)) {
            answer(context, 2, null, false);
            return;
        }
        if (url == null) {
            // Status 3 here also covers a missing URL and an unsuccessful or unreadable answer,
            // unlike Umeng's own agent, whose 3 means only that the check timed out.
            answer(context, 3, null, false);
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                answer(context, 3, null, false);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                UpdateResponse update = null;
                if (response.isSuccessful()) {
                    try {
                        update = new UpdateResponse(new JSONObject(body));
                    } catch (JSONException e) {
                        // answered as unreadable below
                    }
                }
                if (update == null) {
                    answer(context, 3, null, false);
                } else {
                    answer(context, update.versionCode > versionCode(context) ? 0 : 1, update, autoPopup);
                }
            }
        });
    }

    /**
     * The package of this update when it has been downloaded already, else null.
     */
    public static File downloadedFile(Context context, UpdateResponse response) {
        File file = packageFile(context, response);
        return file.exists() ? file : null;
    }

    /**
     * Downloads the package into the cache dir, telling the download listener; once saved, the
     * installer is started for it.
     */
    public static void startDownload(final Context context, UpdateResponse response) {
        final File file = packageFile(context, response);
        final File part = new File(file.getPath() + ".part");
        post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.OnDownloadStart();
                }
            }
        });
        client.newCall(new Request.Builder().url(response.path).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                downloadEnded(context, null);
            }

            @Override
            public void onResponse(Response response) {
                boolean saved = false;
                try {
                    saved = save(response, part) && part.renameTo(file);
                } catch (IOException e) {
                    // reported as a failed download
                }
                downloadEnded(context, saved ? file : null);
            }
        });
    }

    /**
     * Starts the system installer for the package.
     */
    public static void startInstall(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static File packageFile(Context context, UpdateResponse response) {
        return new File(context.getCacheDir(), "update_" + response.versionCode + ".apk");
    }

    /** Writes a successful response's body to part, telling the listener each new percent. */
    private static boolean save(Response response, File part) throws IOException {
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful()) {
                return false;
            }
            long total = body.contentLength();
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int told = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent > told) {
                        told = percent;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadListener != null) {
                                    downloadListener.OnDownloadUpdate(percent);
                                }
                            }
                        });
                    }
                }
            } finally {
                out.close();
            }
            return true;
        } finally {
            body.close();
        }
    }

    private static void downloadEnded(final Context context, final File file) {
        post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.OnDownloadEnd(file != null ? 1 : 0, file != null ? file.getPath() : null);
                }
                if (file != null) {
                    startInstall(context, file);
                }
            }
        });
    }

    private static void answer(final Context context, final int status, final UpdateResponse response,
                               final boolean popup) {
        post(new Runnable() {
            @Override
            public void run() {
                if (popup && status == 0 && context instanceof Activity) {
                    showUpdateDialog((Activity) context, response);
                }
                if (updateListener != null) {
                    updateListener.onUpdateReturned(status, response);
                }
            }
        });
    }

    /** The dialog a found update pops up: install it (downloading first if needed) or not now. */
    private static void showUpdateDialog(final Activity activity, final UpdateResponse response) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = downloadedFile(activity, response);
                        if (file == null) {
                            startDownload(activity, response);
                        } else {
                            startInstall(activity, file);
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private static boolean isWifi(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
