/*
 * Registers the app with the push service as a side effect of construction, but only when running
 * in the app's main process, so other processes of the same package skip registration.
 */
package com.brilazo.daguzhe.mipush;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.brilazo.common.util.LogUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MiPushInitializer {
    public static String logTag = "miputLog";

    private Context context;

    public MiPushInitializer(Context context) {

        this.context = context;
        boolean shouldInit = isMainProcess();
        LogUtils.debug("TAG", "tree show  shouldInit:" + shouldInit);
        if (shouldInit) {
            MiPushClient.registerPush(this.context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            LogUtils.debug("TAG", "tree 初始化推送");
        } else {
            LogUtils.debug("TAG", "tree 不需要初始化推送");
        }
    }

    /**
     * Finds the running process whose pid is ours and requires its name to equal the package name;
     * a secondary process named like "pkg:remote" fails the name test, and no matching entry also
     * yields false.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
