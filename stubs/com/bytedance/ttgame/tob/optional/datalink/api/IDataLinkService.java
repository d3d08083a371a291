// Stand-in for the ByteDance data-link SDK's IDataLinkService: the account, role and pay reports.
package com.bytedance.ttgame.tob.optional.datalink.api;

public interface IDataLinkService {
    void setDataLinkEventListener(IDataLinkEventListener listener);

    boolean onAccountRegister(String userId);

    boolean onAccountLogin(String userId, long lastLoginTime);

    boolean onRoleRegister(String openId, String roleId);

    boolean onRoleLogin(String openId, String roleId, long lastLoginTime);

    boolean onPay(String openId, String roleId, String orderId, long totalAmount, String productId,
                  String productName, String productDesc);
}
