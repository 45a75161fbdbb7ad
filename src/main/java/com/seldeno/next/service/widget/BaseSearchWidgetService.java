/*
 * Gives widget services a shared onCreate that creates an RxManager, obtains the presenter and
 * model through TUtil.getT, and then calls the subclass's initPresenter; binding is not supported.
 */
package com.seldeno.next.service.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.commonutils.TUtil;
import com.seldeno.next.util.AppContext;

public abstract class BaseSearchWidgetService<T extends BasePresenter,E extends BaseModel> extends Service {


    public T mPresenter;
    public E mModel;
    public RxManager mRxManager;

    public abstract void initPresenter();

    @Override
    public void onCreate() {
        super.onCreate();

        mRxManager=new RxManager();
        // Indexes 0 and 1 match the positions of T and E. The presenter gets the app context only
        // when it is not null, and initPresenter runs after both fields are set.
        mPresenter=TUtil.getT(this,0);
        mModel=TUtil.getT(this,1);
        if(mPresenter!=null)mPresenter.mContext=AppContext.getContext();
        initPresenter();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
