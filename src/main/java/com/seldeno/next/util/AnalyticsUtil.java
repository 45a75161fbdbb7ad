/*
 * Records an event only by logging its id after an "onEvent: " prefix; nothing is sent elsewhere.
 */
package com.seldeno.next.util;

import android.content.Context;

import com.seldeno.next.common.commonutils.LogUtils;

/**
 * 统计事件；应用未集成统计 SDK，事件 id 写入日志
 */
public class AnalyticsUtil {
    public static void onEvent(Context context, String eventId) {
        LogUtils.logi("onEvent: " + eventId);
    }
}
