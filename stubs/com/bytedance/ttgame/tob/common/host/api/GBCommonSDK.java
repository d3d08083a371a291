// Stand-in for the ByteDance data-link SDK's GBCommonSDK: no ByteDance servers here. Its init
// answers from its input: it fails without a package channel or while the device has no network
// connection, and succeeds otherwise; the data-link reports are then taken (DataLinkReportService).
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.optional.datalink.api.DataLinkReportService;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;

public class GBCommonSDK {
    public static final String TAG = "GBCommonSDK";
    private static Application sApplication;
    private static volatile boolean sInitialized;

    public static void onCreate(Application application) {
        sApplication = application;
        sInitialized = false;
    }

    /** Answers on the main thread, as the SDK answers after talking to its servers. */
    public static void init(Activity activity, final InitCallback callback, final InitConfig config) {
        ConnectivityManager cm = (ConnectivityManager) sApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(config.getPackageChannel())) {
                    callback.onFailed(-1, "packageChannel is empty");
                } else if (!online) {
                    callback.onFailed(-2, "network unavailable");
                } else {
                    sInitialized = true;
                    Log.i(TAG, "init packageChannel=" + config.getPackageChannel());
                    callback.onSuccess();
                }
            }
        });
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /** The SDK takes a launch link when its scheme starts with dygame. */
    public static boolean handleOpenURL(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && scheme.startsWith("dygame");
    }

    public static void setGameActivity(Activity activity) {
        Log.i(TAG, "setGameActivity " + activity.getClass().getName());
    }

    public static <T> T getService(Class<T> service) {
        return service == IDataLinkService.class ? service.cast(DataLinkReportService.getInstance()) : null;
    }
}
