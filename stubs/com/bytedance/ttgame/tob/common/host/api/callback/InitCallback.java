// Stand-in for the ByteDance data-link SDK's InitCallback: the answer of its init.
package com.bytedance.ttgame.tob.common.host.api.callback;

public interface InitCallback {
    void onSuccess();

    void onFailed(int errCode, String errMessage);
}
