/*
 * Sets up process-wide state at start. Every process gets the debug flag, crash handling, leak
 * watcher, config and logging, while cookies, WebView debugging, the shared thread pool, event
 * bus, networking, resources and the native frame registry are set up only in the main process.
 * Lifecycle callbacks count started activities to report when the app comes to the foreground and
 * when it goes to the background. Subclasses tune this by overriding isDebug, disableReportCrash,
 * loadConfig, onRegisterNativeFrames and the resume and pause hooks.
 */
package com.calbemex.lab;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.calbemex.lab.eventbus.LABEventBus;
import com.calbemex.lab.frame.ViewPagerFrame;
import com.calbemex.lab.resmgr.ResourceManager;
import com.calbemex.lab.util.L;
import com.calbemex.lab.util.OKHttpProvider;
import com.calbemex.lab.util.ProcessUtils;
import com.calbemex.lab.util.T;
import com.calbemex.library.eventbus.EventBusBuilder;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 自定义应用Application
 * </br>
 * 可以加载一些 {@link Frame} 到 {@link FrameHelper} 中
 */
public class LABApplication extends Application {

    /**
     * Only mainProcessInit assigns this pool, so it stays null in other processes.
     */
    public static ExecutorService DEFAULT_EXECUTOR_SERVICE;

    private static LABApplication instance;

    private int startedActivityCount;

    /**
     * Set in onCreate and null before it; FrameParent.recycle reads it through getRefWatcher.
     */
    private static RefWatcher refWatcher;

    public static boolean isDefaultProcess;

    public static RefWatcher getRefWatcher() {
        return refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        L.time("LABApplication onCreate");

        instance = this;

        // Config.DEBUG has to be set before anything that reads it: the crash-report choice, the
        // leak watcher, logging and main-process init.
        Config.DEBUG = isDebug();

        // By default this is Config.DEBUG. When true, the installed handler replaces the default
        // one and only logs uncaught exceptions, and the analytics library is told not to catch
        // them.
        if (disableReportCrash()) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    Log.e("LABApplication", "xxxxxxxxxxxxxxxxx", ex);
                }
            });
            MobclickAgent.setCatchUncaughtExceptions(false);
        }

        // 判断是否为主进程，非主进程时不执行主进程的初始化
        isDefaultProcess = ProcessUtils.isDefaultProcess(this);

        if (Config.DEBUG) {
            // One branch or the other always assigns a watcher, so once onCreate has run,
            // getRefWatcher never returns null.
            refWatcher = LeakCanary.install(this);
        } else {
            refWatcher = RefWatcher.DISABLED;
        }

        T.init(this);

        loadConfig();

        // 根据debug模式，设置所有L的等级
        L.setAllLevelLoggable(Config.DEBUG);

        // mainProcessInit runs after loadConfig and the debug flag are in place, so its settings
        // can depend on both.
        if (isDefaultProcess) {
            mainProcessInit();
        }

        // Activity生命周期回调
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The count rises on each start, and only the step from 0 to 1 calls
                // onApplicationResume. When one activity opens another, the new one starts (count
                // 2) before the old one stops (count 1), so neither hook fires.
                startedActivityCount++;
                if (startedActivityCount == 1) {
                    onApplicationResume();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                // The count is clamped at zero so an unmatched stop cannot push it below zero;
                // onApplicationPause fires each time it reaches zero.
                if (startedActivityCount <= 0) {
                    startedActivityCount = 0;
                    onApplicationPause();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        L.timeEnd("LABApplication onCreate");
    }

    private void mainProcessInit() {
        if (Config.DEBUG) {
            Toast.makeText(this, "LAB DEBUG " + AnalyticsConfig.getChannel(this), Toast.LENGTH_SHORT).show();
        }

        // cookie设置
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop, the CookieSyncManager must exist before LABActivity calls
            // getInstance in onResume and onPause. Session and expired cookies are removed at each
            // main-process start.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeExpiredCookie();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // WebView remote debugging only in debug builds.
            WebView.setWebContentsDebuggingEnabled(Config.DEBUG);
        }

        // 初始化一个全局线程池
        DEFAULT_EXECUTOR_SERVICE = Executors.newCachedThreadPool();

        // 初始化EventBus
        EventBusBuilder eventBusBuilder = new EventBusBuilder()
                .logNoSubscriberMessages(Config.DEBUG)
                .sendNoSubscriberEvent(false, null)
                .executorService(DEFAULT_EXECUTOR_SERVICE);
        // The event bus runs on the shared pool created just above, which the network layer also
        // uses.
        LABEventBus.installEventBus(eventBusBuilder);

        // 初始化网络行为
        OKHttpProvider.init(DEFAULT_EXECUTOR_SERVICE);

        // 初始化资源管理
        ResourceManager.getInstance().init(this);
        // prepare is called after init on the same ResourceManager instance.
        ResourceManager.getInstance().prepare();

        // 注册Native Frame
        onRegisterNativeFrames();
    }

    /**
     * Default is false; a subclass returns true to turn on every path that reads Config.DEBUG.
     */
    protected boolean isDebug() {
        return false;
    }

    protected boolean disableReportCrash() {
        // Reads Config.DEBUG, which onCreate sets before calling this.
        return Config.DEBUG;
    }

    /**
     * 初始化配置文件
     */
    protected void loadConfig() {
        Config.loadConfig(this);
    }

    /**
     * 注册一些原生的Frame
     */
    protected void onRegisterNativeFrames() {
        FrameHelper.registerNativeFrame("ViewPagerFrame", ViewPagerFrame.class);
    }

    public static LABApplication getInstance() {
        return instance;
    }

    /**
     * 第一个Activity启动(onStart)后调用
     */
    protected void onApplicationResume() {

    }

    /**
     * 该App不可见后
     */
    protected void onApplicationPause() {
    }

    /**
     * 是否可见。有Activity处于 {@link Activity#onStart()} 到 {@link Activity#onStop()} 期间时，视为可见。
     *
     * @return true：可见，false，不可见
     */
    public boolean isApplicationResumed() {
        // True from the first activity start until the started count drops back to zero.
        return startedActivityCount > 0;
    }

}
