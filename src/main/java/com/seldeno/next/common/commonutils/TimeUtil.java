/*
 * Tracks, per preference key, whether today has already been seen, for once-a-day checks.
 */
package com.seldeno.next.common.commonutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class TimeUtil {
    /**
     * tag 下记录的日期不是今天时返回 true，并记下今天
     */
    public static boolean isNextDay(String tag) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // An unseen tag never matches, so the first call for it returns true and records today;
        // the date uses the device's time zone.
        if (today.equals(PrefsUtil.getInstance().getString(tag, ""))) {
            return false;
        }
        PrefsUtil.getInstance().putString(tag, today);
        return true;
    }
}
