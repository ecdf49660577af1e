/*
 * Describes where a child frame's view sits inside its parent, as pixel margins, a size and a
 * fixed or absolute flag. Values from the web side arrive in dp through fromWebViewUnit or parse
 * and are scaled to pixels with the system display density. A negative width or height is kept as
 * -1 (MATCH_PARENT) instead of being scaled. The result is turned into layout params for either a
 * FrameLayout parent or a LABWebView parent, and equals lets FrameParent.resizeFrame skip updates
 * that change nothing.
 */
package com.calbemex.lab;

import android.content.res.Resources;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frame对应的内部View在父布局中的位置。
 */
public class FramePositionParams {

    /**
     * 位置固定，不随Web内容滚动而滚动
     */
    public static final int POSITION_FIXED = 1;

    /**
     * 绝对位置。跟随着Web内容滚动而滚动
     */
    public static final int POSITION_ABSOLUTE = 0;

    /**
     * 窗口宽/高填充父容器
     * <br/>
     * 否则，宽/高为具体像素的值
     */
    public static final int MATCH_PARENT = -1;

    /**
     * 系统显示密度
     */
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /**
     * 子Frame canvas或view相对父容器的左侧距离，单位为px
     */
    public int left;

    /**
     * 子Frame view相对父容器的顶部距离，单位为px
     */
    public int top;

    /**
     * 子Frame view的宽度，单位为px
     */
    public int width;

    /**
     * 子Frame view的高度，单位为px
     */
    public int height;

    /**
     * 子Frame view相对父容器的右侧距离，单位为px
     */
    public int right;

    /**
     * 子Frame view相对父容器的底部距离，单位为px
     */
    public int bottom;

    /**
     * view的定位方式。@see FramePositionParams#POSITION_FIXED; FramePositionParams#POSITION_ABSOLUTE
     * 默认为绝对定位
     */
    public int position = POSITION_ABSOLUTE;

    /**
     * 空参数构造，所有参数，默认为0
     */
    public FramePositionParams() {

    }

    /**
     * The plain constructors store the values as given, already in pixels; in the four-argument
     * form right and bottom stay 0.
     */
    public FramePositionParams(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public FramePositionParams(int left, int top, int width, int height, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Left and top are always scaled, but a negative width or height becomes -1 instead. For
     * example, width -5 gives -1, while width 100 at density 2.0 gives 200 px.
     */
    public static FramePositionParams fromWebViewUnit(int left, int top, int width, int height) {
        FramePositionParams params = new FramePositionParams(dp2px(left), dp2px(top),
                width < 0 ? -1 : dp2px(width),
                height < 0 ? -1 : dp2px(height));
        return params;
    }

    public static FramePositionParams fromWebViewUnit(int left, int top, int width, int height,
                                                      int right, int bottom) {
        FramePositionParams params = new FramePositionParams(dp2px(left), dp2px(top),
                width < 0 ? -1 : dp2px(width),
                height < 0 ? -1 : dp2px(height),
                dp2px(right), dp2px(bottom));
        return params;
    }

    public static int dp2px(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative dp. At
        // density 1.5, 11 dp gives 16.5 + 0.5 = 17.0, so 17 px. For negative dp the cast truncates
        // toward zero, so -11 dp gives -16.5 + 0.5 = -16.
        return (int) (DENSITY * dp + 0.5f);
    }

    /**
     * decode from JSON，参数单位：dp
     */
    public static FramePositionParams parse(JSONObject paramsJson) throws JSONException {
        // optInt returns 0 for a missing or non-numeric key, so absent margins and sizes become 0
        // px rather than MATCH_PARENT. Only an explicit negative width or height yields -1, and a
        // missing "fixed" key means absolute positioning.
        FramePositionParams params = new FramePositionParams();
        params.left = dp2px(paramsJson.optInt("left"));
        params.top = dp2px(paramsJson.optInt("top"));
        params.right = dp2px(paramsJson.optInt("right"));
        params.bottom = dp2px(paramsJson.optInt("bottom"));
        int width = paramsJson.optInt("width");
        params.width = width < 0 ? -1 : dp2px(width);
        int height = paramsJson.optInt("height");
        params.height = height < 0 ? -1 : dp2px(height);
        params.position =
                paramsJson.optBoolean("fixed", false) ? POSITION_FIXED : POSITION_ABSOLUTE;

        return params;
    }

    /**
     * 利用position参数，创建FrameLayout布局参数
     */
    public FrameLayout.LayoutParams createFrameLayoutParams() {
        // width and height go straight into the FrameLayout constructor, where -1 matches the
        // platform's MATCH_PARENT value. The position field is not used here.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;

        return layoutParams;
    }

    /**
     * 利用position参数，创建{@link LABWebView.LayoutParams}
     */
    public LABWebView.LayoutParams createLABWebViewLayoutParams() {
        // Passes the same six pixel values to the LABWebView params; position is not passed.
        return new LABWebView.LayoutParams(width, height, left, top, right, bottom);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FramePositionParams that = (FramePositionParams) o;

        // Compares the six box values one at a time, and the first difference returns false.
        if (left != that.left) {
            return false;
        }
        if (top != that.top) {
            return false;
        }
        if (width != that.width) {
            return false;
        }
        if (height != that.height) {
            return false;
        }
        if (right != that.right) {
            return false;
        }
        return bottom == that.bottom;

    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FramePositionParams{");
        sb.append("left=").append(left);
        sb.append(", top=").append(top);
        sb.append(", width=").append(width);
        sb.append(", height=").append(height);
        sb.append(", right=").append(right);
        sb.append(", bottom=").append(bottom);
        sb.append('}');
        return sb.toString();
    }
}
