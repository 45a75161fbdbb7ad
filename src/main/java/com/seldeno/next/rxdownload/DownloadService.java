/*
 * Runs each mission that RxDownload registered under the intent's url on an io thread. It counts
 * active missions and stops itself when the count drops back to zero.
 */
package com.seldeno.next.rxdownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.schedulers.Schedulers;

/**
 * 在后台执行 RxDownload 交来的下载（intent 的 "url"），全部结束后停止
 */
public class DownloadService extends Service {
    private final AtomicInteger running = new AtomicInteger();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final DownloadMission mission = RxDownload.getInstance(this).missions.get(intent.getStringExtra("url"));
        // No mission means it was deleted or already finished before the command arrived; the
        // command is ignored and not counted.
        if (mission != null) {
            running.incrementAndGet();
            Schedulers.io().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    mission.run();
                    if (running.decrementAndGet() == 0) {
                        stopSelf();
                    }
                }
            });
        }
        return START_NOT_STICKY;
    }
}
