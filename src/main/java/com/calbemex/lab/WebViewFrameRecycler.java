/*
 * Keeps up to three WebViewFrame objects for reuse, so a new page can take a ready-made web view.
 * A frame passed to recycleWebViewFrame has its web view loaded with an empty page at the recycle
 * URL and is given recycleClient. When that URL reaches doUpdateVisitedHistory, the history and
 * view are cleared and the frame goes into the cache. obtainWebViewFrame takes the newest cached
 * frame or builds a new one. The cache is guarded by locking on itself, and while disabled no
 * frame is cached.
 */
package com.calbemex.lab;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbemex.lab.frame.WebViewFrame;
import com.calbemex.lab.util.L;

import java.util.ArrayList;

public class WebViewFrameRecycler {
  private static final String TAG = "WebViewFrameRecycler";
  private static final String RECYCLE_URL = "lab://recycle";
  private static final int MAX_CACHE_SIZE = 3;

  /**
   * Used as a stack: frames are added at the end and taken from the end.
   */
  private final ArrayList<WebViewFrame> webViewFrameCache = new ArrayList<WebViewFrame>(MAX_CACHE_SIZE);

  private boolean isDestroyed;
  private boolean enabled;

  public WebViewFrameRecycler() {
    // Recycling runs only when Config allows it and the device runs KitKat or newer.
    enabled = Config.useWebViewFrameRecycler() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
  }

  private final WebViewClient recycleClient = new WebViewClient() {

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      L.d(TAG, "recycleClient doUpdateVisitedHistory() url = ", url, ", isReload = ", isReload, " isDestroyed=", isDestroyed);
      // After destroy, a recycle still in flight only detaches this client, and its frame is not
      // cached.
      if (isDestroyed) {
        view.setWebViewClient(null);
      } else {
        if (RECYCLE_URL.equals(url)) {
          view.setWebViewClient(null);
          synchronized (webViewFrameCache) {
            L.d(TAG, "recycleClient doUpdateVisitedHistory webViewFrameCache.size()=", webViewFrameCache.size());
            // The size is checked again because other recycles may have filled the cache after
            // recycleWebViewFrame checked it and before this page finished.
            if (webViewFrameCache.size() < MAX_CACHE_SIZE) {
              view.clearHistory();
              view.clearView();
              // The cast holds because this client is set only on web views that
              // recycleWebViewFrame took from a frame.
              WebViewFrame webViewFrame = ((LABWebView) view).getWebViewFrame();
              if (webViewFrame != null) {
                webViewFrameCache.add(webViewFrame);
              }
            }
          }
        }
      }
    }
  };

  public WebViewFrame obtainWebViewFrame() {
    WebViewFrame webViewFrame;
    if (!enabled) {
      webViewFrame = new WebViewFrame();
    } else {
      synchronized (webViewFrameCache) {
        if (webViewFrameCache.isEmpty()) {
          L.i(TAG, "obtainWebViewFrame new instance");
          webViewFrame = new WebViewFrame();
        } else {
          L.d(TAG, "obtainWebViewFrame from cache");
          // Taking the last element returns the most recently cached frame without shifting the
          // list.
          webViewFrame = webViewFrameCache.remove(webViewFrameCache.size() - 1);
        }
      }
    }
    return webViewFrame;
  }

  public void recycleWebViewFrame(WebViewFrame webViewFrame) {
    if (!enabled) {
      L.v(TAG, "recycleWebViewFrame !enabled");
    } else if (isDestroyed) {
      L.e(TAG, "recycleWebViewFrame isDestroyed");
    } else {
      LABWebView webView = webViewFrame.getWebView();
      if (webView != null) {
        synchronized (webViewFrameCache) {
          L.d(TAG, "recycleWebViewFrame webViewFrameCache.size()=", webViewFrameCache.size());
          if (webViewFrameCache.size() >= MAX_CACHE_SIZE) {
            // With the cache already full, the frame is simply not recycled, and its web view is
            // left as it is.
            return;
          }
        }
        //清除状态
        webView.loadDataWithBaseURL(RECYCLE_URL, null, null, null, RECYCLE_URL);
        webView.setWebViewClient(recycleClient);
      }
    }
  }

  public void clearWebViewFrameCache() {
    if (enabled) {
      synchronized (webViewFrameCache) {
        webViewFrameCache.clear();
      }
    }
  }

  /**
   * Afterwards recycleWebViewFrame refuses frames, and recycles still in flight drop their frames
   * instead of caching them.
   */
  public void destroy() {
    isDestroyed = true;
    clearWebViewFrameCache();
  }

}
