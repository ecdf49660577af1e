/*
 * Shows a frame entry's details as plain text. onAttach keeps the hosting activity. onCreateView
 * then builds a vertical LinearLayout of five TextViews for typeName, id, name, uri and extInfo,
 * wrapped in a ScrollView. onCreateView depends on onAttach having run first, since every view is
 * created with that activity as its context.
 */
package com.calbemex.lab.frame;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbemex.lab.FrameEntry;
import com.calbemex.lab.LABActivity;
import com.calbemex.lab.Window;

public class ErrorFrame extends NativeFrame{
    /**
     * Set in onAttach; onCreateView uses it as the context for every view, so the frame must be
     * attached first.
     */
    private LABActivity labActivity;
    private static final String TAG = "ErrorFrame";
    private LinearLayout error;
    public ErrorFrame(FrameEntry frameEntry) {
        super(frameEntry);
    }

    @Override
    protected void onViewCreated(View rootView) {
        Log.i(TAG,"onViewCreated");
        super.onViewCreated(rootView);
    }
    @Override
    protected void onAttach(Window window) {
        super.onAttach(window);
        // The cast expects the window's activity to be a LABActivity; any other activity throws
        // ClassCastException.
        labActivity  = (LABActivity) window.getActivity();
        Log.i(TAG,"onAttach");
    }

    @Override
    protected View onCreateView() {
        error = new LinearLayout(labActivity);
        ScrollView scroll = new ScrollView(labActivity);
        TextView texttypeName = new TextView(labActivity);
        TextView textid = new TextView(labActivity);
        TextView textname = new TextView(labActivity);
        TextView texturi = new TextView(labActivity);
        TextView textextInfo = new TextView(labActivity);
        // String concatenation prints null fields as "null" rather than failing; size 20 is in
        // scaled pixels.
        texttypeName.setText("typeName: "+(typeName));
        texttypeName.setTextSize(20);
        textid.setText("id: "+(id));
        textid.setTextSize(20);
        textname.setText("name: "+(name));
        textname.setTextSize(20);
        texturi.setText("uri: "+(uri));
        texturi.setTextSize(20);
        textextInfo.setText("extInfo: "+(extInfo));
        textextInfo.setTextSize(20);
        error.setOrientation(LinearLayout.VERTICAL);
        // Each row fills the width and wraps its height, and the rows stack in the order they are
        // added.
        error.addView(texttypeName,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        error.addView(textid,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        error.addView(textname,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        error.addView(texturi,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        error.addView(textextInfo,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The scroll view spans the width and wraps its content, while the list inside it grows to
        // hold all five rows.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        scroll.setLayoutParams(layoutParams);
        scroll.addView(error);
        Log.i(TAG,"onCreateView");
        return scroll;
    }
}
