// Stand-in for the GDT (Tencent ads) SDK's native ad loader, old int-error-code API. A load
// answers on the main thread with no ad, unless a test has queued ads in QUEUE: then the next
// load answers with up to count ads of the next queued list.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;

public class NativeAD {
    /** Ad lists queued by tests, one per load. */
    public static final LinkedList<List<NativeADDataRef>> QUEUE = new LinkedList<>();
    public static final int ERROR_NO_AD = 501;

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef ref);

        void onADError(NativeADDataRef ref, int errorCode);
    }

    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(final int count) {
        final List<NativeADDataRef> ads = QUEUE.poll();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ads != null) {
                    listener.onADLoaded(ads.subList(0, Math.min(count, ads.size())));
                } else {
                    listener.onNoAD(ERROR_NO_AD);
                }
            }
        });
    }
}
