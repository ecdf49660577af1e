package com.calbemex.app;

import com.calbemex.lab.FrameHelper;
import com.calbemex.lab.LABApplication;
import com.calbemex.lab.frame.TitleWebViewFrame;
import com.calbemex.lab.frame.WindowsFrame;

/**
 * The app's Application: LAB's, with the native frames that nothing else registers.
 */
public class App extends LABApplication {

    @Override
    protected void onRegisterNativeFrames() {
        // Keeps LAB's own native frames; these two are registered after them, each under its name.
        super.onRegisterNativeFrames();
        FrameHelper.registerNativeFrame("TitleWebViewFrame", TitleWebViewFrame.class);
        FrameHelper.registerNativeFrame("WindowsFrame", WindowsFrame.class);
    }
}
