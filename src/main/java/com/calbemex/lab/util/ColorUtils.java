package com.calbemex.lab.util;

import android.graphics.Color;

public class ColorUtils {
    /**
     * 尝试解析颜色, 失败则返回 fallbackColor
     *
     * @param colorString   颜色字符串
     * @param fallbackColor 失败回退颜色
     */
    public static int parseColor(String colorString, int fallbackColor) {
        // Any parse failure, including a null or malformed string, yields fallbackColor instead of
        // throwing.
        int color = fallbackColor;
        try {
            color = Color.parseColor(colorString);
        } catch (Exception e) {
            // ignore
        }
        return color;
    }
}
