// Stand-in for the ByteDance data-link SDK's report service: no ByteDance servers here. A report
// is taken once the SDK's init has succeeded and when its id (account, role or order) is not
// empty; each one taken is logged under the tag DataLink and its status told to the listener.
package com.bytedance.ttgame.tob.optional.datalink.api;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;

public class DataLinkReportService implements IDataLinkService {
    private static final String TAG = "DataLink";
    private static final DataLinkReportService sInstance = new DataLinkReportService();
    private IDataLinkEventListener mListener;

    public static DataLinkReportService getInstance() {
        return sInstance;
    }

    public boolean onGameActive() {
        return report("osdk_active", "active");
    }

    @Override
    public void setDataLinkEventListener(IDataLinkEventListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onAccountRegister(String userId) {
        return !TextUtils.isEmpty(userId) && report("osdk_register_account", "userId=" + userId);
    }

    @Override
    public boolean onAccountLogin(String userId, long lastLoginTime) {
        return !TextUtils.isEmpty(userId)
                && report("osdk_login_account", "userId=" + userId + " lastLoginTime=" + lastLoginTime);
    }

    @Override
    public boolean onRoleRegister(String openId, String roleId) {
        return !TextUtils.isEmpty(roleId) && report("osdk_register_role", "openId=" + openId + " roleId=" + roleId);
    }

    @Override
    public boolean onRoleLogin(String openId, String roleId, long lastLoginTime) {
        return !TextUtils.isEmpty(roleId) && report("osdk_login_role", "openId=" + openId + " roleId=" + roleId
                + " lastLoginTime=" + lastLoginTime);
    }

    @Override
    public boolean onPay(String openId, String roleId, String orderId, long totalAmount, String productId,
                         String productName, String productDesc) {
        return !TextUtils.isEmpty(orderId) && report("osdk_active_pay", "openId=" + openId + " roleId=" + roleId
                + " orderId=" + orderId + " totalAmount=" + totalAmount + " productId=" + productId + " productName=" + productName
                + " productDesc=" + productDesc);
    }

    private boolean report(String event, String detail) {
        if (!GBCommonSDK.isInitialized()) {
            return false;
        }
        Log.i(TAG, event + " " + detail);
        if (mListener != null) {
            mListener.onEventStatus(event, 0, "success");
        }
        return true;
    }
}
