/*
 * On every connectivity broadcast it checks for a network and, when there is none, shows a single
 * no-network Toast that is created only when first needed; onDestory cancels and drops it.
 */
package com.seldeno.next.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.seldeno.next.R;
import com.seldeno.next.common.commonutils.NetWorkUtils;

/**
 * 监听网络连接变化，断网时提示
 */
public class NetWorkReceiver extends BroadcastReceiver {
    /**
     * 同一个提示反复使用，网络来回切换时不会堆叠多个 Toast
     */
    private Toast noNetToast;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetWorkUtils.hasNetwork(context)) {
            if (noNetToast == null) {
                // Created from the first context received and reused afterwards.
                noNetToast = Toast.makeText(context, R.string.no_net, Toast.LENGTH_SHORT);
            }
            noNetToast.show();
        }
    }

    public void onDestory() {
        if (noNetToast != null) {
            noNetToast.cancel();
            noNetToast = null;
        }
    }
}
