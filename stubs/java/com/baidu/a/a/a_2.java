// Stand-in for the Baidu Mobads SDK's native ad loader (obfuscated name a_2; an old
// BaiduNative-like API). A request answers on the main thread with no fill, unless a test has
// queued ads in QUEUE: then the next request answers with the next queued list.
package com.baidu.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;

public class a_2 {
    /** Ad lists queued by tests, one per request; cleared by BaiduXAdSDKContext.exit(). */
    public static final LinkedList<List<e>> QUEUE = new LinkedList<>();

    public interface b {
        void onNativeLoad(List<e> list);

        void onNativeFail(d error);
    }

    private final b listener;

    public a_2(Context context, String placeId, b listener) {
        this.listener = listener;
    }

    public void makeRequest(f request) {
        final List<e> ads = QUEUE.poll();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ads != null) {
                    listener.onNativeLoad(ads);
                } else {
                    listener.onNativeFail(d.LOAD_AD_FAILED);
                }
            }
        });
    }
}
