/*
 * Hosts a nested stack of windows inside a frame. onAttach gives it its own WindowManager, built
 * on the parent window's child fragment manager and fragment stack view and chained to the
 * parent's manager and base uri. Back navigation goes to that manager, and every member that uses
 * it checks for null first, so each one is a no-op, false or null before attach.
 */
package com.calbemex.lab.frame;

import android.view.View;

import com.calbemex.lab.FrameEntry;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.R;
import com.calbemex.lab.Window;
import com.calbemex.lab.WindowManager;
import com.calbemex.lab.jsinterface.WindowManagerJSObj;
import com.calbemex.lab.jsinterface.WindowsFrameJSObj;
import com.calbemex.lab.widget.FragmentStackView;

/**
 * 支持子window的frame，内部持有自己的WindowManager。
 */
public class WindowsFrame extends NativeFrame {

    private WindowManager wm;
    private Window rootWindow;

    public WindowsFrame(FrameEntry frameEntry) {
        super(frameEntry);
    }

    @Override
    protected void onAttach(Window parentWindow) {
        wm = new WindowManager(parentWindow.getActivity(), parentWindow.getChildFragmentManager(), (FragmentStackView) parentWindow.getView().findViewById(R.id.fragment_stack_view), parentWindow.getWindowManager(), parentWindow.getWindowManager().getBaseUri());
    }

    @Override
    public View onCreateView() {
        return window.getActivity().getLayoutInflater().inflate(R.layout.windows_frame, null);
    }

    public WindowManagerJSObj newWindowManagerJSObj(LABWebView webView){
        // Returns null until onAttach has created the manager.
        return wm == null ? null : wm.newWindowManagerJSObj(webView);
    }

    @Override
    public Object newJavascriptInterface(LABWebView webView) {
        return new WindowsFrameJSObj(this, webView);
    }

    @Override
    public boolean canGoBack() {
        return wm != null && wm.canGoBack();
    }

    @Override
    public void goBack() {
        if(wm != null) wm.goBack();
    }
}
