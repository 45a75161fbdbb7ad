/*
 * Issues one native ad request per call and forwards the outcome to a single registered
 * AdLoadListener. requestForAdInfo sets the app id on AdView, builds a fresh a_2 bound to the
 * place id, then sends the request. The callback turns a non-null list into OnAdSuccess, and a
 * null list or a failure into OnAdFailed. The listener must be set before the result arrives,
 * because a result that finds no listener is dropped.
 */
package com.seldeno.next.ad.baidu.model;

import android.content.Context;

import com.seldeno.next.ad.baidu.contract.BaiduAdContract;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.listener.AdLoadListener;
import com.baidu.a.a.a_2;
import com.baidu.a.a.d;
import com.baidu.a.a.e;
import com.baidu.a.a.f;
import com.baidu.mobads.AdView;

import java.util.List;

public class BaiduAdModelImpl implements BaiduAdContract.Model {


        /**
         * Replaced on every request, so getBaiduNative returns null until the first
         * requestForAdInfo call and afterwards returns the most recent instance.
         */
        private a_2                 baiduNative = null;
        /**
         * Only one listener is kept, and each setOnAdLoadCallback call overwrites the previous
         * one.
         */
        private AdLoadListener      mAdCallback = null;


        @Override
        public void requestForAdInfo(Context context, AdSourceBean adSourceBean) {

                AdView.setAppSid(context, adSourceBean.getAppID());
                baiduNative = new a_2(context, adSourceBean.getPlaceID(), new a_2.b() {

                        @Override
                        public void onNativeLoad(List<e> list) {
                        // A non-null but empty list still counts as success and is passed on
                        // unchanged.
                        if (list != null) {
                                if (mAdCallback != null) {
                                        mAdCallback.OnAdSuccess(list);
                                }
                        } else {
                                if (mAdCallback != null) {
                                        mAdCallback.OnAdFailed();
                                }
                        }

                }

                        @Override
                        public void onNativeFail(d error) {

                                if (mAdCallback != null) {
                                        mAdCallback.OnAdFailed();
                                }
                }
                });

                f request = new f.a_2()
                                    .downloadAppConfirmPolicy(1).build();


                baiduNative.makeRequest(request);
        }


        @Override
        public a_2 getBaiduNative() {
                return baiduNative;
        }

        @Override
        public void setOnAdLoadCallback(AdLoadListener loadListener) {
                mAdCallback = loadListener;
        }


}
