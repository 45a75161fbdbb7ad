/*
 * Sends one statistics record per call: each public method names the event after itself and passes
 * its arguments as name/value pairs to report. report flattens those pairs into a string map, with
 * an added event key. The request is subscribed on the io scheduler, so callers never wait for the
 * network, and its outcome is only logged. reportOpen reads its bean at once, so a null bean
 * throws on the caller's thread before anything is sent.
 */
package com.seldeno.next.util;

import com.seldeno.next.api.Api;
import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.common.commonutils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 统计上报：每个方法把事件名（方法名）和各参数发到后台 report/statistics，在 io 线程发送，失败只记日志
 */
public class StatisticsReporter {

    public static void reportAdvertStatistics(int eventId, String piecetype, int adType, String exdid, int action) {
        report("reportAdvertStatistics", "eventId", eventId, "piecetype", piecetype, "adType", adType, "exdid", exdid, "action", action);
    }

    public static void newsPageReport(String callbackExtra, int action) {
        report("newsPageReport", "callbackExtra", callbackExtra, "action", action);
    }

    public static void reportWebsiteClick(String category, String title, int lableId) {
        report("reportWebsiteClick", "category", category, "title", title, "lableId", lableId);
    }

    public static void reportOpen(SearchLocalAppBean appBean) {
        report("reportOpen", "packName", appBean.getPackName(), "appName", appBean.getAppName());
    }

    public static void reportNewsClick(String category, String title, int channelId, String type) {
        report("reportNewsClick", "category", category, "title", title, "channelId", channelId, "type", type);
    }

    public static void searchWordReport(String word, int type) {
        report("searchWordReport", "word", word, "type", type);
    }

    public static void reportStatistics(String eventId) {
        report("reportStatistics", "eventId", eventId);
    }

    /**
     * @param params 参数名、参数值交替
     */
    private static void report(String event, Object... params) {
        Map<String, String> map = new HashMap<>();
        // event is put first, so a parameter that is itself named "event" would overwrite it.
        map.put("event", event);
        // Entries must alternate name, value. Entries 0, 2, 4… are cast to String as keys and the
        // entry after each is its value; an odd count throws on the last key. Values pass through
        // String.valueOf: int 1 becomes "1" and a null value becomes "null".
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], String.valueOf(params[i + 1]));
        }
        // No observeOn is chained, so both consumers run on an io thread, not the main thread.
        Api.getDefault(4099).reportStatistics(Api.getCacheControl(), map).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseResponseInfo>() {
                    @Override
                    public void accept(BaseResponseInfo info) {
                        LogUtils.logd(event + " 上报：" + info);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // The error consumer absorbs the failure, so a failed request never
                        // reaches RxJava's global error handler.
                        LogUtils.loge(event + " 上报失败：" + e);
                    }
                });
    }
}
