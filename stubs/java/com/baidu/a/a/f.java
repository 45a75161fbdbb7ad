// Stand-in for the Baidu Mobads SDK's request parameters (obfuscated name f) and their builder
// f.a_2, as far as this app uses them.
package com.baidu.a.a;

public class f {
    private final int downloadAppConfirmPolicy;

    f(int downloadAppConfirmPolicy) {
        this.downloadAppConfirmPolicy = downloadAppConfirmPolicy;
    }

    public static class a_2 {
        private int policy;

        public a_2 downloadAppConfirmPolicy(int policy) {
            this.policy = policy;
            return this;
        }

        public f build() {
            return new f(policy);
        }
    }
}
