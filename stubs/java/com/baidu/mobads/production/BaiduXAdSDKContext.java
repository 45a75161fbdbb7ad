// Stand-in for the Baidu Mobads SDK's context: exit() drops what the stand-in holds (the ads
// queued for later requests).
package com.baidu.mobads.production;

import com.baidu.a.a.a_2;

public class BaiduXAdSDKContext {
    public static void exit() {
        a_2.QUEUE.clear();
    }
}
