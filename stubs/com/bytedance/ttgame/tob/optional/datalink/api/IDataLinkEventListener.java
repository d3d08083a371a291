// Stand-in for the ByteDance data-link SDK's IDataLinkEventListener: how it tells an event's status.
package com.bytedance.ttgame.tob.optional.datalink.api;

public interface IDataLinkEventListener {
    void onEventStatus(String event, int eventStatus, String message);
}
