/*
 * Builds a full-screen popup that lays out the given share platforms in rows of up to four, each
 * item showing an icon and a label. Each item's view id is set to its icon's drawable id, and
 * onClick maps that id back to a platform and hands it to performShare. performShare posts through
 * the social service, closes the popup when posting starts, and passes the result on to the
 * caller's listener. A tap on the outer content area closes the popup and reports completion with
 * a null platform. The view is built inside the constructor, so the platforms and listener must be
 * set before initView runs.
 */
package com.calbemex.umeng.social;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbemex.lab.util.L;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Arrays;

/**
 * 　　友盟分享面板
 * 　　每行的个数 ROW = 4;
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "CustomShareBoard";
    private Activity activity;
    /**
     * Obtained by the shared descriptor, so every board created with the same descriptor works
     * through the same service; only performShare uses it.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService(Constants.DESCRIPTOR);
    /**
     * Items per row; drives the row count, the slice bounds and the divider choice, and matches
     * the fixed weight sum of 4 set on each row.
     */
    private final int ROW = 4;
    private SHARE_MEDIA[] sharePlatforms;
    private SocializeListeners.SnsPostListener listener;

    /**
     * The fields are assigned before initView because createContentView reads activity and
     * sharePlatforms; a null sharePlatforms array fails on its length there.
     */
    public CustomShareBoard(Activity context, SHARE_MEDIA[] sharePlatforms, SocializeListeners.SnsPostListener listener) {
        super(context);
        this.activity = context;
        this.sharePlatforms = sharePlatforms;
        this.listener = listener;
        initView(context);
    }

    private void initView(Context context) {
        setContentView(createContentView());
        // 设置动画效果
        setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
        // Both dimensions fill the parent, so the area around the share content is still part of
        // the popup and can receive the dismissing tap.
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // 点击其他的地方消失
        setBackgroundDrawable(new ColorDrawable());
        // 获取popwindow焦点
        setFocusable(true);
        // 能够点击
        setTouchable(true);
    }

    /**
     * The decor view reports a height of 0 until its window has been laid out, so this returns
     * false if it is called earlier.
     */
    public boolean isOffset() {
        return getDecorViewHeight() > getScreenHeight();
    }

    private int getNavigationBarHeight() {
        Resources resources = activity.getResources();
        // Resolves the platform's navigation bar dimension by its resource name and returns its
        // size in pixels.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public int getDecorViewHeight() {

        return activity.getWindow().getDecorView().getHeight();
    }

    public int getScreenHeight() {
        // heightPixels comes from the default display's metrics, not from this window's decor
        // view.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * @return 动态创建View
     */
    public LinearLayout createContentView() {
        // Inflated with no parent, so the root view takes no layout params from a container; the
        // popup sets its own size in initView.
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.my_popwindow_layout, null);
        // This area's id is the last branch in onClick, so a tap here dismisses the board instead
        // of sharing.
        contentView.findViewById(R.id.animation_layout_content).setOnClickListener(this);
        LinearLayout content = (LinearLayout) contentView.findViewById(R.id.content);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(contentParams);
        content.setBackgroundColor(Color.WHITE);
        content.setDividerDrawable(activity.getResources().getDrawable(
                R.drawable.umeng_socialize_comment_item_myhbg_shape));
        content.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // Ceiling of length / ROW: 8 platforms give 8 / 4 = 2 rows, and 6 give 6 / 4 + 1 = 2 rows.
        // An empty array gives 0 rows and an empty content area.
        int line;
        if (sharePlatforms.length % ROW == 0) {
            line = sharePlatforms.length / ROW;
        } else {
            line = sharePlatforms.length / ROW + 1;
        }
        LinearLayout[] linearLayouts = new LinearLayout[line];
        for (int i = 0; i < line; i++) {
            linearLayouts[i] = new LinearLayout(activity);
            // The end index is clamped to the array length: with 6 platforms, row 1 gives 1 * 4 +
            // 4 = 8 >= 6, so the slice is [4, 6).
            int rowEnd = i * ROW + ROW >= sharePlatforms.length ? sharePlatforms.length : i * ROW + ROW;
            content.addView(getLinearLayout(linearLayouts[i], Arrays.copyOfRange(sharePlatforms, i * ROW, rowEnd)));
        }
        return contentView;
    }

    /**
     * Fills the given row with one inflated item per platform, in array order, and returns the
     * same layout for the caller to add.
     */
    public LinearLayout getLinearLayout(LinearLayout linearLayout, SHARE_MEDIA[] sharePlatform_items) {
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setWeightSum(4f);
        for (SHARE_MEDIA share_media : sharePlatform_items) {
            LinearLayout itemView = (LinearLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.umeng_socialize_shareboard_my_item, linearLayout, false);
            itemView.setOnClickListener(this);
            switch (share_media) {
                case SINA:
                    itemView.findViewById(R.id.umeng_socialize_shareboard_image)
                            .setBackground(activity.getResources().getDrawable(R.drawable.umeng_socialize_sina_on));
                    ((TextView) itemView.findViewById(R.id.umeng_socialize_shareboard_pltform_name)).setText("新浪微博");
                    // The drawable id doubles as the view id, and onClick compares against these
                    // same drawable ids to find the platform.
                    itemView.setId(R.drawable.umeng_socialize_sina_on);
                    break;
                case TENCENT:
                    itemView.findViewById(R.id.umeng_socialize_shareboard_image)
                            .setBackground(activity.getResources().getDrawable(R.drawable.umeng_socialize_tx_on));
                    ((TextView) itemView.findViewById(R.id.umeng_socialize_shareboard_pltform_name)).setText("腾讯微博");
                    itemView.setId(R.drawable.umeng_socialize_tx_on);
                    break;
                case QQ:
                    itemView.findViewById(R.id.umeng_socialize_shareboard_image)
                            .setBackground(activity.getResources().getDrawable(R.drawable.umeng_socialize_qq_on));
                    ((TextView) itemView.findViewById(R.id.umeng_socialize_shareboard_pltform_name)).setText("QQ");
                    itemView.setId(R.drawable.umeng_socialize_qq_on);
                    break;
                case QZONE:
                    itemView.findViewById(R.id.umeng_socialize_shareboard_image)
                            .setBackground(activity.getResources().getDrawable(R.drawable.umeng_socialize_qzone_on));
                    ((TextView) itemView.findViewById(R.id.umeng_socialize_shareboard_pltform_name)).setText("QQ空间");
                    itemView.setId(R.drawable.umeng_socialize_qzone_on);
                    break;
                case WEIXIN:
                    itemView.findViewById(R.id.umeng_socialize_shareboard_image)
                            .setBackground(activity.getResources().getDrawable(R.drawable.umeng_socialize_wechat));
                    ((TextView) itemView.findViewById(R.id.umeng_socialize_shareboard_pltform_name)).setText("微信");
                    itemView.setId(R.drawable.umeng_socialize_wechat);
                    break;
                case WEIXIN_CIRCLE:
                    itemView.findViewById(R.id.umeng_socialize_shareboard_image)
                            .setBackground(activity.getResources().getDrawable(R.drawable.umeng_socialize_wxcircle));
                    ((TextView) itemView.findViewById(R.id.umeng_socialize_shareboard_pltform_name)).setText("朋友圈");
                    itemView.setId(R.drawable.umeng_socialize_wxcircle);
                    break;
                case RENREN:
                    itemView.findViewById(R.id.umeng_socialize_shareboard_image)
                            .setBackground(activity.getResources().getDrawable(R.drawable.umeng_socialize_renren_on));
                    ((TextView) itemView.findViewById(R.id.umeng_socialize_shareboard_pltform_name)).setText("人人");
                    itemView.setId(R.drawable.umeng_socialize_renren_on);
                    break;
                case SMS:
                    itemView.findViewById(R.id.umeng_socialize_shareboard_image)
                            .setBackground(activity.getResources().getDrawable(R.drawable.umeng_socialize_sms_on));
                    ((TextView) itemView.findViewById(R.id.umeng_socialize_shareboard_pltform_name)).setText("短信");
                    itemView.setId(R.drawable.umeng_socialize_sms_on);
                    break;
                default:
                    // An unsupported platform is still added as an item, but with no icon, no
                    // label and its inflated id, so no onClick branch matches a tap on it.
                    Log.i(TAG, "没有设置这个分享" + share_media);
                    break;
            }
            linearLayout.addView(itemView);
        }

        linearLayout.setDividerDrawable(activity.getResources().getDrawable(R.drawable.umeng_socialize_comment_item_mybg_shape));
        // A full row shows dividers only between items; a shorter row also shows one after its
        // last item.
        if (sharePlatform_items.length == ROW) {
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        } else {
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
        }
        return linearLayout;
    }

    @Override
    public void onClick(View v) {
        // 分享项的 id 即其图标的 drawable id
        int id = v.getId();
        if (id == R.drawable.umeng_socialize_wechat) {
            performShare(SHARE_MEDIA.WEIXIN);
        } else if (id == R.drawable.umeng_socialize_wxcircle) {
            performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (id == R.drawable.umeng_socialize_qq_on) {
            performShare(SHARE_MEDIA.QQ);
        } else if (id == R.drawable.umeng_socialize_qzone_on) {
            performShare(SHARE_MEDIA.QZONE);
        } else if (id == R.drawable.umeng_socialize_sina_on) {
            performShare(SHARE_MEDIA.SINA);
            L.i(TAG, "sina");
        } else if (id == R.drawable.umeng_socialize_tx_on) {
            performShare(SHARE_MEDIA.TENCENT);
            L.i(TAG, "TENCENT");
        } else if (id == R.drawable.umeng_socialize_sms_on) {
            performShare(SHARE_MEDIA.SMS);
        } else if (id == R.drawable.umeng_socialize_renren_on) {
            performShare(SHARE_MEDIA.RENREN);
        } else if (id == R.id.animation_layout_content) {
            dismiss();
            // The listener is called with a null platform, code 40000 and a null entity; a null
            // listener fails here after the popup has already closed.
            listener.onComplete(null, 40000, null);
        }
    }

    private void performShare(final SHARE_MEDIA platform) {
        // Posts to the chosen platform through the shared service and wraps the caller's listener
        // rather than passing it directly.
        mController.postShare(activity, platform, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
                L.i(TAG, "performShare onStart");
                // The popup closes as soon as posting starts, before any result arrives.
                dismiss();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
                L.i(TAG, "onComplete() called with platform = ", platform, ", eCode = ", eCode, ", entity = ", entity);
                // The platform, code and entity are passed on unchanged, so the caller sees the
                // service's own result.
                listener.onComplete(platform, eCode, entity);
            }
        });
    }
}
