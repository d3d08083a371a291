package com.cocos.game;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import java.util.Map;

public class MemoryInformation {
    /**
     * Total RAM in bytes.
     */
    public static long getTotalRam(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * This process's memory use, or null when the system gives none.
     */
    public static Debug.MemoryInfo getProcessMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[]{Process.myPid()});
        return infos == null || infos.length == 0 ? null : infos[0];
    }

    /**
     * This process's memory stats by name, e.g. "summary.total-pss" (values in KB).
     */
    public static Map<String, String> getProcessMemoryInfoMap() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        return memoryInfo.getMemoryStats();
    }
}
