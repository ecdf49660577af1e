/*
 * Holds distinct request codes so activity results from file choosing, avatar editing and QR
 * scanning can be told apart.
 */
package com.calbemex.lab;

public class ActivityRequestCode {
    /**
     * 调用系统文件选择对话框要使用的requestCode
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 6666;

    /**
     * 更换头像要使用的requestCode
     */
    public static final int EDIT_AVATAR_REQUEST_CODE = 6667;

    public static final int SCAN_QR_CODE_REQUEST_CODE = 6668;
    public static final int SCAN_QR_CODE_REQUEST_CODE_IMAGE = 6669;
}
