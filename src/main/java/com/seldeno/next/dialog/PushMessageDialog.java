/*
 * Shows a push message's title and content in a title-less system window and, on confirm, opens
 * the message url in WebSearchActivity. The JSON fields title, content and url are read with
 * optString, so a missing field does not throw. Cancel only dismisses the dialog.
 */
package com.seldeno.next.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * 友盟推送消息弹框：显示消息的 title、content，确认后打开消息的 url。
 * 由 Service 以 Application Context 弹出，故使用无需 Activity 的悬浮窗类型。
 */
public class PushMessageDialog extends Dialog {
    private final JSONObject message;

    public PushMessageDialog(Context context, JSONObject message, UMessage msg) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An overlay window type lets the dialog show without an Activity; from Android O apps
        // must use TYPE_APPLICATION_OVERLAY, as TYPE_PHONE is no longer allowed for them. Either
        // type needs the overlay permission.
        getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE);
        setContentView(R.layout.dialog_push_message);
        ((TextView) findViewById(R.id.push_dialog_title)).setText(message.optString("title"));
        ((TextView) findViewById(R.id.push_dialog_content)).setText(message.optString("content"));
        findViewById(R.id.push_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.push_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebSearchActivity.class);
                intent.putExtra("webUrl", message.optString("url"));
                // Passed as the string "true", not a boolean, so the receiving screen must read it
                // as a string extra.
                intent.putExtra("fromUM", "true");
                // Needed because the dialog's context need not be an Activity, and starting an
                // activity from a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                dismiss();
            }
        });
    }
}
