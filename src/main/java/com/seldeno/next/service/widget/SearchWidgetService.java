/*
 * Drives a home-screen search widget by cycling through a list of items and broadcasting one of
 * them every five seconds. onStartCommand starts a single UpdateThread. Each tick picks an item by
 * a rotating counter and asks the presenter for fresh items when the list is empty, holds only the
 * local placeholder, or the counter reaches its limit. Results arrive through returnWidgetData or
 * returnWidgetDataError, which replace the list. The list is shared between the thread and these
 * callbacks and is changed only while holding the service's own monitor.
 */
package com.seldeno.next.service.widget;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.seldeno.next.R;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.service.widget.bean.WidgetDataBean;
import com.seldeno.next.service.widget.contract.SearchWidgetServiceContract;
import com.seldeno.next.service.widget.model.SearchWidgetServiceModel;
import com.seldeno.next.service.widget.presenter.SearchWidgetServicePresenter;
import com.seldeno.next.util.AppContext;

import java.util.ArrayList;
import java.util.List;

public class SearchWidgetService extends BaseSearchWidgetService<SearchWidgetServicePresenter, SearchWidgetServiceModel> implements SearchWidgetServiceContract.View {

    private Context mContext;
    private final String ACTION_UPDATE_ALL = "com.seldeno.next.broadcast.UPDATE_ALL";
    //数据展示的休眠时间 -- 5s
    private static final int UPDATE_TIME = 1000 * 5;

    //轮播线程 计数
    private int count = 0;
    //轮播线程对象
    private UpdateThread mUpdateThread;

    //获取需要轮播的数据
    private List<WidgetDataBean> contents = new ArrayList<>();
    /**
     * Counted in ticks: 12*60*60/10 is 4320, and at one tick per 5 s the counter reaches it after
     * 21600 s, about six hours, which forces a network refresh.
     */
    private int REQUEST_WIDGET_NET_DATA_TIME_MILLIS = 12 * 60 * 60 / 10;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        addDefaultWidgetData();
        LogUtils.logi("SearchWidgetService --> onCreate -->  mUpdateThread.start()");
    }

    /**
     * 获取网络数据
     */
    private void getWidgetNetData() {
        LogUtils.logi("WidgetService --> getWidgetNetData");
        //判断网络
        if (NetWorkUtils.hasNetwork(mContext)) {
            // The presenter answers through returnWidgetData or returnWidgetDataError; without a
            // network the placeholder is kept or restored instead.
            mPresenter.requestWidgetData();
        } else {
            //添加默认数据
            addDefaultWidgetData();
        }
    }

    @Override
    public void initPresenter() {
        // Called from the base onCreate after mPresenter and mModel are assigned; it links this
        // view and the model to the presenter.
        mPresenter.setVM(this, mModel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private boolean bannerStart = false;
    private boolean isThreadAlive = false;

    /**
     * SearchWidgetService开启后，会走此方法
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtils.logd("onStartCommand");
        // Ensures at least the placeholder exists before the thread starts, so the first tick has
        // something to broadcast.
        if (contents == null || contents.size() == 0) {
            addDefaultWidgetData();
        }
        // The flag is set even when a live thread exists, but a thread is started only if none is
        // running, so repeated start commands never run two loops.
        isThreadAlive = true;
        //开始轮播
        if (mUpdateThread != null && mUpdateThread.isAlive()) {
            //防止线程存在时，不再重启
            LogUtils.logi("轮播服务已存在");
        } else {
            mUpdateThread = new UpdateThread();
            mUpdateThread.start();
        }

        return START_STICKY;
    }

    private class UpdateThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                count = 0;
                // The loop ends when onDestroy clears isThreadAlive, or when its interrupt wakes
                // the sleep with InterruptedException.
                while (isThreadAlive) {
                    //需要数据轮播的时候，根据不同的内容，数据的多少去循环
                    //步骤，1.获取循环数据  2.轮播休眠
                    count = count >= REQUEST_WIDGET_NET_DATA_TIME_MILLIS ? 0 : count + 1;
                    // contents is changed on the main thread too, so it is read under the same lock
                    synchronized (SearchWidgetService.this) {
                        // Fetch triggers are the counter hitting its limit, an empty list, or a
                        // list holding only the placeholder; the last case means a fetch is
                        // attempted on every 5 s tick until real items arrive.
                        if (count == REQUEST_WIDGET_NET_DATA_TIME_MILLIS
                                || contents.size() == 0
                                || (contents.size() == 1
                                && AppContext.getString(R.string.widget_default_tips)
                                .equals(contents.get(0).getTitle()))) {
                            getWidgetNetData();
                        }
                        if (contents.size() != 0) {
                            // The counter is incremented before use, so with three items
                            // successive ticks show indexes 1, 2, 0, 1; after the counter wraps to
                            // 0 the rotation restarts at index 0.
                            int i = count % contents.size();
                            WidgetDataBean widgetData = contents.get(i);
                            Intent intent = new Intent(ACTION_UPDATE_ALL);
                            // The chosen item travels under the searchWordForService key of an
                            // ACTION_UPDATE_ALL broadcast.
                            intent.putExtra("searchWordForService", widgetData);
                            mContext.sendBroadcast(intent);
                        }
                    }
                    // The sleep sits outside the synchronized block, so the result callbacks can
                    // update the list during the 5 s wait.
                    Thread.sleep(UPDATE_TIME);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.logi("widget service stop");
        if (mUpdateThread != null) {
            // Clearing the flag before interrupting makes the loop exit whether the thread is
            // sleeping or between ticks.
            isThreadAlive = false;
            mUpdateThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * 通过网络请求 接口 返回数据
     *
     * @param list
     */
    @Override
    public synchronized void returnWidgetData(List<WidgetDataBean> list) {
        LogUtils.logList(list);
        // Locks the service like the thread's block does, so a tick never sees the list half
        // replaced; a null or empty result falls back to the placeholder.
        contents.clear();
        if (list != null && list.size() > 0) {
            contents.addAll(list);
        } else {
            addDefaultWidgetData();
        }
    }

    /**
     * 添加默认数据
     */
    private synchronized void addDefaultWidgetData() {
        //判断当前数据是否是本地数据
        if (contents == null
                || contents.size() != 1
                || !AppContext.getString(R.string.widget_default_tips).equals(contents.get(0).getTitle())
        ) {
            // The list is rebuilt only when it is not already exactly the placeholder, so repeated
            // calls leave it unchanged; the placeholder has type 3 and an empty URL.
            contents.clear();
            WidgetDataBean bean = new WidgetDataBean();
            bean.setTitle(AppContext.getString(R.string.widget_default_tips));
            bean.setType(3);
            bean.setUrl("");
            contents.add(bean);
        }
    }

    @Override
    public void returnWidgetDataError(String errorMsg) {
        // Falling back to the placeholder makes the next tick try the request again.
        LogUtils.logi("request widget data error:" + errorMsg);
        //添加默认数据
        addDefaultWidgetData();
    }
}
