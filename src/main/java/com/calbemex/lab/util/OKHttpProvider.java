/*
 * Holds one app-wide OkHttpClient whose dispatcher runs asynchronous calls on an executor the
 * caller provides.
 */
package com.calbemex.lab.util;

import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.ExecutorService;

/**
 * 全局共享的OkHttpClient。
 */
public class OKHttpProvider {
    public static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");

    private static OkHttpClient instance;

    /**
     * 创建共享的OkHttpClient，异步请求在executorService上执行。
     */
    public static void init(ExecutorService executorService) {
        instance = new OkHttpClient();
        instance.setDispatcher(new Dispatcher(executorService));
    }

    public static OkHttpClient getInstance() {
        // Null until init has run; each init replaces the client with a new one.
        return instance;
    }
}
