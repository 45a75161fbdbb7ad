/*
 * Modal tip with a text and confirm/cancel buttons; any button click dismisses the dialog and then
 * tells the optional listener which one was pressed.
 */
package com.seldeno.next.common.commonwidget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.seldeno.next.R;

/**
 * 通用提示对话框：内容文字、确定和取消按钮（单按钮模式只有确定）
 */
public class CommonTipDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogButtonsClickListener {
        void onConfirmClick(View v);

        void onCancelClick(View v);
    }

    private final TextView content;
    private final View cancel;
    private OnDialogButtonsClickListener listener;

    public CommonTipDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_tip);
        content = (TextView) findViewById(R.id.tip_dialog_content);
        cancel = findViewById(R.id.tip_dialog_cancel);
        cancel.setOnClickListener(this);
        findViewById(R.id.tip_dialog_confirm).setOnClickListener(this);
    }

    public void setSingleButton(boolean single) {
        cancel.setVisibility(single ? View.GONE : View.VISIBLE);
    }

    public void setContentText(String text) {
        content.setText(text);
    }

    public void setOnDialogButtonsClickListener(OnDialogButtonsClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            // Any clicked view other than cancel counts as confirm; without a listener the click
            // only dismisses.
            if (v == cancel) {
                listener.onCancelClick(v);
            } else {
                listener.onConfirmClick(v);
            }
        }
    }
}
