/*
 * Chooses and builds the Frame for a FrameEntry. createFrame first tries a class registered for
 * the typeName. If none is registered or its construction fails, it builds a WebViewFrame for the
 * types WebView or WebViewFrame, and an ErrorFrame for any other type.
 */
package com.calbemex.lab;

import com.calbemex.lab.frame.ErrorFrame;
import com.calbemex.lab.frame.NativeFrame;
import com.calbemex.lab.frame.WebViewFrame;
import com.calbemex.lab.util.L;

import java.util.HashMap;

public class FrameHelper {
    private static final String TAG = "FrameHelper";

    // typeName -> 已注册的 NativeFrame 子类
    private static HashMap<String, Class<? extends NativeFrame>> nativeFrameClasses = new HashMap<String, Class<? extends NativeFrame>>();

    /**
     * 创建 Frame (根据frameEntry的typeName自动判断创建什么样的Frame)
     */
    public static Frame createFrame(WebViewFrameRecycler webViewFrameRecycler, FrameEntry frameEntry) {
        Frame frame = FrameHelper.createNativeFrame(frameEntry);

        if (frame == null) {
            if ("WebView".equals(frameEntry.typeName) || "WebViewFrame".equals(frameEntry.typeName)) {
                frame = FrameHelper.createWebViewFrame(webViewFrameRecycler, frameEntry);
            } else {
                frame = new ErrorFrame(frameEntry);
            }
        }

        return frame;
    }

    /**
     * 从回收器中获取可用的 WebViewFrame, 如果没有回收器则直接创建一个
     */
    public static WebViewFrame createWebViewFrame(WebViewFrameRecycler webViewFrameRecycler, FrameEntry frameEntry) {
        // With a recycler, an existing frame is reused and refilled through initData instead of
        // being constructed.
        WebViewFrame webViewFrame;
        if (webViewFrameRecycler != null) {
            webViewFrame = webViewFrameRecycler.obtainWebViewFrame();
            webViewFrame.initData(frameEntry);
        } else {
            webViewFrame = new WebViewFrame(frameEntry);
        }

        return webViewFrame;
    }

    /**
     * 通过 typeName 创建 NativeFrame 子类对象
     */
    public static NativeFrame createNativeFrame(FrameEntry frameEntry) {
        // Calls the registered class's public constructor taking a FrameEntry. A class lacking
        // one, or one whose constructor throws, is logged and yields null.
        Class<? extends NativeFrame> nativeFrameClass = nativeFrameClasses.get(frameEntry.typeName);
        if (nativeFrameClass == null) {
            return null;
        }

        NativeFrame nativeFrame = null;
        try {
            nativeFrame = nativeFrameClass.getConstructor(FrameEntry.class).newInstance(frameEntry);
        } catch (Exception e) {
            L.e(TAG, "createNativeFrame" , e);
        }
        return nativeFrame;
    }

    /**
     * Registering the same typeName again replaces the earlier class.
     */
    public static void registerNativeFrame(String typeName, Class<? extends NativeFrame> nativeFrameClass) {
        nativeFrameClasses.put(typeName, nativeFrameClass);
    }

    public static boolean isRegisteredNativeFrame(String typeName) {
        return nativeFrameClasses.containsKey(typeName);
    }
}
