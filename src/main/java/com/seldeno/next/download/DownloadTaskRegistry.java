/*
 * Keeps at most one status subscription per view id, disposing the old one whenever a new one is
 * put or the id is removed.
 */
package com.seldeno.next.download;

import android.util.SparseArray;

import com.seldeno.next.rxdownload.function.Utils;

import io.reactivex.disposables.Disposable;

/**
 * 下载按钮（按 view id）正在跟随的下载进度；同一 id 只保留最后一个
 */
public class DownloadTaskRegistry {
    private static final SparseArray<Disposable> TASKS = new SparseArray<>();

    public static void put(int viewId, Disposable task) {
        // Disposes the previous subscription first, so replacing an id never leaves two streams
        // updating the same button.
        remove(viewId);
        TASKS.put(viewId, task);
    }

    /**
     * 停止该按钮对进度的跟随
     */
    public static void remove(int viewId) {
        Utils.dispose(TASKS.get(viewId));
        TASKS.remove(viewId);
    }
}
