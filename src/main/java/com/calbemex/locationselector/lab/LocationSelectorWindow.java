/*
 * A custom window that hosts LocationSelectorFragment and relays its outcome to an outer listener.
 * newInstance sets the outer listener, the window manager and the window id, which the bare
 * constructor leaves unset. When the view is created, the fragment is placed in the window's
 * container with an inner listener. That listener forwards select or cancel to the outer one if
 * present, then pops the window manager either way.
 */
package com.calbemex.locationselector.lab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.mapapi.search.core.PoiInfo;
import com.calbemex.lab.CustomWindow;
import com.calbemex.lab.WindowManager;
import com.calbemex.locationselector.LocationSelectorFragment;
import com.calbemex.locationselector.OnLocationSelectListener;
import com.calbemex.locationselector.R;

public class LocationSelectorWindow extends CustomWindow {
    private static final String TAG = "LocationSelectorWindow";
    /**
     * Outer listener from newInstance; it may be null, for example on an instance built by the
     * no-argument constructor.
     */
    private OnLocationSelectListener mOnLocationSelectListener;
    /**
     * Inner listener handed to the fragment, so closing the window stays here regardless of what
     * the outer listener does.
     */
    private OnLocationSelectListener onLocationSelectListener = new OnLocationSelectListener() {

        @Override
        public void onLocationSelect(PoiInfo poiInfo) {
            if (mOnLocationSelectListener != null) {
                mOnLocationSelectListener.onLocationSelect(poiInfo);
            }
            // The pop runs even without an outer listener, so a selection always closes the
            // window.
            getWindowManager().pop();
        }

        @Override
        public void onCancel() {
            if (mOnLocationSelectListener != null) {
                mOnLocationSelectListener.onCancel();
            }
            getWindowManager().pop();
        }
    };

    public static LocationSelectorWindow newInstance(WindowManager wm, OnLocationSelectListener onLocationSelectListener) {
        LocationSelectorWindow locationSelectorWindow = new LocationSelectorWindow();
        locationSelectorWindow.mOnLocationSelectListener = onLocationSelectListener;
        locationSelectorWindow.wm = wm;
        // A fixed id, shared by every instance of this window.
        locationSelectorWindow.windowId = "LAB_LocationSelector";
        return locationSelectorWindow;
    }

    /**
     * Fragment recreation uses this constructor, which leaves the outer listener null; the null
     * checks in the inner listener cover that case.
     */
    public LocationSelectorWindow() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LocationSelectorFragment locationSelectorFragment = LocationSelectorFragment.newInstance(onLocationSelectListener);

        // Replace removes any fragment already in the container, so a repeated onViewCreated does
        // not stack pickers.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.custom_window_container, locationSelectorFragment)
                .commit();
    }
}
