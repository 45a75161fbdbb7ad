// Stand-in for the Baidu Mobads SDK's native error code (obfuscated name d): the reason a
// request of a_2 got no ads.
package com.baidu.a.a;

public enum d {
    LOAD_AD_FAILED
}
