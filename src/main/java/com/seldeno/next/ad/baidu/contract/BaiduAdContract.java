/*
 * Declares the view, model and presenter roles for the Baidu native ad flow. The model issues the
 * request and reports back through an AdLoadListener, and the presenter exposes the model's a_2
 * object.
 */
package com.seldeno.next.ad.baidu.contract;

import android.content.Context;

import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.listener.AdLoadListener;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.baidu.a.a.a_2;

public interface BaiduAdContract {

        interface View{

        }

        interface Model extends BaseModel{
                a_2 getBaiduNative();

                void requestForAdInfo(Context context, AdSourceBean sourceBeanByIndex);

                void setOnAdLoadCallback(AdLoadListener adLoadListener);
        }


        abstract class Presenter extends BasePresenter<View,Model>{

                public abstract a_2 getBaiduNative();
        }
}
