/*
 * Turns download status events into system notifications, one per download, keyed by the hash of
 * its url. A running download shows an ongoing progress notification that alerts only once; a
 * completed one shows a tappable notification that opens the install intent for the file and
 * clears itself when tapped. Any other status removes the notification.
 */
package com.seldeno.next.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.seldeno.next.R;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadFlag;
import com.seldeno.next.rxdownload.function.Utils;

import java.io.File;

/**
 * 下载通知：下载中显示进度，完成后显示“下载完成”，点击安装
 */
public class DownloadNotifier {
    private final Context context;
    private final NotificationManager manager;

    public DownloadNotifier(Context context) {
        // The application context is kept so the notifier does not hold on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 其它状态（暂停、失败、删除）取消该下载的通知
     */
    public void notify(DownloadBean bean, File file, DownloadEvent event) {
        // The same url always gives the same id, so each update replaces the previous notification
        // and cancel removes it.
        int id = bean.getUrl().hashCode();
        // Posts on the channel "download"; from Android O the notification shows only if that
        // channel has been created.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "download")
                .setContentTitle(bean.getAppName());
        if (event.getFlag() == DownloadFlag.STARTED) {
            // Progress max is 100, so the event percent fills the bar directly, e.g. 42 shows a
            // bar 42 percent full with "42%" as text.
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setProgress(100, event.getPercent(), false)
                    .setContentText(event.getPercent() + "%");
        } else if (event.getFlag() == DownloadFlag.COMPLETED) {
            // The url hash also serves as the PendingIntent request code, and FLAG_UPDATE_CURRENT
            // replaces the extras of an existing intent with that code.
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setAutoCancel(true)
                    .setContentText(context.getString(R.string.download_complete))
                    .setContentIntent(PendingIntent.getActivity(context, id, Utils.installIntent(context, file),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            manager.cancel(id);
            return;
        }
        manager.notify(id, builder.build());
    }
}
