/*
 * Builds a loading dialog with the LABProgressDialog style and the dialog_lab_loading layout;
 * neither back nor an outside tap can close it. The private constructor makes createDialog the
 * only way to get one.
 */
package com.calbemex.lab.widget;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.widget.TextView;

import com.calbemex.lab.R;

/**
 * loading对话框
 */
public class LABLoadingDialog extends AppCompatDialog {

    private TextView msgView;

    private LABLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LABLoadingDialog createDialog(Context context) {
        LABLoadingDialog dlg = new LABLoadingDialog(context, R.style.LABProgressDialog);
        dlg.setContentView(R.layout.dialog_lab_loading);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        return dlg;
    }

    public LABLoadingDialog setMessage(String msg) {
        if (msgView == null) {
            // Looked up lazily; this works because createDialog has already set the content view.
            msgView = (TextView) findViewById(R.id.msg);
        }
        msgView.setText(msg);
        return this;
    }
}
