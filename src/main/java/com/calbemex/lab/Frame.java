/*
 * Abstract base for content units placed in a Window, holding values copied from a FrameEntry, the
 * created view and a visibility flag. The lifecycle runs attach, then performCreateView, then
 * detach. attach binds the window once, performCreateView builds the view through subclass hooks
 * and applies visibility, and detach clears window-bound state so the object can be attached
 * again. Frames hold no children and send events upward to a WebViewFrame parent on the UI thread.
 */
package com.calbemex.lab;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calbemex.lab.eventbus.LABEvent;
import com.calbemex.lab.frame.WebViewFrame;
import com.calbemex.lab.util.L;
import com.calbemex.lab.util.LoadingHelper;
import com.calbemex.lab.util.UiThreadHelper;

import org.json.JSONObject;

/**
 * 窗体功能抽像代表类
 */
public abstract class Frame extends FrameParent {
    private static final String TAG = "Frame";
    protected FrameParent       parent;
    protected JSONObject        extInfo;
    protected FrameEntry        frameEntry;
    protected FramePositionParams framePositionParams;

    protected Window  window;
    protected String  typeName;
    protected String  id;
    protected String  name;
    protected String  uri;
    /**
     * Set by detach and cleared by attach; emitEvent checks it on the UI thread so an event queued
     * before detach is not delivered afterwards.
     */
    protected boolean isDetached;
    View   view;
    /**
     * The wanted visibility is kept even while no view exists and is applied when
     * performCreateView runs.
     */
    private boolean visible;

    private LoadingHelper.LoadingContext loadingContext;

    public static final int INITIALIZING   = 0;
    public static final int ATTACHED       = 1;
    public static final int VIEW_CREATED   = 2;
    public static final int RESUMED        = 3;

    public Frame() {
        visible = true;
    }

    public Frame(FrameEntry frameEntry) {
        visible = true;
        setFrameEntry(frameEntry);
    }

    /**
     * frameEntry must be non-null; a hidden entry makes the frame start invisible.
     */
    protected void setFrameEntry(FrameEntry frameEntry) {
        this.frameEntry = frameEntry;
        typeName = frameEntry.typeName;
        id = frameEntry.id;
        name = frameEntry.name;
        uri = frameEntry.uri;

        extInfo = frameEntry.extInfo;

        visible =  !frameEntry.hidden;
    }

    protected abstract View onCreateView();

    @Override
    public final void attach(Window window) {
        // A frame belongs to one window at a time, so attaching again without detach throws.
        if (this.window != null) throw new IllegalStateException("window != null");

        super.attach(window);
        this.window   = window;
        this.isDetached = false;
        onAttach(window);
    }

    protected void onAttach(Window window) {

    }

    @Override
    public final void performCreateView() {
        // Requires attach first. A second call keeps the existing view and only logs, but still
        // reapplies visibility and runs the parent's performCreateView.
        if (window == null) throw new IllegalStateException("window == null");
        if (view == null) {
            view = onCreateView();
            onViewCreated(view);
        } else {
            L.e(TAG, "performCreateView view != null!");
        }
        if (!visible) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        super.performCreateView();
    }

    protected void onViewCreated(View view) {

    }

    @Override
    protected final void detach() {
        // onDetach runs first so subclasses can still reach view and window before they are
        // cleared.
        onDetach();
        view = null;
        framePositionParams = null;
        window = null;
        isDetached = true;
        loadingContext = null;

        super.detach();
    }

    protected void onDetach() {

    }

    public abstract boolean isNativeFrame();

    public Activity getActivity() {
        return window.getActivity();
    }

    /**
     * 返回 LABApplication.getInstance()
     */
    public Context getApplicationContext() {
        return LABApplication.getInstance();
    }

    public Window getWindow() {
        return window;
    }

    public boolean isWindowChild() {
        return (parent != null) && !(parent instanceof Frame);
    }

    public View getView() {
        return view;
    }

    public String getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUri() {
        return uri;
    }

    public FrameParent getParent() {
        return parent;
    }

    /**
     * 在本对象上 执行action 操作, 参数由 args 指定
     */
    public void execute(String action, String encodedStr) {
        // Decodes the string into an event and delegates to the overload below, which does nothing
        // unless a subclass overrides it.
        execute(action, LABEvent.fromEncodedStr(encodedStr));
    }

    /**
     * 在本对象上 执行action 操作, 参数由 args 指定
     */
    public void execute(String action, LABParams labParams) {

    }

    /**
     * 提供给子类使用的向上层Frame发送事件的方法. 具体上层Frame如何响应该事件, 由上层Frame决定
     */
    protected void emitEvent(final LABEvent event) {
        // The parent and detached checks run at delivery time on the UI thread, not when emitEvent
        // is called. A frame whose parent is not a WebViewFrame only logs.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (parent != null && (parent instanceof WebViewFrame)) {
                    if(isDetached) {
                        L.w(TAG, "run isDetached");
                    } else {
                        ((WebViewFrame) parent).onChildFrameEvent(event, id);
                    }
                } else {
                    L.e(TAG, "emitEvent parent == null || !(parent instanceof WebViewFrame)");
                }
            }
        });
    }

    @Override
    protected void onAddFrame(Frame frame, FramePositionParams positionParams) {
        L.e(TAG, "onAddFrame not supported!");
    }

    @Override
    protected void onRemoveFrame(Frame frame) {
        L.e(TAG, "onRemoveFrame not supported!");
    }

    public FramePositionParams getFramePositionParams() {
        return framePositionParams;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;

        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Takes the view out of its ViewGroup without detaching the frame or dropping the view
     * reference.
     */
    public void removeViewFromParent() {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    public Object newJavascriptInterface(LABWebView webView) {
        return null;
    }

    public void reload() {

    }

    public boolean canGoBack() {
        return false;
    }

    public void goBack() {
    }

    /**
     * Clears the descriptor fields so a recycled instance keeps nothing from its previous entry;
     * window and view are cleared by detach instead.
     */
    protected void resetForRecycle() {
        typeName = null;
        id = null;
        name = null;
        uri = null;
        extInfo = null;
        frameEntry = null;
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "window=" + window +
                ", parent=" + (parent == null ? "null" : parent.getClass().getSimpleName()) +
                ", typeName='" + typeName + '\'' +
                ", id='" + id + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }

    /**
     * Returns the context set by setLoadingContext, else the window.
     */
    public LoadingHelper.LoadingContext getLoadingContext() {
        // With no context set, loading goes through the window; after detach both are null, so
        // this returns null.
        return loadingContext != null ? loadingContext : window;
    }

    public void setLoadingContext(LoadingHelper.LoadingContext loadingContext) {
        this.loadingContext = loadingContext;
    }
}
