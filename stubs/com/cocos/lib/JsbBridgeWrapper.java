// Stand-in for the Cocos engine's JsbBridgeWrapper: script-event listeners by event name. The
// engine hands a script's event to dispatchScriptEvent; events sent to the script are logged
// under one tag, where a run reads what JavaScript received.
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsbBridgeWrapper {
    public static final String TAG = "JsbBridgeWrapper";
    private static final JsbBridgeWrapper sInstance = new JsbBridgeWrapper();
    private final Map<String, List<OnScriptEventListener>> mListeners = new HashMap<>();

    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    public static JsbBridgeWrapper getInstance() {
        return sInstance;
    }

    public synchronized void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        List<OnScriptEventListener> list = mListeners.get(eventName);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(eventName, list);
        }
        list.add(listener);
    }

    public synchronized void removeScriptEventListener(String eventName, OnScriptEventListener listener) {
        List<OnScriptEventListener> list = mListeners.get(eventName);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void dispatchEventToScript(String eventName, String arg) {
        Log.i(TAG, eventName + " " + arg);
    }

    /** The engine's side: a script dispatched eventName with arg. */
    public void dispatchScriptEvent(String eventName, String arg) {
        List<OnScriptEventListener> list;
        synchronized (this) {
            list = mListeners.containsKey(eventName) ? new ArrayList<>(mListeners.get(eventName)) : new ArrayList<>();
        }
        for (OnScriptEventListener listener : list) {
            listener.onScriptEvent(arg);
        }
    }
}
