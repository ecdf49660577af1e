/*
 * Shows a web page under a toolbar with a title label. onCreateView inflates the layout once and
 * puts a LABWebView in its container. On each call it then loads uri, installs new clients and
 * settings, and resets the toolbar. Page callbacks drive a loading indicator: onPageStarted
 * schedules it after 10 ms and onPageFinished cancels or hides it. A counter makes nested
 * showLoading calls need matching hideLoading calls, and a 30 second timeout forces the indicator
 * off. Received titles replace the label text, and the toolbar's navigation button steps back
 * through the web history.
 */
package com.calbemex.lab.frame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbemex.lab.Config;
import com.calbemex.lab.FrameEntry;
import com.calbemex.lab.LABActivity;
import com.calbemex.lab.LABWebChromeClient;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.LABWebViewClient;
import com.calbemex.lab.R;
import com.calbemex.lab.Window;
import com.calbemex.lab.util.L;
import com.calbemex.lab.util.UiThreadHelper;

public class TitleWebViewFrame extends NativeFrame {

    private static final String TAG ="TitleWebViewFrame";
    private LinearLayout rootView;
    private LABActivity labActivity;
    private LABWebView labwebView;
    private LABWebChromeClient labWebChromeClient;
    private Toolbar toolbar;
    private TextView webview_title;
    private FrameLayout container_webView;
    /**
     * True from when the indicator is scheduled until the page finishes or the timeout fires.
     */
    private boolean isPageLoadingShow = false;
    /**
     * Count of unmatched showLoading calls; the indicator stays visible until this drops back to
     * zero.
     */
    private int loadingCount = 0;
    private  View  progressWheel;


    public TitleWebViewFrame(FrameEntry frameEntry) {
        super(frameEntry);
    }

    @Override
    protected void onAttach(Window window) {
        super.onAttach(window);
        labActivity = (LABActivity) window.getActivity();
        L.i(TAG, "onAttach id=", id);
    }

    @Override
    public View onCreateView() {
        L.i(TAG, "TitleWebViewFrame onCreateView uri=", uri, " id=", id);
        // The layout and web view are built only on the first call; later calls reuse them but
        // still reload the page and replace the clients below.
        if(rootView==null){
            rootView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.titlewebview_frame, null);
            labwebView = new LABWebView(getActivity());
            container_webView = (FrameLayout) rootView.findViewById(R.id.container_webView);
            container_webView.addView(labwebView,FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            webview_title = (TextView) rootView.findViewById(R.id.webview_title);
           // addView appends, so child 0 is a view the inflated layout already placed in the
           // container, or the web view itself if there was none.
           progressWheel = container_webView.getChildAt(0);
            if(progressWheel!=null){

                L.i(TAG,"onCreateView progressWheel!=null");
            }

        }
        initWebView();
        initToolBar();
    return  rootView ;
    }


    //---------init-------------
    private void initWebView() {
        labwebView.loadUrl(uri);
        labwebView.setWebViewClient(new LABWebViewClient(getActivity()) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.i(TAG, "shouldOverrideUrlLoading id=", id, " url=", url);

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A repeated onPageStarted while the indicator is pending or shown does nothing.
                if(!isPageLoadingShow){
                    L.i(TAG,"onPageStarted isPageLoadingShow ");
                    showPageLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                L.i(TAG,"onPageFinished hidePageLoading");
                hidePageLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        });

        labWebChromeClient = new LABWebChromeClient((LABActivity)getActivity(),labwebView){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title falls back to the same placeholder that initToolBar sets.
                if (title==null) {
                    title="title";
                }
                webview_title.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        labwebView.setWebChromeClient(labWebChromeClient);
        initWebViewSettings();

    }


    private void initWebViewSettings() {
        labwebView.setBackgroundColor(Color.TRANSPARENT);
        // A scale of 0 leaves the WebView at its default zoom.
        labwebView.setInitialScale(0);
        labwebView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = labwebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Debug builds skip the cache so every load fetches fresh content.
        webSettings.setCacheMode(Config.DEBUG ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        // An exception from setSavePassword is only printed, so the remaining settings still
        // apply.
        try {
            webSettings.setSavePassword(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webSettings.setSaveFormData(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Keeps the stock user agent and appends the LAB marker after a space.
        String userAgent = webSettings.getUserAgentString() + " " + Config.LAB_USER_AGENT;
        webSettings.setUserAgentString(userAgent);

        // Runs after the frame's own settings, so any setting it also changes overrides the values
        // above.
        LABWebView.globalSettings(webSettings, getApplicationContext());
    }

    private void initToolBar() {

        webview_title.setText("title");
        // The toolbar's own title is blanked so only the label text shows.
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.i(TAG,"initToolBar onClick ");
                // With no web history left the button does nothing; it never closes the frame.
                if (labwebView.canGoBack()) {
                    labwebView.goBack();
                    L.i(TAG,"initToolBar goBack ");
                }

            }
        });
    }

    //-----------页面加载动画---------
    /**
     * 显示整个页面加载动画
     */
    private void showPageLoading(){
        if(!isPageLoadingShow){
            // The 10 ms delay lets hidePageLoading cancel the show before it runs, so a page that
            // finishes at once never shows the indicator.
            UiThreadHelper.postDelayedOnUiThread(showLoadingDelayRunnable,10);
            isPageLoadingShow=true;
        }
    }

    /**
     * 隐藏整个页面加载动画
     */
    private void hidePageLoading(){
        if(isPageLoadingShow){
            UiThreadHelper.removeCallbacks(showLoadingDelayRunnable);
            isPageLoadingShow = false;
            // If the delayed show was cancelled, loadingCount was never raised, so this drop to -1
            // is clamped back to 0 in hideLoading.
            hideLoading();
        }
    }

    private Runnable showLoadingDelayRunnable = new Runnable(){
        @Override
        public void run() {
            showLoading();
        }
    };

    /**
     * loading计数器，用于控制多个loading请求的状况
     */
    public void showLoading(){
        // Each call raises the count and restarts the 30 second timeout, so the timeout counts
        // from the latest showLoading.
        loadingCount += 1;
        if(progressWheel.getVisibility() != View.VISIBLE){
            progressWheel.setVisibility(View.VISIBLE);
        }
        UiThreadHelper.removeCallbacks(timeoutHideLoadingRunnable);
        UiThreadHelper.postDelayedOnUiThread(timeoutHideLoadingRunnable,30 * 1000);
    }

    public void hideLoading(){
        loadingCount -= 1;
        // Hides only once every show is matched, e.g. two showLoading calls and one hideLoading
        // leave the count at 1 and the indicator visible.
        if(loadingCount <= 0){
            progressWheel.setVisibility(View.GONE);
            loadingCount = 0;
            UiThreadHelper.removeCallbacks(timeoutHideLoadingRunnable);
        }

    }

    private Runnable timeoutHideLoadingRunnable = new Runnable() {

        @Override
        public void run() {
            forceHideLoading();
        }
    };

    /**
     * 强制隐藏加载动画
     */
    private void forceHideLoading(){
        // Clears the count and the page flag so the next onPageStarted can show the indicator
        // again.
        loadingCount = 0;
        if(progressWheel.getVisibility() != View.GONE){
            progressWheel.setVisibility(View.GONE);
        }
        isPageLoadingShow = false;
        UiThreadHelper.removeCallbacks(timeoutHideLoadingRunnable);
    }
    @Override
    protected void onViewCreated(View rootView) {
        L.i(TAG,"onViewCreated");
        super.onViewCreated(rootView);
    }

}
