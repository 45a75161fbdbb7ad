/*
 * Requests GDT native ads through NativeAD and reports the result to one registered
 * AdLoadListener. Each requestForAdInfo call builds a new NativeAD from the bean's app and place
 * ids and asks it to load. Its callback maps a loaded list to OnAdSuccess, and maps both an error
 * and a no-ad result to OnAdFailed. A result that finds no listener is dropped, so
 * setOnAdLoadCallback has to come before the result arrives.
 */
package com.seldeno.next.ad.gdt.model;

import android.content.Context;

import com.seldeno.next.ad.gdt.contract.GdtAdContract;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.listener.AdLoadListener;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public class GdtAdModelImpl implements GdtAdContract.Model {


        /**
         * Replaced on every request and not exposed outside this class.
         */
        private NativeAD mNativeAD;
        private AdLoadListener mAdCallback = null;

        @Override
        public void setOnAdLoadCallback(AdLoadListener listener) {
                mAdCallback = listener;
        }



        @Override
        public void requestForAdInfo(Context context,AdSourceBean adSourceBean) {

                mNativeAD = new NativeAD(context, adSourceBean.getAppID(),
                        adSourceBean.getPlaceID(), new NativeAD.NativeAdListener() {
                        @Override
                        public void onADError(NativeADDataRef ref, int errorCode) {
                                if (mAdCallback != null) {
                                        mAdCallback.OnAdFailed();
                                }

                        }

                        @Override
                        public void onADLoaded(List<NativeADDataRef> adList) {

                                if (mAdCallback != null)
                                {
                                        // The list is passed on without a null check, so whatever
                                        // the SDK delivers reaches OnAdSuccess.
                                        mAdCallback.OnAdSuccess(adList);
                                }
                        }

                        @Override
                        public void onNoAD(int errorCode) {
                                if (mAdCallback != null) {
                                        mAdCallback.OnAdFailed();
                                }
                        }

                        @Override
                        public void onADStatusChanged(NativeADDataRef ref) {

                        }
                });


                // A request count that is not positive falls back to 5. A count of 0 or -1 loads
                // 5, and a count of 3 loads 3.
                mNativeAD.loadAD(adSourceBean.getRequestCount() > 0 ? adSourceBean.getRequestCount() : 5);
        }

}
