// Stand-in for the push SDK's PushMessageCallback: how it hands on a message and a click.
package com.alritra.pushbase.callback;

import com.alritra.pushbase.params.PushEnum;

public interface PushMessageCallback {
    void onMessageReceive(PushEnum pushEnum, String message);

    void onMessageClick(PushEnum pushEnum, String message);
}
