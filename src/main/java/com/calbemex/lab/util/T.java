/*
 * Shows short toasts through the application context, which init must store before any showShort
 * call.
 */
package com.calbemex.lab.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具，需先调用{@link #init(Context)}。
 */
public class T {
    private static Context context;

    public static void init(Context context) {
        T.context = context.getApplicationContext();
    }

    public static void showShort(CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
