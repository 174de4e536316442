// Stand-in for the Alibaba Baichuan trade SDK's AlibcTradeSDK: there is no trade service here, so
// init always reports success (posted on the main looper) and the settings change nothing.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    private AlibcTradeSDK() {
    }

    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public static void setShouldUseAlipay(boolean useAlipay) {
    }

    public static void setSyncForTaoke(boolean sync) {
    }

    /** Spelled as the SDK spells it. Releases nothing here; a later show() still works. */
    public static void destory() {
    }
}
