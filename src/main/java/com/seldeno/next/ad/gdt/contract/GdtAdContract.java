/*
 * Declares the view, model and presenter roles for the GDT native ad flow. The model takes a
 * listener and a request call, and the presenter adds no abstract methods of its own.
 */
package com.seldeno.next.ad.gdt.contract;

import android.content.Context;

import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.listener.AdLoadListener;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

public interface GdtAdContract {


        interface View{

        }


        interface Model extends BaseModel{

                void setOnAdLoadCallback(AdLoadListener listener);

                void requestForAdInfo(Context context,AdSourceBean adSourceBean);
        }

        abstract class Presenter extends BasePresenter<View,Model>{}
}
