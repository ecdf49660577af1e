/*
 * Fragment that hosts one page's frame. newInstance sets every field directly, and none are stored
 * in the arguments bundle, so an instance must come from newInstance before onCreate runs.
 * onCreate creates and attaches the frame through the window, and onCreateView wraps the frame's
 * view in a CachePageItemView together with the given viewCapture. Resume, pause and destroy of
 * the fragment are forwarded to the frame.
 */
package com.calbemex.lab.frame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbemex.lab.Frame;
import com.calbemex.lab.FrameEntry;
import com.calbemex.lab.Window;
import com.calbemex.lab.util.L;
import com.calbemex.lab.util.ViewCapture;
import com.calbemex.lab.widget.CachePageItemView;

public class ViewPagerItemFragment extends Fragment {
    private static final String TAG = "ViewPagerItemFragment";
    private FrameEntry frameEntry;
    private Frame frame;
    /**
     * Passed only to the CachePageItemView built in onCreateView.
     */
    ViewCapture viewCapture;
    CachePageItemView cachePageItemView;
    private Window window;
    private ViewPagerFrame viewPagerFrame;
    
    public static ViewPagerItemFragment newInstance(Window window, ViewPagerFrame viewPagerFrame, FrameEntry frameEntry, ViewCapture viewCapture){
        ViewPagerItemFragment frag = new ViewPagerItemFragment();
        frag.window = window;
        frag.viewPagerFrame = viewPagerFrame;
        frag.frameEntry = frameEntry;
        frag.viewCapture = viewCapture;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page's frame is created and attached here, so the view can be created next.
        frame = window.createFrame(frameEntry);
        frame.attach(window);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on the frame having been attached in onCreate; its view is read only after
        // performCreateView.
        frame.performCreateView();
        View frameView = frame.getView();
        cachePageItemView = new CachePageItemView(getActivity(), frameView, viewCapture);

        return cachePageItemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        frame.dispatchResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        L.i(TAG, "onHiddenChanged hidden=", hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        frame.dispatchPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The frame is detached with the fragment itself, not with its view, so it lives from
        // onCreate to onDestroy.
        frame.dispatchDetach();
    }

    public Frame getFrame(){
        return frame;
    }
}
