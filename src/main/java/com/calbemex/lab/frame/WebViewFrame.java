/*
 * Shows a web page inside a frame and bridges it to the native side. onCreateView inflates the
 * root layout and creates a LABWebView only once, so a recycled instance keeps both. initWebView
 * reinstalls the clients, settings and JavaScript bridges every time, and onViewCreated loads the
 * frame's uri. Page callbacks drive a loading indicator, an error layout and the
 * isFirstLoadCompleted flag that gates back navigation. Events travel both ways over LABEventBus,
 * and child frames are placed either in a fixed container or inside the web view. recycle strips
 * the clients and bridges and hands the instance to the activity's recycler, and initData re-reads
 * its options before reuse.
 */
package com.calbemex.lab.frame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.calbemex.lab.Config;
import com.calbemex.lab.Frame;
import com.calbemex.lab.FrameEntry;
import com.calbemex.lab.FramePositionParams;
import com.calbemex.lab.JavaScriptHelper;
import com.calbemex.lab.LABActivity;
import com.calbemex.lab.LABWebChromeClient;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.LABWebViewClient;
import com.calbemex.lab.PtrManager;
import com.calbemex.lab.R;
import com.calbemex.lab.Window;
import com.calbemex.lab.eventbus.LABEvent;
import com.calbemex.lab.eventbus.LABEventBus;
import com.calbemex.lab.eventbus.LABEventCallback;
import com.calbemex.lab.jsinterface.EventBusJSInterface;
import com.calbemex.lab.jsinterface.FrameManagerJSObj;
import com.calbemex.lab.jsinterface.WebViewFrameJSObj;
import com.calbemex.lab.util.ILoadingHelper;
import com.calbemex.lab.util.L;
import com.calbemex.lab.util.LoadingHelper;
import com.calbemex.lab.widget.PreventEventFrameLayout;
import com.calbemex.library.eventbus.Event;
import com.calbemex.library.eventbus.PostFilter;
import com.calbemex.library.eventbus.ThreadMode;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class WebViewFrame extends Frame implements LABEventCallback{

    public static final String TYPE_NAME = "WebViewFrame";

    /**
     * showLoading and hideLoading compare only against LOADING_TYPE_FRAME, so LOADING_TYPE_WINDOW,
     * LOADING_TYPE_GLOBAL and any other value all go to the window-level helper.
     */
    public static final int LOADING_TYPE_WINDOW = 0;
    public static final int LOADING_TYPE_FRAME = 1;
    public static final int LOADING_TYPE_GLOBAL = 2;

    private static final String TAG = "WebViewFrame";

    private LABActivity labActivity;

    private PreventEventFrameLayout rootView;
    private LABWebView webView;
    private LABWebChromeClient labWebChromeClient;

    /**
     * Set and cleared only by showPageLoading and hidePageLoading, so each page load shows and
     * hides the indicator at most once; the public showLoading and hideLoading leave it alone.
     */
    private boolean isPageLoadingShow;

    /**定义应用端的加载进度动画是否是 frame-level 的 loading. true: frame-level loading, false: window-level loading*/
    private boolean showPageLoadingInFrame;

    /**
     * Reset in onAttach and onViewCreated and set by the first doUpdateVisitedHistory; until then
     * the history is not yet cleared, no indicator shows on page start unless
     * Config.isLoadRemoteTpl() is true, and canGoBack returns false.
     */
    private boolean isFirstLoadCompleted;

    /**frame层级的loading helper*/
    private ILoadingHelper frameLoadingHelper;

    /**window层级的loading helper*/
    private ILoadingHelper windowLoadingHelper;

    /**错误提示界面*/
    private View errorMsgLayout;

    /**
     * Gates only showPageLoading; hidePageLoading does not check it, so an indicator already
     * showing can still be hidden.
     */
    private boolean enablePageLoading = true;

    private LABEventBus eventBus = LABEventBus.getInstance();

    /**
     * Applied to the web view in initWebViewSettings; init falls back to Color.TRANSPARENT when
     * the option is absent or fails to parse.
     */
    private int backgroundColor;

    /**
     * Created lazily by installPtr, reset after each finished page and destroyed and nulled in
     * onDetach.
     */
    private PtrManager ptrManager;

    /**支持固定层级布局，如顶部、底部固定导航栏*/
    private FrameLayout fixedFrameContainer;

    /**floading 态的加载界面*/
    private View loadingView;

    /**
     * Used by webViewPost: this frame subscribes with itself as the scope, so rejecting that
     * target scope keeps the page from receiving its own posted event back.
     */
    private PostFilter postFilter = new PostFilter(){
        @Override
        public boolean accept(Event event, Object targetScope, ThreadMode targetThreadMode) {
            //webview发出的事件，不会自动传回API
            return targetScope != WebViewFrame.this;
        }
    };

    /**是否开启后退''事件spi机制， ture-开启， false-关闭（默认）*/
    private boolean backEventAbleEnabled = false;

    /**
     * Skips init, so the fields keep their declared defaults until initData supplies an entry.
     */
    public WebViewFrame() {
    }

    /**
     * super runs first so that init can read the extInfo that Frame exposes for this entry.
     */
    public WebViewFrame(FrameEntry frameEntry) {
        super(frameEntry);
        init();
    }

    /**
     * Reads three options from extInfo; for example a backgroundColor of "#80FF0000" parses to a
     * half-transparent red. A null extInfo resets all three options, so a reused instance does not
     * keep the previous entry's values.
     */
    private void init(){
        if (extInfo != null) {
            enablePageLoading = extInfo.optBoolean("enablePageLoading", true);
            showPageLoadingInFrame = extInfo.optBoolean("showPageLoadingInFrame", false);
            String backgroundColorHex = extInfo.optString("backgroundColor", null);
            // Assigned before parsing so that a missing key or a string Color.parseColor rejects
            // leaves the colour transparent.
            backgroundColor = Color.TRANSPARENT;
            if(backgroundColorHex != null){
                try{
                    backgroundColor = Color.parseColor(backgroundColorHex);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else{
            enablePageLoading = true;
            showPageLoadingInFrame = false;
            backgroundColor = Color.TRANSPARENT;
        }
    }

    @Override
    protected void onAttach(Window parentWindow) {
        super.onAttach(parentWindow);

        // Kept until recycle, which needs it to reach the activity's web view frame recycler.
        labActivity = (LABActivity) parentWindow.getActivity();

        //初始化标记为false
        isFirstLoadCompleted = false;

        L.i(TAG, "onAttach id=", id);
    }

    @Override
    public View onCreateView() {

        L.i(TAG, "onCreateView uri=", uri, " id=", id);

        // rootView outlives a recycle, so only the first call inflates the layout and creates the
        // web view; later calls go straight to initWebView to reinstall what recycle removed.
        if(rootView == null) {
            rootView = (PreventEventFrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.webview_frame, null);

            webView = new LABWebView(getActivity());
            // This local shadows the field of the same name, which onAddFrame looks up separately.
            FrameLayout fixedFrameContainer = (FrameLayout) rootView.findViewById(R.id.fixed_frame_container);
            fixedFrameContainer.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            // The loading view is the root's second child; it is captured here, before
            // showErrorMsgLayout can insert the error layout at index 1.
            loadingView = rootView.getChildAt(1);
        }
        initWebView();

        return rootView;
    }

    @Override
    protected void onViewCreated(View rootView) {

        // Reset so that the first history update of this load clears the back stack again.
        isFirstLoadCompleted = false;

        loadData();
    }

    private void initWebView() {
        webView.init(this);

        webView.setWebViewClient(new LABWebViewClient(getActivity()) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When the superclass does not handle the URL, http, https, file and about:blank
                // load in this web view (false) after any indicator is force-hidden. Any other
                // scheme, for example "tel:123", and any URL the superclass handled return true,
                // so the web view does not load them.
                if(!super.shouldOverrideUrlLoading(view, url)){
                    L.i(TAG, "shouldOverrideUrlLoading id=", id, " url=", url);
                    if(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") || url.startsWith("about:blank")){
                        forceHideLoading();
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // showPageLoading also checks this flag; it is tested here first so that the
                // remote-template check is skipped while an indicator is already up.
                if (!isPageLoadingShow) {
                    if (isFirstLoadCompleted || Config.isLoadRemoteTpl()) {
                        showPageLoading();
                    }
                }

                // A new navigation hides the error layout left over from an earlier failed load.
                hideErrorMsgLayout();

                // In debug builds, warns about page URLs that lack the "LAB_TPL" marker.
                if (Config.DEBUG && !url.contains("LAB_TPL")) {
                    L.w(TAG, "onPageStarted url=", url, " 不使用模板");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Also ends any pull-to-refresh in progress once the page is done.
                hidePageLoading();
                if(ptrManager!=null) ptrManager.reset();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //html载入过程中发生网络错误时回调，显示错误提示界面
                super.onReceivedError(view, errorCode, description, failingUrl);
                showErrorMsgLayout();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                L.i(TAG, "doUpdateVisitedHistory url=", url, " isReload=", isReload, " isFirstLoadCompleted=", isFirstLoadCompleted);
                //首次加载完成时清除之前的历史记录
                if(!isFirstLoadCompleted){
                    view.clearHistory();
                    isFirstLoadCompleted = true;
                }
            }
        });

        labWebChromeClient = new LABWebChromeClient((LABActivity) getActivity(), webView){
            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the indicator early once progress passes 90; the later hidePageLoading
                // from onPageFinished then does nothing because isPageLoadingShow is already
                // false.
                if (newProgress > 90) {
                    hidePageLoading();
                }
            }

            /**
             * 当H5页面通过document.title设置标题的时候，会自动调用到此处。
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.i(TAG, "onReceivedTitle: title=" + title);

                // The page title is forwarded to listeners as a LABEvent of type "receivedTitle"
                // through emitEvent.
                LABEvent event = new LABEvent(title);
                event.setType("receivedTitle");
                emitEvent(event);
            }
        };
        webView.setWebChromeClient(labWebChromeClient);

        initWebViewSettings();
        addJavascriptInterface();
    }

    private void initWebViewSettings() {
        webView.setBackgroundColor(backgroundColor);
        // Per WebView, a scale of 0 leaves the initial zoom at its default behaviour.
        webView.setInitialScale(0);

        webView.setVerticalScrollBarEnabled(false);

        WebSettings webViewSettings = webView.getSettings();

        webViewSettings.setJavaScriptEnabled(true);

        // Debug and debug-config builds always bypass the cache so that edited pages show at once.
        if (Config.DEBUG || Config.ENABLE_DEBUG_CONFIG) {
            webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // Any exception here is only logged, so the remaining settings are still applied.
        try {
            webViewSettings.setSavePassword(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webViewSettings.setSaveFormData(false);

        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webViewSettings.setDomStorageEnabled(true);

        webViewSettings.setGeolocationEnabled(true);

        // 添加lab到useragent, once: a recycled frame's web view has it already
        if (!webViewSettings.getUserAgentString().endsWith(" " + Config.LAB_USER_AGENT)) {
            webViewSettings.setUserAgentString(webViewSettings.getUserAgentString() + " " + Config.LAB_USER_AGENT);
        }

        // Runs after the per-frame settings above, so anything it sets takes effect last.
        LABWebView.globalSettings(webViewSettings, getApplicationContext());
    }

    private void addJavascriptInterface(){
        // Registers five bridge objects under fixed names; removeJavascriptInterface must remove
        // the same five names, or a recycled web view keeps bridges bound to the old frame.
        webView.addJavascriptInterface(new EventBusJSInterface(this), "__EventBus");
        webView.addJavascriptInterface(((LABActivity) getActivity()).newGlobalJSObj(webView), "GlobalJSObj");

        // This bridge comes from the parent window's manager, so the page controls windows at that
        // level.
        webView.addJavascriptInterface(window.getWindowManager().newWindowManagerJSObj(webView), "WindowMgrJSObj");
        webView.addJavascriptInterface(new FrameManagerJSObj(this, webView), "FrameMgrJSObj");

        webView.addJavascriptInterface(new WebViewFrameJSObj(this, webView), "__Frame");
    }

    private void removeJavascriptInterface(){
        webView.removeJavascriptInterface("__EventBus");
        webView.removeJavascriptInterface("GlobalJSObj");
        webView.removeJavascriptInterface("WindowMgrJSObj");
        webView.removeJavascriptInterface("FrameMgrJSObj");
        webView.removeJavascriptInterface("__Frame");
    }

    private void loadData(){
        L.i(TAG, "loadData uri=", uri);
        webView.loadUrlOnLayout(uri);
    }

    @Override
    protected void onAddFrame(Frame frame, FramePositionParams framePositionParams) {
        L.i(TAG, "onAddFrame() called with frame = " , frame , ", positionParams = " , framePositionParams);

        // 固定层级布局
        if(framePositionParams.position == FramePositionParams.POSITION_FIXED){
            if(fixedFrameContainer == null) {
                // Looked up only once, when the first fixed frame is added.
                fixedFrameContainer = (FrameLayout) rootView.findViewById(R.id.fixed_frame_container);
            }
            fixedFrameContainer.addView(frame.getView(), framePositionParams.createFrameLayoutParams());
        }else{
            webView.addView(frame.getView(), framePositionParams.createLABWebViewLayoutParams());
        }

        // Adding a child frame also counts as the end of page loading.
        hidePageLoading();
    }

    @Override
    protected void onRemoveFrame(Frame frame) {
        // Removes the child view from whichever parent holds it; a frame with no view, or a view
        // that is not attached, is left as is.
        View frameView = frame.getView();
        if(frameView != null){
            ViewGroup parent = (ViewGroup) frameView.getParent();
            if(parent != null){
                parent.removeView(frameView);
            }
        }
    }

    @Override
    protected void onResizeFrame(Frame frame, FramePositionParams newParams, @Nullable FramePositionParams oldParams) {
        // A fixed frame sits in fixedFrameContainer, a FrameLayout, which needs its own params.
        frame.getView().setLayoutParams(frame.getView().getParent() == fixedFrameContainer
                ? newParams.createFrameLayoutParams() : newParams.createLABWebViewLayoutParams());
    }

    /**
     * Created on first use over loadingView with LoadingHelper.DEF_TIMEOUT.
     */
    private ILoadingHelper getFrameLoadingHelper(){
        if(frameLoadingHelper == null){
            frameLoadingHelper = new LoadingHelper(loadingView, LoadingHelper.DEF_TIMEOUT, null){
                @Override
                public void onShow() {
                    super.onShow();
                }

                @Override
                public void onHide() {
                    super.onHide();
                }
            };
        }
        return frameLoadingHelper;
    }

    /**
     * A child of the loading context's helper; onDetach destroys and nulls it, so the next use
     * after reattaching creates a fresh child.
     */
    private ILoadingHelper getWindowLoadingHelper(){
        if(windowLoadingHelper == null){
            windowLoadingHelper = getLoadingContext().getLoadingHelper().newChildLoadingHelper();
        }
        return windowLoadingHelper;
    }

    /**
     * Shows at most once per load: a second onPageStarted before the page finishes finds
     * isPageLoadingShow true and does nothing. The showPageLoadingInFrame flag decides which
     * helper is used.
     */
    private void showPageLoading(){
        if(!isPageLoadingShow && !isDetached && enablePageLoading){
            isPageLoadingShow = true;
            if(showPageLoadingInFrame){
                getFrameLoadingHelper().showLoading();
            }else{
                getWindowLoadingHelper().showLoading();
            }
        }
    }

    private void hidePageLoading(){
        if(isPageLoadingShow && !isDetached){
            isPageLoadingShow = false;
            if(showPageLoadingInFrame){
                getFrameLoadingHelper().hideLoading();
            }else{
                getWindowLoadingHelper().hideLoading();
            }
        }
    }

    /**
     * Independent of the page indicator: it does not touch isPageLoadingShow, so hidePageLoading
     * will not hide what this call shows.
     */
    public void showLoading(String msg, int loadingType) {
        if (!isDetached) {
            if (loadingType == LOADING_TYPE_FRAME) {
                getFrameLoadingHelper().showLoading();
            } else {
                getWindowLoadingHelper().showLoading();
            }
        }
    }

    /**
     * Only LOADING_TYPE_FRAME hides the frame helper; any other value hides the window helper.
     */
    public void hideLoading(int loadType) {
        if(!isDetached){
            if(loadType == LOADING_TYPE_FRAME){
                getFrameLoadingHelper().hideLoading();
            }else{
                getWindowLoadingHelper().hideLoading();
            }
        }
    }

    /**
     * 立即隐藏frame和window的loading动画
     */
    private void forceHideLoading(){
        // Helpers that were never created are skipped, not created just to be hidden.
        if(frameLoadingHelper != null){
            frameLoadingHelper.forceHideLoading();
        }

        if(windowLoadingHelper != null){
            windowLoadingHelper.forceHideLoading();
        }
    }

    /**
     * 显示错误提示界面
     */
    private void showErrorMsgLayout() {
        // Inflated on the first failure and inserted at index 1 of the root view, with its refresh
        // button calling reload; later failures only make the existing layout visible again.
        if (errorMsgLayout == null) {
            ViewGroup view = (ViewGroup) getView();
            errorMsgLayout = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_net_error, view, false);
            errorMsgLayout.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
            view.addView(errorMsgLayout, 1);
        } else if (errorMsgLayout.getVisibility() != View.VISIBLE) {
            errorMsgLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏错误提示界面
     */
    private void hideErrorMsgLayout() {
        // Hidden with GONE and not removed, so showErrorMsgLayout reuses the same instance.
        if (errorMsgLayout != null && errorMsgLayout.getVisibility() != View.GONE) {
            errorMsgLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public Object newJavascriptInterface(LABWebView webView) {
        return null;
    }

    @Override
    public void reload() {
        // Clears both indicators first, so a reload always starts with no indicator showing.
        if(webView != null){
            forceHideLoading();
            webView.reload();
        }
    }

    @Override
    public boolean canGoBack(){
        // For example, after the first load cleared the history, with back events off and no
        // further navigation, this returns false and the back press goes elsewhere.
        return isFirstLoadCompleted && (backEventAbleEnabled || (webView != null && webView.canGoBack()));
    }

    @Override
    public void goBack(){
        if(webView != null && isFirstLoadCompleted) {
            if (backEventAbleEnabled) {
                // With back events on, the page receives a 'backbutton' event and decides for
                // itself, instead of the web view going back through its history.
                webView.loadUrl("javascript:$.lab.labWindow.emit('backbutton');");
            } else {
                webView.goBack();
            }
        }
    }

    @Override
    protected void onResume() {
        if(webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onShown(boolean isFirstShow) {
        if(webView != null) {
            // Tells the page through its labWindow object that the frame was shown.
            webView.loadUrl("javascript:$.lab.labWindow.trigger('show');");
        }
    }

    @Override
    protected void onHidden(boolean isFirstHide) {
        if (webView != null) {
            // Tells the page that the frame was hidden.
            webView.loadUrl("javascript:$.lab.labWindow.trigger('hide');");
        }
    }

    @Override
    protected void onPause() {
        if(webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDetach() {

        L.i(TAG, "onDetach id=", id);

        // Tears down per-attachment state but keeps the web view itself (reset, not destroyed), so
        // a recycled instance can reuse it. Every event bus subscription is dropped, and the
        // window helper and pull-to-refresh manager are destroyed and nulled.
        super.onDetach();
        webView.stopLoading();
        webView.clearFocus();
        webView.reset();

        webView.removeAllViews();

        labWebChromeClient.onDestroy();

        eventBus.unregister(this);

        if(frameLoadingHelper != null){
            frameLoadingHelper.forceHideLoading();
        }
        if(windowLoadingHelper != null){
            ((LoadingHelper.ChildLoadingHelper)windowLoadingHelper).destroy();
            windowLoadingHelper = null;
        }

        // Cleared directly because the helpers were force-hidden or destroyed above, not hidden
        // through hidePageLoading.
        isPageLoadingShow = false;

        backEventAbleEnabled = false;

        hideErrorMsgLayout();

        if(ptrManager != null){
            ptrManager.onDestroy();
            ptrManager = null;
        }
    }

    public LABWebView getWebView() {
        return webView;
    }

    @Override
    public boolean isNativeFrame() {
        return false;
    }

    public void evaluateJavascript(String script){
        // Scripts sent while detached or before the view exists are dropped with a warning.
        if(webView != null && !isDetached) {
            webView.evaluateJavascript(script);
        }else{
            L.w(TAG, "evaluateJavascript webView == null || isDetached");
        }
    }

    /**
     * Subscribes with this frame as both scope and callback and delivers on the main thread; a
     * null type is logged, and a type already subscribed is logged and skipped.
     */
    public void webViewSubscribe(String eventType, boolean replaceAll){
        if(eventType == null){
            L.e(TAG,"webViewSubscribe eventType == null frame=", this);
        }else if(eventBus.isSubscribed(eventType, this, this)){
            L.w(TAG,"webViewSubscribe eventType=", eventType," 已经订阅 frame=", this);
        }else{
            eventBus.subscribe(eventType, this, this, ThreadMode.MainThread, replaceAll);
        }
    }

    public void webViewUnsubscribe(String eventType){
        if(eventType == null){
            L.w(TAG,"webViewSubscribe eventType == null");
        }else{
            eventBus.unsubscribe(eventType, this, this);
        }
    }

    public void webViewPost(String eventType, String rawArgs){
        L.i(TAG,"webViewPost() eventType = " , eventType , ", rawArgs = " , rawArgs, " frame=", this);
        if(eventType == null){
            L.e(TAG,"webViewPost eventType == null");
        }else{
            // The encoded argument string becomes the event payload, and the type comes from the
            // separate argument.
            LABEvent event = LABEvent.fromEncodedStr(rawArgs);
            event.setType(eventType);
            // postFilter keeps this frame from receiving its own post.
            eventBus.post(event,postFilter);
        }
    }

    @Override
    public void onEvent(LABEvent event,@Nullable Object scope, ThreadMode threadMode) {
        L.i(TAG,"onEvent() event = " , event , ", threadMode = " , threadMode, " frame=", this);
        if(webView != null && !isDetached) {
            // Bus events reach the page only while attached with a web view; otherwise they are
            // logged and dropped.
            JavaScriptHelper.eventBusEventToWebView(webView, event);
        }else{
            L.w(TAG, "onEvent webView == null || isDetached");
        }
    }

    public void onChildFrameEvent(LABEvent event, String frameId){
        L.i(TAG,"onChildFrameEvent() event = " , event , " childFrameId=", frameId);
        if(webView != null && !isDetached){
            // Forwards a child frame's event to the page together with that child's id.
            JavaScriptHelper.frameEventToWebView(webView, event, frameId);
        }else{
            L.w(TAG, "onChildFrameEvent webView == null || isDetached");
        }

    }

    public PtrManager getPtrManager() {
        return ptrManager;
    }

    public void installPtr(int ptrScope, int ptrStyle, int durationToCloseHeader){
        // Installs at most once per attachment; the manager wraps the web view and the layout's
        // ptr_frame_layout and is created only when missing.
        if(isPtrInstalled()){
            L.e(TAG, "installPtr 已安装ptr! id=", id);
        }else if(isDetached){
            L.e(TAG, "installPtr isDetached id=", id);
        }else{
            if(ptrManager == null) ptrManager = new PtrManager(webView, (PtrFrameLayout) getView().findViewById(R.id.ptr_frame_layout));
            ptrManager.installPtr(ptrScope, ptrStyle, durationToCloseHeader);
        }
    }

    public boolean isPtrInstalled(){
        return ptrManager != null && ptrManager.isInstalled();
    }

    public boolean isShowPageLoadingInFrame() {
        return showPageLoadingInFrame;
    }

    public void setShowPageLoadingInFrame(boolean showPageLoadingInFrame) {
        this.showPageLoadingInFrame = showPageLoadingInFrame;
    }

    public void initData(FrameEntry frameEntry){
        // Prepares a recycled instance: sets the new entry, then re-reads its options from it.
        setFrameEntry(frameEntry);
        init();
    }

    @Override
    protected void recycle() {
        L.v(TAG,"recycle " + toString());
        // After resetting, strips the bridges and both clients, but only if a view was ever
        // created, so callbacks from the old page cannot reach this instance. The recycler call
        // must come before labActivity is nulled.
        resetForRecycle();
        if(rootView != null){
            removeJavascriptInterface();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            labWebChromeClient = null;
        }

        labActivity.getWebViewFrameRecycler().recycleWebViewFrame(this);

        labActivity = null;
    }

    public void setBackEventAbleEnabled(boolean enabled){
        // Ignored after detach; onDetach resets it to false.
        if(!isDetached) backEventAbleEnabled = enabled;
    }
}
