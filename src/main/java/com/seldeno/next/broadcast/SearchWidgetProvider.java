/*
 * Runs a home-screen search widget and keeps the IDs of its placed instances in a text file in the
 * storage directory, each ID followed by "|". onUpdate adds new IDs, onDeleted rewrites the file
 * without the removed ones, and onDisabled deletes the file and stops the widget service that
 * onEnabled started. A broadcast with the update-all action carries a data bean; for every stored
 * ID the provider loads the bean's icon on a background thread and passes the bitmap to a Handler,
 * which sets title, icon and click intent on the RemoteViews and pushes them. The fields context,
 * appWidgetManager, widgetDataBean, remoteView and appWidgetId carry state from that loop into the
 * Handler.
 */
package com.seldeno.next.broadcast;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.seldeno.next.R;
import com.seldeno.next.common.commonutils.ImageLoaderUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.compressorutils.FileUtil;
import com.seldeno.next.service.widget.SearchWidgetService;
import com.seldeno.next.service.widget.bean.WidgetDataBean;
import com.seldeno.next.util.AnalyticsUtil;
import com.seldeno.next.util.AppContext;
import com.seldeno.next.util.StatisticsReporter;
import com.seldeno.next.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class SearchWidgetProvider extends AppWidgetProvider {

    /**
     * Custom action handled in onReceive; a broadcast with it must carry the data bean under the
     * extra "searchWordForService".
     */
    private final String ACTION_UPDATE_ALL = "com.seldeno.next.broadcast.UPDATE_ALL";

    private final int WIDGET_HANDLER_MESSAGE_TAG = 0x9192;

    /**
     * Name of the ID file, always resolved against StoragePaths.StorageDirs.dirPath.
     */
    private String widgetFileName = "hotNewsWidget.txt";

    /**
     * Set by updateAllAppWidgets and read later by the Handler.
     */
    private Context context;
    private AppWidgetManager appWidgetManager;

    private RemoteViews remoteView;
    /**
     * Read by the Handler when a message is handled, so it holds whatever ID the loop in
     * updateAllAppWidgets set last at that moment.
     */
    private int appWidgetId;

    private WidgetDataBean widgetDataBean;

    public SearchWidgetProvider() {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Stored IDs are read first and the new IDs not yet stored are appended, so each ID is
        // stored once. If the read fails, the file is rewritten with only the new IDs.
        StringBuilder text = new StringBuilder();
        try {
            String filePath = StoragePaths.StorageDirs.dirPath + "/" + widgetFileName;
            File textFile = new File(filePath);
            if (textFile.exists()) {
                //已经存在则读出文件的字符串
                text.append(FileUtil.readFile(StoragePaths.StorageDirs.dirPath, widgetFileName));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i:appWidgetIds) {
            // Adding "|" on both sides makes the check match whole IDs only: with stored text
            // "12|" the ID 2 is not found, because "|12|" does not contain "|2|".
            if (!("|" + text).contains("|" + i + "|")) {
                text.append(i).append("|");
            }
        }
        try {
            FileUtil.writeFile(StoragePaths.StorageDirs.dirPath, widgetFileName, text.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        try {
            String filePath = StoragePaths.StorageDirs.dirPath + "/" + widgetFileName;
            File textFile = new File(filePath);
            if (textFile.exists()) {
                //已经存在则读出文件的字符串
                String str = FileUtil.readFile(StoragePaths.StorageDirs.dirPath, widgetFileName);
                if (!TextUtils.isEmpty(str)) {
                    // Split on "|" only happens when the text holds the separator; "3|7|" splits
                    // to {"3","7"}, since trailing empty strings are dropped.
                    String[] idArr = new String[6];
                    if (!TextUtils.isEmpty(str)) {
                        if (str.contains("|")) {
                            idArr = str.split("\\|");
                        }
                    }
                    String[] currentArr = new String[appWidgetIds.length];
                    for (int i = 0; i < appWidgetIds.length; i++) {
                        currentArr[i] = String.valueOf(appWidgetIds[i]);
                    }
                    // Keeps the stored IDs not being deleted: stored {1,2,3} and deleted {2} give
                    // {1,3}. An ID is kept only if it is in just one of the two arrays.
                    String[] last = minus(idArr, currentArr);
                    StringBuilder text = new StringBuilder();
                    //清空文件，只保留桌面最新的几个widget的id
                    if (last != null && last.length > 0) {
                        for (int i = 0; i < last.length; i++) {
                            text.append(last[i]).append("|");
                        }
                    }
                    // An empty result writes an empty file rather than deleting it.
                    FileUtil.writeFile(StoragePaths.StorageDirs.dirPath, widgetFileName, text.toString());
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Returns the values found in only one of the two arrays, without repeats. Example: {1,2,3}
     * and {2,4} give {4,1,3}. A value listed twice in the longer array is counted once.
     */
    private String[] minus(String[] fst, String[] sec) {
        LinkedList<String> resLink = new LinkedList<>();
        LinkedList<String> tmpLink = new LinkedList<>();

        // Swaps so that fst is the longer array (or either one when the lengths are equal); the
        // result is the same either way.
        if (fst.length <= sec.length) {
            String[] tmp = fst;
            fst = sec;
            sec = tmp;
        }
        // Seeds the result with sec's distinct values in order.
        for (String str : sec) {
            if (!resLink.contains(str)) {
                resLink.add(str);
            }
        }
        // LinkedHashSet removes repeats in fst but keeps their first order.
        for (String str : new LinkedHashSet<>(Arrays.asList(fst))) {
            // A value found in both arrays is dropped from the result and remembered in tmpLink.
            if (resLink.contains(str)) {
                tmpLink.add(str);
                resLink.remove(str);
            } else if (!tmpLink.contains(str)) {
                resLink.add(str);
            }
        }
        return resLink.toArray(new String[0]);
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance of this widget is placed; the service it starts is stopped
        // in onDisabled.
        startWidgetService(context);
        StatisticsReporter.reportStatistics("um_widget_added_1071");
        AnalyticsUtil.onEvent(context,"um_widget_added_1071");
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance is removed, so the whole ID file can go.
        try {
            String filePath = StoragePaths.StorageDirs.dirPath + "/" + widgetFileName;
            File textFile = new File(filePath);
            if (textFile.exists()) {
                //删除文件
                textFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopWidgetService(context);
        StatisticsReporter.reportStatistics("um_widget_removed_1071");
        AnalyticsUtil.onEvent(context,"um_widget_removed_1071");
        super.onDisabled(context);
    }

    private void startWidgetService(Context context) {
        Intent mIntent = new Intent(context, SearchWidgetService.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(mIntent);
    }

    private void stopWidgetService(Context context) {
        Intent intent = new Intent(context, SearchWidgetService.class);
        context.stopService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the update-all action is handled here; super.onReceive still dispatches the
        // standard widget callbacks such as onUpdate and onDeleted.
        if (ACTION_UPDATE_ALL.equals(action)) {
            try {
                // The bean may be null when the extra is missing; the Handler then skips the
                // update.
                WidgetDataBean bean = (WidgetDataBean)intent.getSerializableExtra("searchWordForService");
                String filePath = StoragePaths.StorageDirs.dirPath + "/" + widgetFileName;
                File textFile = new File(filePath);
                if (textFile.exists()) {
                    String str = FileUtil.readFile(StoragePaths.StorageDirs.dirPath, widgetFileName);
                    // An empty ID file means no widgets to update.
                    if (!TextUtils.isEmpty(str)) {
                        updateAllAppWidgets(context,AppWidgetManager.getInstance(context),str,bean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onReceive(context, intent);
    }

    /**
     * Stores context, manager and bean in fields so that the Handler can reach them, then runs one
     * update per stored ID. A non-numeric entry throws NumberFormatException, which the try block
     * in onReceive catches, so the remaining IDs are not updated.
     */
    private void updateAllAppWidgets(Context context, AppWidgetManager appWidgetManager, String appWidgetIds,WidgetDataBean bean) {
        this.context = context;
        this.widgetDataBean = bean;
        this.appWidgetManager = appWidgetManager;
        if (!appWidgetIds.contains("|")) {
            appWidgetId = Integer.parseInt(appWidgetIds);
            handleWidgetsUpdate();
        } else {
            String[] arr = appWidgetIds.split("\\|");
            for (int i = 0; i < arr.length; i++) {
                appWidgetId = Integer.parseInt(arr[i]);
                handleWidgetsUpdate();
            }
        }
    }

    /**
     * Builds fresh RemoteViews, then fetches the icon off the main thread, because the bitmap
     * comes from a URL; the result goes to the Handler, which does the view work.
     */
    private void handleWidgetsUpdate() {
        remoteView = new RemoteViews(context.getPackageName(),R.layout.search_widget);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap map = ImageLoaderUtils.getBitMapByUrl(widgetDataBean.getIcoUrl(), AppContext.getContext());
                    Message msg = Message.obtain();
                    msg.what = WIDGET_HANDLER_MESSAGE_TAG;
                    msg.obj = map;
                    handler.sendMessage(msg);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that creates the
     * provider.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WIDGET_HANDLER_MESSAGE_TAG:
                    // Skips the message when no bean or views are set, such as when the broadcast
                    // carried no bean.
                    if (widgetDataBean == null || remoteView == null) {
                        break;
                    }

                    Bitmap map = (Bitmap) msg.obj;
                    remoteView.setTextViewText(R.id.tv_search_widget_content, widgetDataBean.getTitle());
                    // Falls back to the bundled widget icon when the download gave no bitmap.
                    if (map != null) {
                        remoteView.setImageViewBitmap(R.id.iv_widget_box_icon, map);
                    } else {
                        remoteView.setImageViewResource(R.id.iv_widget_box_icon,R.mipmap.widget_icon);
                    }

                    // The views are first pushed to every instance of this provider, then pushed
                    // to appWidgetId with the click intent attached.
                    ComponentName appWidget = new ComponentName(AppContext.getContext(), SearchWidgetProvider.class);
                    appWidgetManager.updateAppWidget(appWidget,remoteView);

                    // 已完成频道引导则进入首页，否则进入引导界面
                    boolean choseChannel = PrefsUtil.getInstance()
                            .getBoolean("sp_had_guide_choose_channel",false);
                    Intent intentPending = new Intent();
                    if (choseChannel) {
                        intentPending.putExtra("searchBeanFromWidgetAndHomeActive",
                                widgetDataBean);
                        intentPending.putExtra("widgetFlag", 4386);
                        intentPending.setClassName(context, "com.seldeno.next.ui.HomeActivity");
                    } else {
                        intentPending.setClassName(context,"com.seldeno.next.guide.ui.SexChooseActivity");
                    }
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for equal
                    // intents and replaces its extras, so all instances share the bean written
                    // last.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context,0,
                            intentPending,PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteView.setOnClickPendingIntent(R.id.ll_widget_container,pendingIntent);
                    appWidgetManager.updateAppWidget(appWidgetId, remoteView);
                    break;
                default:
                    break;
            }
        }
    };
}
