// Stand-in for the Alibaba Baichuan trade SDK's AlibcApplink: there is no Taobao app here, so no
// client supports an app link.
package com.alibaba.baichuan.android.trade.adapter.applink;

public class AlibcApplink {
    private AlibcApplink() {
    }

    public static boolean isApplinkSupported(String clientType) {
        return false;
    }
}
