package com.calbemex.lab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A window that shows native content instead of frames: its view is R.layout.custom_window, and
 * subclasses put their content into R.id.custom_window_container. No root frame is opened.
 */
public class CustomWindow extends Window {

    /**
     * The returned view is not attached here; attachToRoot is false, so whoever calls onCreateView
     * adds it to container.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_window, container, false);
    }

    /**
     * Window.onViewCreated is not called: it would open the root frame in a frame_container
     * this layout does not have.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }
}
