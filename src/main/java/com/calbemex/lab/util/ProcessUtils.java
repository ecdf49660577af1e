/*
 * Tells whether the current process is the one named after the package.
 */
package com.calbemex.lab.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class ProcessUtils {

    /**
     * 当前进程是否为以包名命名的默认（主）进程。
     */
    public static boolean isDefaultProcess(Context context) {
        String processName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Before API 28 the name comes from matching this pid among the running processes; if
            // none matches, processName stays null and equals returns false.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    processName = info.processName;
                }
            }
        }
        return context.getPackageName().equals(processName);
    }
}
