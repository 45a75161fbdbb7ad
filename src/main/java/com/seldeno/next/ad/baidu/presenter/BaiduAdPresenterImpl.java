/*
 * Caches native ads from the model and hands them out one at a time or all at once. It refills
 * when the cache is used up or older than 30 minutes. restoreAdInfo starts a model request only
 * when none is in flight and every cached item has been consumed. OnAdSuccess replaces the cache,
 * stamps the time, resets the counter and then notifies the outer listener. prepareAdInfo reuses
 * the bean stored by restoreAdInfo, so a valid bean must be passed in once before any refill can
 * happen.
 */
package com.seldeno.next.ad.baidu.presenter;

import android.text.TextUtils;

import com.seldeno.next.ad.AdInfoProvider;
import com.seldeno.next.ad.baidu.contract.BaiduAdContract;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.listener.AdLoadListener;
import com.seldeno.next.common.commonutils.LogUtils;
import com.baidu.a.a.a_2;
import com.baidu.a.a.e;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduAdPresenterImpl extends BaiduAdContract.Presenter implements AdInfoProvider<e>,AdLoadListener<e> {


        /**
         * Items at indices below mConsumedCount have already been handed out, and the rest are
         * still available.
         */
        private CopyOnWriteArrayList<e> mRestoreAdInfo = new CopyOnWriteArrayList<>();
        /**
         * Time of the last successful load. Starting at 0 makes the first prepareAdInfo call land
         * in the expiry branch and trigger a request.
         */
        private long                          mCurTimeStamp = 0;
        private int mConsumedCount = 0;
        /**
         * Set when a request starts and cleared by either model callback, so repeated calls cannot
         * stack up requests.
         */
        private boolean isAdDataPreparing = false;
        private AdLoadListener mOnAdResponseCb = null;
        private AdSourceBean   mAdSourceBean   = null;

        @Override
        public void restoreAdInfo(AdSourceBean sourceBeanByIndex) {
                // An invalid bean is rejected before it is stored, so mAdSourceBean keeps the last
                // valid one.
                if(sourceBeanByIndex == null || TextUtils.isEmpty(sourceBeanByIndex.getPlaceID()) || TextUtils.isEmpty(sourceBeanByIndex.getAppID()))
                {
                        LogUtils.loge("传入的广告信息有误！");
                        return;
                }

                mAdSourceBean = sourceBeanByIndex;

                // While a request is in flight, the new bean is stored but no second request is
                // sent.
                if(isAdDataPreparing)
                {
                        return;
                }
                else
                {
                        //如果已经使用完缓存数据了就重新请求一次数据缓存
                        if(mConsumedCount >= mRestoreAdInfo.size())
                        {
                                isAdDataPreparing = true;
                                // Re-registers this presenter on each request so that the results
                                // come back through OnAdSuccess and OnAdFailed here.
                                mModel.setOnAdLoadCallback(this);
                                mModel.requestForAdInfo(mContext,mAdSourceBean);
                        }
                }

        }

        @Override
        public e prepareAdInfo() {


                e target = null;

                //缓存的广告过了有效期时，直接重新请求广告数据
                if(Math.abs(System.currentTimeMillis() - mCurTimeStamp) >= 1800000L)
                {
                                LogUtils.loge("~~~~~~百度广告过了有效期啦， 重新请求~~~~~");
                                mConsumedCount = mRestoreAdInfo.size();

                                restoreAdInfo(mAdSourceBean);

                }
                else
                {
                        if(mConsumedCount >= mRestoreAdInfo.size())
                        {
                                //这里有两种情况：一个就是缓存为空时就去请求,另一个就是已经使用过了缓存的广告后，去请求
                                restoreAdInfo(mAdSourceBean);
                        }
                        else
                        {
                                // For example, with 3 cached items and a counter of 2, the counter
                                // becomes 3 and equals the size. A refill request starts, and then
                                // index 2 is read.
                                mConsumedCount++;

                                //如果当使用过广告缓存后就马上去重新请求新的广告缓存，以便能及时的缓存广告.
                                if(mConsumedCount == mRestoreAdInfo.size())
                                {
                                        restoreAdInfo(mAdSourceBean);

                                }

                                // The index is the counter minus one, which is the slot this call
                                // just claimed.
                                target = mRestoreAdInfo.get(mConsumedCount - 1);

                        }


                }

                // Null whenever no cached item was taken, including right after an expiry.
                return target;
        }

        @Override
        public List<e> prepareAllAdInfo() {
                List<e> adDatas = null;

                //如果使用完之前的缓存，则返回null
                if(mConsumedCount >= mRestoreAdInfo.size())
                {
                        adDatas = null;
                }
                else
                {
                        // Returns a view over the unconsumed tail and marks it all consumed.
                        // Unlike prepareAdInfo, it neither checks the age of the cache nor starts
                        // a refill.
                        adDatas = mRestoreAdInfo.subList(mConsumedCount,mRestoreAdInfo.size());
                        mConsumedCount = mRestoreAdInfo.size();
                }
                return adDatas;
        }

        @Override
        public a_2 getBaiduNative() {
                return mModel.getBaiduNative();
        }


        public void setOnAdResponseCallback(AdLoadListener loadListener){
                mOnAdResponseCb = loadListener;
        }

        @Override
        public void OnAdFailed() {
                // The cache and counter are left as they were, so a later restoreAdInfo call can
                // retry.
                isAdDataPreparing = false;
                if(mOnAdResponseCb != null){
                        mOnAdResponseCb.OnAdFailed();
                }
        }

        @Override
        public void OnAdSuccess(List<e> adObj) {
                isAdDataPreparing = false;
                mCurTimeStamp = System.currentTimeMillis();
                // Any unconsumed items from the previous load are dropped. Resetting the counter
                // to 0 makes every new item available.
                mRestoreAdInfo.clear();
                mRestoreAdInfo.addAll(adObj);
                mConsumedCount = 0;

                if(mOnAdResponseCb != null)
                {
                        // The outer listener is called only after the cache is updated, so it can
                        // read items at once.
                        mOnAdResponseCb.OnAdSuccess(adObj);
                }
        }
}
