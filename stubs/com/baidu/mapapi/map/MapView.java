// Stand-in for com.baidu.mapapi.map.MapView of the Baidu map SDK (not served here): a blank view
// that holds one BaiduMap and loads it when first laid out.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.onLaidOut();
    }

    /** No scale bar is drawn. */
    public void showScaleControl(boolean show) {
    }

    /** No zoom buttons are drawn. */
    public void showZoomControls(boolean show) {
    }

    /** Nothing to resume, pause or release: the view draws nothing. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
