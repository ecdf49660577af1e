/*
 * Lets page script drive a ViewPagerFrame: selecting a page, replacing its data from a JSON string
 * and reloading it. Every call posts to the UI thread and returns to script at once, so script
 * cannot read a result from any of them.
 */
package com.calbemex.lab.jsinterface;

import android.webkit.JavascriptInterface;

import com.calbemex.lab.LABWebView;
import com.calbemex.lab.frame.ViewPagerFrame;
import com.calbemex.lab.util.UiThreadHelper;

/**
 * view pager api
 */
public class ViewPagerFrameJSObj {

    private ViewPagerFrame viewPagerFrame;
    private LABWebView webView;

    public ViewPagerFrameJSObj(ViewPagerFrame viewPagerFrame, LABWebView webView) {
        this.viewPagerFrame = viewPagerFrame;
        this.webView = webView;
    }

    /**
     * set current item
     * @param index index
     */
    @JavascriptInterface
    public void setCurrentItem(final int index) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The index is passed through unchecked; range handling is left to
                // ViewPagerFrame.setCurrentItem.
                viewPagerFrame.setCurrentItem(index);
            }
        });
    }

    /**
     * change data
     * @param jsonStr data options
     */
    @JavascriptInterface
    public void changeData(final String jsonStr) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // jsonStr is handed over as an unparsed string.
                viewPagerFrame.changeData(jsonStr);
            }
        });
    }

    /**
     * reload data
     */
    @JavascriptInterface
    public void reloadData() {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewPagerFrame.reloadData();
            }
        });
    }
}
