/*
 * Starts app-wide services when the process starts. Push registration happens only when this is
 * the main process, the manifest channel is loaded into the static channel field, and the
 * analytics SDK is initialized in normal scenario mode.
 */
package com.mellenia.jindianname;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class ShengApplication extends Application {
    public static final String TAG = "ShengApplication";
    /**
     * Static channel name read from manifest meta-data at startup. It stays null if the package
     * lookup fails.
     */
    public static String channel;

    @Override
    public void onCreate() {
        super.onCreate();

        // 只在主进程注册小米推送
        if (isMainProcess()) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }

        loadChannel();
        // 友盟统计初始化
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    /**
     * Returns true only when a running process has this process's pid and a name equal to the
     * package name. Secondary processes, whose names carry a suffix, return false.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从 manifest 的 meta-data 读取友盟渠道
     */
    private void loadChannel() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Reads the string stored under the "UMENG_CHANNEL" meta-data key in the manifest.
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            this.channel = channel;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
