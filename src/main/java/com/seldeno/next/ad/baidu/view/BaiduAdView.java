/*
 * Empty implementation of the view role, with no members.
 */
package com.seldeno.next.ad.baidu.view;

import com.seldeno.next.ad.baidu.contract.BaiduAdContract;

public class BaiduAdView implements BaiduAdContract.View{

}
