// Stand-in for the one-pass sign-in SDK (com.netease.nis.quicklogin): clicks on the one-pass page (viewType 4 login button, 2 check box; state 1 ticked).
package com.netease.nis.quicklogin.listener;

public interface ClickEventListener {
    void onClick(int viewType, int state);
}
