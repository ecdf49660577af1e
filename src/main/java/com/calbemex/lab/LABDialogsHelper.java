/*
 * Turns a page's alert, confirm and prompt into AlertDialogs and reports the user's choice back
 * through the JsResult. All three public methods go through show, which stores the pending result
 * and the dialog. answer then confirms or cancels the result and clears both fields, so a second
 * answer for the same dialog does nothing. onDestroy uses the same path to cancel a dialog still
 * open.
 */
package com.calbemex.lab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;

/**
 * Shows a page's alert, confirm and prompt as dialogs and answers its JsResult exactly once:
 * confirm on OK, cancel on Cancel, back or onDestroy.
 */
public class LABDialogsHelper {
    private LABActivity activity;
    private AlertDialog dialog;
    /**
     * The pending result; it is null once answered, which is what keeps answer to one call per
     * dialog.
     */
    private JsResult result;

    public LABDialogsHelper(LABActivity activity) {
        this.activity = activity;
    }

    public void showAlert(String message, JsResult result) {
        show(message, result, null, false);
    }

    public void showConfirm(String message, JsResult result) {
        show(message, result, null, true);
    }

    public void showPrompt(String message, String defaultValue, JsPromptResult result) {
        EditText input = new EditText(activity);
        input.setText(defaultValue);
        // A prompt always gets a Cancel button; its text box is what answer reads when OK is
        // pressed.
        show(message, result, input, true);
    }

    private void show(String message, JsResult result, final EditText input, boolean withCancel) {
        this.result = result;
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // OK and Cancel share this listener; only BUTTON_POSITIVE confirms, so Cancel
                // passes false and the input is ignored.
                answer(which == DialogInterface.BUTTON_POSITIVE, input);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, onClick)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // Closing the dialog with back is reported to the page as a cancel.
                        answer(false, null);
                    }
                });
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, onClick);
        }
        dialog = builder.show();
    }

    private void answer(boolean confirm, EditText input) {
        if (result == null) {
            return;
        }
        // A non-null input only comes from showPrompt, whose result is a JsPromptResult, so the
        // cast below holds; alert and confirm take the plain confirm.
        if (!confirm) {
            result.cancel();
        } else if (input != null) {
            ((JsPromptResult) result).confirm(input.getText().toString());
        } else {
            result.confirm();
        }
        result = null;
        dialog = null;
    }

    /**
     * Cancels the result of a dialog still shown, so the page is not left blocked, and closes it.
     */
    public void onDestroy() {
        if (dialog != null) {
            // Kept in a local because answer sets the field to null before the dialog is
            // dismissed.
            AlertDialog shown = dialog;
            answer(false, null);
            shown.dismiss();
        }
    }
}
