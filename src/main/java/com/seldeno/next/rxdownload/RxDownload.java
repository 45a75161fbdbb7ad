/*
 * Download engine, one per application context. transformService gates startDownload on a
 * permission result. startDownload writes the record, registers a DownloadMission under its URL
 * and starts DownloadService, which runs the mission and calls back into updateRecord, post and
 * finish. The missions map defines what is in progress: startDownload skips URLs already in it,
 * pause and delete reach missions through it, and status reads treat an unfinished record with no
 * mission as paused. Per-URL subjects replay the latest event to new subscribers and are seeded
 * from the database on first use.
 */
package com.seldeno.next.rxdownload;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.rxdownload.db.DataBaseHelper;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadFlag;
import com.seldeno.next.rxdownload.entity.DownloadRecord;
import com.seldeno.next.rxdownload.function.Utils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * 下载引擎：记录存于 SQLite，文件在 DownloadService 中下载，状态和进度按下载地址发出
 */
public class RxDownload {
    private static RxDownload instance;

    private final Context context;
    private final DataBaseHelper dataBaseHelper;
    /**
     * 已交给 DownloadService、尚未结束的下载
     */
    final ConcurrentMap<String, DownloadMission> missions = new ConcurrentHashMap<>();
    /**
     * One serialized BehaviorSubject per URL, created lazily by subject(); worker and main threads
     * both post into them.
     */
    private final Map<String, Subject<DownloadEvent>> subjects = new ConcurrentHashMap<>();

    private RxDownload(Context context) {
        this.context = context.getApplicationContext();
        dataBaseHelper = new DataBaseHelper(this.context);
    }

    /**
     * 每个应用 Context 一个实例
     */
    public static synchronized RxDownload getInstance(Context context) {
        // A different application context replaces the instance, with fresh missions and subjects.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RxDownload(context);
        }
        return instance;
    }

    /**
     * 上游（权限结果）发出 true 时在后台服务中开始下载 bean，并向下游发出一项
     */
    public ObservableTransformer<Boolean, Object> transformService(final DownloadBean bean) {
        return new ObservableTransformer<Boolean, Object>() {
            @Override
            public ObservableSource<Object> apply(Observable<Boolean> upstream) {
                // Only true passes; each true starts the download when it flows through and is
                // emitted on, while false emits nothing downstream.
                return upstream.filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean granted) {
                        return granted;
                    }
                }).map(new Function<Boolean, Object>() {
                    @Override
                    public Object apply(Boolean granted) {
                        startDownload(bean);
                        return granted;
                    }
                });
            }
        };
    }

    private void startDownload(DownloadBean bean) {
        String url = bean.getUrl();
        // A second request for a URL already in progress does nothing, not even a WAITING event.
        if (missions.containsKey(url)) {
            return;
        }
        File file = getFile(bean);
        dataBaseHelper.insertRecord(bean, file);
        missions.put(url, new DownloadMission(this, bean, file));
        // The mission is in the map before startService because the service looks it up by URL;
        // observers see WAITING until the service runs it.
        post(url, new DownloadEvent(DownloadFlag.WAITING, 0, 0));
        context.startService(new Intent(context, DownloadService.class).putExtra("url", url));
    }

    /**
     * 下载文件：保存目录（默认为应用的外部下载目录）下的保存名，补上 .apk
     */
    public File getFile(DownloadBean bean) {
        File dir = bean.getSavePath() == null
                ? context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : new File(bean.getSavePath());
        String name = bean.getSaveName();
        return new File(dir, name.endsWith(".apk") ? name : name + ".apk");
    }

    public void pauseServiceDownload(String url) {
        DownloadMission mission = missions.get(url);
        if (mission != null) {
            mission.stop(DownloadFlag.PAUSED);
        }
    }

    /**
     * 停止下载并删除记录，deleteFile 时一并删除文件
     */
    public Observable<Object> deleteServiceDownload(final String url, final boolean deleteFile) {
        // Lazy: nothing is stopped or deleted until the caller subscribes, and the work runs on
        // the subscribing thread.
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                // Removing the mission first lets a new startDownload for this URL be accepted at
                // once, even while the stopped mission is still ending.
                DownloadMission mission = missions.remove(url);
                if (mission != null) {
                    mission.stop(DownloadFlag.DELETED);
                }
                DownloadRecord record = dataBaseHelper.readRecord(url);
                if (record != null) {
                    dataBaseHelper.deleteRecord(url);
                    if (deleteFile) {
                        // The path comes from the stored record's fields, not from getFile.
                        new File(record.getSavePath(), record.getSaveName()).delete();
                    }
                }
                // Posted even when no record existed, so observers always end at DELETED.
                post(url, new DownloadEvent(DownloadFlag.DELETED, 0, 0));
                return url;
            }
        });
    }

    /**
     * 立即更新该包名记录的状态
     */
    public void updateRecordByPackName(String packName, int flag) {
        // Writes to the database only and posts no event, so status subjects keep their previous
        // value.
        dataBaseHelper.updateFlagByPackName(packName, flag);
    }

    public Flowable<List<DownloadRecord>> getTotalDownloadRecords() {
        return readRecords(null);
    }

    public Flowable<List<DownloadRecord>> getInstalledRecords() {
        return readRecords("flag=?", String.valueOf(DownloadFlag.INSTALLED));
    }

    private Flowable<List<DownloadRecord>> readRecords(final String selection, final String... args) {
        return Flowable.fromCallable(new Callable<List<DownloadRecord>>() {
            @Override
            public List<DownloadRecord> call() {
                return dataBaseHelper.readRecords(selection, args);
            }
        }).compose(RxSchedulers.<List<DownloadRecord>>io_main());
    }

    /**
     * 某地址的下载状态：先发出当前状态，之后发出每次变化
     */
    public Observable<DownloadEvent> receiveDownloadStatus(String url) {
        return subject(url);
    }

    /**
     * synchronized so two first calls for one URL cannot each create a subject and lose one.
     */
    private synchronized Subject<DownloadEvent> subject(String url) {
        Subject<DownloadEvent> subject = subjects.get(url);
        if (subject == null) {
            DownloadRecord record = dataBaseHelper.readRecord(url);
            DownloadEvent event = new DownloadEvent(DownloadFlag.NORMAL, 0, 0);
            if (record != null) {
                int flag = record.getFlag();
                // 进程被杀时未完成的下载按暂停处理
                if ((flag == DownloadFlag.WAITING || flag == DownloadFlag.STARTED) && !missions.containsKey(url)) {
                    flag = DownloadFlag.PAUSED;
                }
                // Example: a record left at STARTED with 3 of 10 MB and no mission replays as
                // PAUSED at 3 of 10 MB. A URL with no record starts at NORMAL with zeros.
                event = new DownloadEvent(flag, record.getDownloadSize(), record.getTotalSize());
            }
            subject = BehaviorSubject.createDefault(event).toSerialized();
            subjects.put(url, subject);
        }
        return subject;
    }

    void post(String url, DownloadEvent event) {
        subject(url).onNext(event);
    }

    /**
     * 下载结束（工作线程）：记下状态；完成时上报，需要时调起安装
     */
    void finish(DownloadMission mission, final DownloadBean bean, final File file, int flag, long downloadSize, long totalSize) {
        String url = bean.getUrl();
        // The two-argument remove drops only this mission, so a newer mission registered for the
        // same URL after a delete stays.
        missions.remove(url, mission);
        // deleteServiceDownload already removed the record and posted DELETED, so nothing is
        // written or posted here.
        if (flag == DownloadFlag.DELETED) {
            return;
        }
        dataBaseHelper.updateRecord(url, flag, downloadSize, totalSize);
        post(url, new DownloadEvent(flag, downloadSize, totalSize));
        if (flag == DownloadFlag.COMPLETED) {
            // The database write and event above happen on the worker thread; only reporting and
            // installing move to the main thread.
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    bean.getAppReportInterface().completeDownloadReport(bean.getSource(), bean.getPackName(),
                            bean.getAppName(), bean.getClassCode());
                    if (bean.isAutoInstall()) {
                        Utils.installApk(context, file);
                    }
                }
            });
        }
    }

    void updateRecord(String url, int flag, long downloadSize, long totalSize) {
        dataBaseHelper.updateRecord(url, flag, downloadSize, totalSize);
    }
}
