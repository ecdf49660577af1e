/*
 * Hosts the app's window stack, plugins, loading dialog and a single full-screen overlay. onCreate
 * inflates the layout, builds the window manager with a root window taken from Config, and starts
 * the plugin manager with entries supplied by the subclass. Web code then calls back in through
 * execPlugin, showLoading, the activity-result callback and the full-screen methods. A back press
 * goes to the full-screen listener if one is set, otherwise to the window stack, and only when the
 * stack cannot go back does it reach onBack. onDestroy sets isDestroyed last, after which
 * showLoading and execPlugin do nothing.
 */
package com.calbemex.lab;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.calbemex.lab.debug.DebugConfigHelper;
import com.calbemex.lab.eventbus.LABEventBus;
import com.calbemex.lab.jsinterface.GlobalJSObj;
import com.calbemex.lab.plugin.PluginEntry;
import com.calbemex.lab.plugin.PluginManager;
import com.calbemex.lab.util.L;
import com.calbemex.lab.widget.FragmentStackView;
import com.calbemex.lab.widget.LABLoadingWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * LAB应用的入口Activity
 */
public abstract class LABActivity extends AppCompatActivity {
    private static final String TAG = "LABActivity";

    private WindowManager wm;
    /**
     * 是否已经销毁
     */
    protected boolean isDestroyed = false;
    private LABLoadingWindow loadingWindow;

    private PluginManager pluginManager;

    private ActivityResultCallback activityResultCallback;

    private long lastBackPressTime;
    private Toast finishCheckToast;

    private WebViewFrameRecycler webViewFrameRecycler = new WebViewFrameRecycler();

    /**
     * 全屏浮于所有View之上的容器
     */
    private FrameLayout fullScreenLayout;
    private OnBackPressListener fullScreenOnBackPressListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState keeps the superclass from restoring saved
        // fragments, and onRestoreInstanceState is empty too, so each creation builds the window
        // stack from scratch.
        super.onCreate(null);
        setContentView(R.layout.activity_lab);

        fullScreenLayout = (FrameLayout) findViewById(R.id.full_screen_layout);

        wm = new WindowManager(this, getSupportFragmentManager(),
                (FragmentStackView) findViewById(R.id.fragment_stack_view),
                null, Config.getBaseUrl());
        // The root type and URL come from Config here, whereas restartWindowManager always uses
        // the "WebView" type with empty params.
        wm.setRoot(Config.getRootType(), "root", "root",
                Config.getRootUrl(), "{enablePageLoading:false}");

        List<PluginEntry> pluginEntries = new ArrayList<>();
        // The subclass fills the list before PluginManager is built, so init sees every entry.
        initPluginEntries(pluginEntries);
        pluginManager = new PluginManager(this, pluginEntries);
        pluginManager.init();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 不做任何处理
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Below Lollipop, cookie syncing runs only while the activity is resumed. The
        // CookieSyncManager it uses is created in LABApplication.mainProcessInit.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    public void onBackPressed() {
        // While a full-screen view is shown, every back press goes to its listener and goes no
        // further, whatever the listener returns.
        if (fullScreenOnBackPressListener != null) {
            fullScreenOnBackPressListener.onBackPress();
            return;
        }

        if (wm.canGoBack()) {
            wm.goBack();
        } else {
            onBack();
        }
    }

    /**
     * By default this finishes the activity; subclasses can override it, for example to call
     * checkFinish or openHome.
     */
    protected void onBack() {
        finish();
    }

    protected void checkFinish() {
        long time = SystemClock.elapsedRealtime();
        // A press more than 2000 ms after the last recorded one shows the toast and records its
        // time; a press within 2000 ms finishes. For example, presses at 10000 and 11500 ms are
        // 1500 apart, so the second finishes; at 10000 and 12500 ms the second only shows the
        // toast again.
        if (time - lastBackPressTime > 2000) {
            lastBackPressTime = time;
            if (finishCheckToast == null) {
                finishCheckToast = Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT);
            }
            finishCheckToast.show();
        } else {
            finish();
            if (finishCheckToast != null) {
                finishCheckToast.cancel();
            }
        }
    }

    protected void openHome() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        webViewFrameRecycler.destroy();

        super.onDestroy();

        if (loadingWindow != null) {
            // destroy时，强制关闭
            loadingWindow.forceHideLoading();
        }
        pluginManager.onDestroy();
        // The flag is set after plugin teardown; from then on showLoading and execPlugin return
        // early.
        isDestroyed = true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        L.e(TAG, "onLowMemory");
        // Only the cached WebViewFrames held by the recycler are cleared here.
        webViewFrameRecycler.clearWebViewFrameCache();
    }

    public boolean isActivityDestroyed() {
        return isDestroyed;
    }

    /**
     * 创建GlobalJSObj对象
     */
    public GlobalJSObj newGlobalJSObj(WebView webView) {
        return new GlobalJSObj(this, webView);
    }

    /**
     * 初始化{@link PluginEntry}
     */
    protected abstract void initPluginEntries(List<PluginEntry> pluginEntries);

    /**
     * 获取WindowManager对象
     * @return wm
     */
    public WindowManager getLABWindowManager() {
        return wm;
    }

    /**
     * 显示Loading，message为空时显示默认文字
     */
    public void showLoading(String message) {
        if (isDestroyed) {
            return;
        }

        // The loading window is created on first use and reused afterwards. A null or empty
        // message falls back to the default text.
        if (loadingWindow == null) {
            loadingWindow = new LABLoadingWindow(this);
        }

        if (TextUtils.isEmpty(message)) {
            message = "加载中...";
        }

        loadingWindow.setMessage(message);
        loadingWindow.showLoading();
    }

    public void hideLoading() {
        // Calling this before any showLoading does nothing.
        if (loadingWindow != null) {
            loadingWindow.hideLoading();
        }
    }

    /**
     * 执行一次插件调用
     */
    public void execPlugin(WebView webView, String service, String action, String callbackId,
                           String rawArgs) {
        // pluginManager is null only before onCreate has run. Plugin calls made then, or after
        // destroy, are dropped without any reply.
        if (pluginManager == null || isDestroyed) {
            return;
        }

        pluginManager.exec(webView, service, action, callbackId, rawArgs);
    }

    /**
     * 清空所有窗口并重新设置根窗口
     */
    public void restartWindowManager() {
        wm.popAllIncludeRoot();
        wm.setRoot("WebView", "root", "root", Config.getRootUrl(), "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback is used once: it is cleared after its first delivery, whatever the
        // requestCode, so a result for another request also consumes it.
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, data);
            activityResultCallback = null;
        }
    }

    /**
     * 设置onActivityResult的回调
     */
    public void setActivityResultCallback(ActivityResultCallback callback) {
        // A null callback is ignored and leaves any pending one in place, while a non-null one
        // replaces it.
        if (callback != null) {
            if (activityResultCallback != null) {
                L.w(TAG, "setActivityResultCallback activityResultCallback != null");
            }
            activityResultCallback = callback;
        }
    }

    public void startActivityForResult(ActivityResultCallback callback, Intent intent,
                                       int requestCode) {
        // The callback is stored before the activity is started, so it is in place when the result
        // arrives.
        setActivityResultCallback(callback);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Config.DEBUG) {
            // In debug builds the menu key also logs the event bus debug output; the key is still
            // passed to the superclass.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                L.i(TAG, LABEventBus.getInstance().debug());
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取APP级别共享的WebViewFrame缓存管理池。
     */
    public WebViewFrameRecycler getWebViewFrameRecycler() {
        return webViewFrameRecycler;
    }

    /**
     * <div>全屏浮现View，仅支持一层View</div>
     *
     * @param view            需要全屏浮现的View界面
     * @param onBackPressListener 在全屏view状态时，返回键监听
     */
    public boolean addFullScreenView(View view, OnBackPressListener onBackPressListener) {
        return addFullScreenView(view, onBackPressListener, false);
    }

    public boolean addFullScreenView(View view, OnBackPressListener onBackPressListener,
                                     boolean requestOrientationToLandscape) {
        // Only one overlay view is allowed at a time. A second call returns false without changing
        // orientation, the view or the back listener.
        if (fullScreenLayout.getChildCount() > 0) {
            L.w(TAG, "addFullScreenView fullScreenLayout.getChildCount() > 0");
            return false;
        }

        if (requestOrientationToLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        fullScreenLayout.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (fullScreenLayout.getVisibility() != View.VISIBLE) {
            fullScreenLayout.setVisibility(View.VISIBLE);
        }

        // Storing the listener is what makes onBackPressed send back presses to the overlay
        // instead of the window stack.
        this.fullScreenOnBackPressListener = onBackPressListener;

        return true;
    }

    public void removeFullScreenView(View view) {
        removeFullScreenView(view, false);
    }

    public void removeFullScreenView(View view, boolean requestOrientationToPortrait) {
        // With no overlay shown, the call returns before changing orientation or the listener.
        // Otherwise the listener is cleared even if the given view was not the overlay child, and
        // the layout is hidden only once it is empty.
        if (fullScreenLayout.getChildCount() == 0) {
            return;
        }

        if (requestOrientationToPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        fullScreenLayout.removeView(view);
        if (fullScreenLayout.getChildCount() == 0 && fullScreenLayout.getVisibility() != View.GONE) {
            fullScreenLayout.setVisibility(View.GONE);
        }

        this.fullScreenOnBackPressListener = null;
    }

    /**
     * 用于在真机上进行调试
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events go to the debug helper first only when ENABLE_DEBUG_CONFIG is set, and are
        // then always dispatched as usual.
        if (Config.ENABLE_DEBUG_CONFIG) {
            DebugConfigHelper.dispatchTouchEvent(ev, this);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back handler passed to addFullScreenView; onBackPressed calls it instead of navigating while
     * the overlay is shown.
     */
    public interface OnBackPressListener {
        /**
         * 返回键按下时的事件
         * @return true代表消费了事件
         */
        boolean onBackPress();
    }
}
