/*
 * Runs a sticky background service that registers a broadcast helper and the Umeng push agent,
 * then installs a handler for custom push messages. onCreate does these steps in order: broadcast
 * registration, push registration, message handler. Custom messages are parsed on the main thread,
 * and their JSON type field chooses between showing a dialog and adding a home-screen shortcut.
 * onDestroy requests the service again before unregistering the broadcast helper.
 */
package com.seldeno.next.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.seldeno.next.R;
import com.seldeno.next.dialog.PushMessageDialog;
import com.seldeno.next.ui.MainActivity;
import com.seldeno.next.util.ShortcutUtils;
import com.seldeno.next.util.AppContext;
import com.silence.queen.BroadcastHelper;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPushService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        BroadcastHelper.getInstance(getApplicationContext()).registerBoratcast();
        initUMengPush();
        doUmengPush();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed; the incoming
        // intent is not inspected.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
       // Requests a fresh instance before this one unregisters its broadcast helper; a new
       // instance registers again in its own onCreate.
       startService(new Intent(this, CustomPushService.class)); //重启服务
        BroadcastHelper.getInstance(this).unRegisterBoratcast();
    }

    /**
     * 友盟推送初始化
     */
    private void doUmengPush() {
        /**
         * 友盟后台推送监听
         */
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Handling is posted to the main looper because it may show a dialog, whatever
                // thread the push SDK delivers the message on.
                final Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 自定义消息的业务处理
                        JSONObject object;
                        try {
                            // An empty custom payload is skipped. Malformed JSON or a missing or
                            // non-integer type field makes the parsing throw JSONException, which
                            // is caught and ignored. Type values other than 1 and -1 do nothing.
                            if (!TextUtils.isEmpty(msg.custom)) {
                                object = new JSONObject(msg.custom);
                                if (object != null) {
                                    int type = object.getInt("type");
                                    //  1:显示弹框  -1:添加桌面快捷方式
                                    if (type == 1) {
                                        // The dialog is built with the application context and
                                        // receives both the parsed object and the raw message.
                                        new PushMessageDialog(getApplicationContext(), object, msg).show();
                                    } else if (type == -1) {
                                        // The shortcut is added only when none with the app name
                                        // exists, so repeated -1 messages do not create
                                        // duplicates.
                                        if (!ShortcutUtils.hasShortCut(getApplicationContext(), R.string.app_name)) {
                                            ShortcutUtils.sendShortcutToDesk(getApplicationContext(), MainActivity.class,
                                                    getString(R.string.app_name), R.mipmap.search_icon);
                                        }
                                    }

                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                });

            }
        };
        // The handler is set on the agent obtained with AppContext, while registration uses the
        // application context; both come from getInstance.
        PushAgent mPushAgent = PushAgent.getInstance(AppContext.getContext());
        mPushAgent.setMessageHandler(messageHandler);
    }

    /**
     * 初始化友盟推送
     */
    private void initUMengPush() {
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }
}
