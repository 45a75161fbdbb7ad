// Stand-in for the Baidu Mobads SDK's AdView, as far as this app uses it: setting the app id.
// The stand-in serves every app id alike, so it keeps none.
package com.baidu.mobads;

import android.content.Context;

public class AdView {
    public static void setAppSid(Context context, String appSid) {
    }
}
