/*
 * Builds "javascript:" URLs that call web-side event functions and loads them into a LABWebView.
 * Every call shares one static StringBuilder that always starts with the prefix and is cut back to
 * it on each use. It must therefore be used only from the main thread, which debug builds enforce
 * by throwing.
 */
package com.calbemex.lab;

import com.calbemex.lab.eventbus.LABEvent;
import com.calbemex.lab.util.UiThreadHelper;

/**
 * Javascript相关的工具类
 */
public class JavaScriptHelper {
    private static final String TAG = "JavaScriptHelper";

    public static String JAVASCRIPT = "javascript:";

    private static StringBuilder jsBuilder = new StringBuilder(128);

    static {
        jsBuilder.append(JAVASCRIPT);
    }

    public static StringBuilder getJsBuilder() {
        if (Config.DEBUG) {
            if (!UiThreadHelper.isUiThread()) {
                throw new IllegalStateException("必须在主线程调用!");
            }
        }

        // Cutting the builder back to the prefix length drops the previous script but keeps
        // "javascript:", so callers only append the call body. The same builder is returned again
        // on the next call, so its contents must be used before then.
        jsBuilder.setLength(JavaScriptHelper.JAVASCRIPT.length());
        return jsBuilder;
    }

    /**
     * 将{@link LABEvent}的数据部分，输出到WebView
     * 最终的代码为：
     * </br>
     * $.lab.eventBus.eventFromNative('eventType', eventJsonString);
     */
    public static void eventBusEventToWebView(LABWebView labWebView, LABEvent event) {
        StringBuilder builder = getJsBuilder();
        // The event type is wrapped in single quotes, while the encoded event string is inserted
        // as a bare JavaScript argument.
        builder.append("$.lab.eventBus.eventFromNative(").append("'").append(event.getType())
                .append("',")
                .append(event.getEncodedStr()).append(");");

        labWebView.loadUrl(builder.toString());
    }

    /**
     * 将{@link LABEvent}的数据部分，输出到WebView
     * 最终的代码为：
     * </br>
     * $.lab.labFrame.onChildFrameEvent('id', 'eventType', eventJsonString);
     */
    public static void frameEventToWebView(LABWebView labWebView, LABEvent event, String id) {
        StringBuilder builder = getJsBuilder();
        // Same layout as the event bus call, with the frame id added as a quoted first argument.
        builder.append("$.lab.labFrame.onChildFrameEvent(").append("'").append(id).append("',")
                .append("'").append(event.getType()).append("',")
                .append(event.getEncodedStr()).append(");");

        labWebView.loadUrl(builder.toString());
    }

}
