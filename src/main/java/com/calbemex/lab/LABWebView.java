package com.calbemex.lab;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.calbemex.lab.frame.WebViewFrame;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * The WebView of a {@link WebViewFrame}. Child frames added with {@link LayoutParams} sit at
 * content coordinates and scroll with the page.
 */
public class LABWebView extends WebView {

    /** The scheme that starts an absolute uri (RFC 3986). */
    private static final Pattern SCHEME = Pattern.compile("[a-zA-Z][a-zA-Z0-9+.-]*:");

    private WebViewFrame webViewFrame;
    /**
     * Url waiting for a layout that gives the view a size, see {@link #loadUrlOnLayout(String)}
     */
    private String urlOnLayout;
    /**
     * Set before super.destroy, so isDestroyed already returns true while the engine tears down.
     */
    private boolean isDestroyed;
    private OnVerticalScrollListener onVerticalScrollListener;

    public LABWebView(Context context) {
        super(context);
    }

    /**
     * Binds the view to its frame; it stays bound when recycled, so the recycler can find the
     * frame again from the view.
     */
    public void init(WebViewFrame webViewFrame) {
        this.webViewFrame = webViewFrame;
    }

    public WebViewFrame getWebViewFrame() {
        return webViewFrame;
    }

    /**
     * Loads at once when the view has a size, else at the next layout that gives it one, so the
     * page sees its real viewport from the start.
     */
    public void loadUrlOnLayout(String url) {
        // Both sides must be positive; a view laid out with zero width or height waits.
        if (getWidth() > 0 && getHeight() > 0) {
            // Drops a url still waiting, so an earlier call does not load it again at the next
            // layout.
            urlOnLayout = null;
            loadUrl(url);
        } else {
            urlOnLayout = url;
            // Asks for a layout, so onLayout comes even when nothing else would start one.
            requestLayout();
        }
    }

    /**
     * The size is taken from the layout bounds rather than getWidth(), which a WebView without a
     * real engine behind it (as under Robolectric) never sets.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (urlOnLayout != null && r > l && b > t) {
            // Cleared before loading, so the url loads once and later layouts find nothing
            // waiting.
            String url = urlOnLayout;
            urlOnLayout = null;
            loadUrl(url);
        }
    }

    /**
     * Drops what belongs to the current frame's page before the view is recycled.
     */
    public void reset() {
        // The frame binding stays, see init; only state of the current page goes.
        urlOnLayout = null;
        onVerticalScrollListener = null;
    }

    @Override
    public void destroy() {
        isDestroyed = true;
        super.destroy();
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * Runs the script in the page; before API 19 through a "javascript:" url.
     */
    public void evaluateJavascript(String script) {
        // The two-argument evaluateJavascript exists from KITKAT; no callback is passed because
        // the result is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl(JavaScriptHelper.JAVASCRIPT + script);
        }
    }

    /**
     * Resolves uri against base, e.g. ("http://a.com/x/index.html", "b.html") gives
     * "http://a.com/x/b.html". A null or absolute uri is returned as it is; so is a uri that
     * cannot be resolved.
     */
    public static String absolutizeURI(String base, String uri) {
        // lookingAt matches only at the start, so "mailto:x" counts as absolute, while
        // "b.html?x=a:b" does not and is resolved.
        if (uri == null || SCHEME.matcher(uri).lookingAt()) {
            return uri;
        }
        try {
            // A relative base such as "x/index.html" is no URL, so this throws and uri comes back
            // as it was.
            return new URL(new URL(base), uri).toString();
        } catch (MalformedURLException e) {
            return uri;
        }
    }

    /**
     * Settings every LAB WebView shares, on top of what its frame sets.
     */
    public static void globalSettings(WebSettings settings, Context context) {
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        // Pages from the https base may still load templates and images over http.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public void setOnVerticalScrollListener(OnVerticalScrollListener onVerticalScrollListener) {
        this.onVerticalScrollListener = onVerticalScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only vertical changes reach the listener; scrolling sideways alone does not call it.
        if (onVerticalScrollListener != null && t != oldt) {
            onVerticalScrollListener.onVerticalScroll(t, oldt);
        }
    }

    /**
     * Measures the children placed with {@link LayoutParams} again, so a width or height of -1
     * fills this view less the right or bottom margin. AbsoluteLayout then places them at x, y.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures first, so getMeasuredWidth and getMeasuredHeight below are this view's
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children with other params keep the size super gave them.
            if (child.getVisibility() != GONE && child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // E.g. width 1080, x 20 and right 40 with lp.width -1 give the child 1020.
                int width = lp.width == LayoutParams.MATCH_PARENT ? getMeasuredWidth() - lp.x - lp.right : lp.width;
                int height = lp.height == LayoutParams.MATCH_PARENT ? getMeasuredHeight() - lp.y - lp.bottom : lp.height;
                // Clamped to 0, so margins wider than the view give an empty child rather than a
                // negative size.
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * Place of a child frame in page content coordinates, in px. -1 (MATCH_PARENT) for width or
     * height fills the rest of the view less right or bottom.
     */
    public static class LayoutParams extends AbsoluteLayout.LayoutParams {
        /**
         * right and bottom are used only when width or height is -1.
         */
        public int right;
        public int bottom;

        public LayoutParams(int width, int height, int left, int top, int right, int bottom) {
            super(width, height, left, top);
            this.right = right;
            this.bottom = bottom;
        }
    }

    public interface OnVerticalScrollListener {
        void onVerticalScroll(int y, int oldY);
    }
}
