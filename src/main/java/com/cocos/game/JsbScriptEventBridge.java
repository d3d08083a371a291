/*
 * Adapts the voice recorder's script events to the engine's JsbBridgeWrapper. Adding a listener
 * wraps it in an engine listener and records that wrapper. Removing the listener looks up the same
 * wrapper, so the engine gets back the exact object it was given. Dispatch goes straight to the
 * engine.
 */
package com.cocos.game;

import com.cocos.lib.JsbBridgeWrapper;
import com.ty.chat.ChatVoiceRecorderBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * ChatVoiceRecorderBridge's script events over the engine's JsbBridgeWrapper. Each listener keeps
 * the engine listener it was added as, so removing it finds the same object.
 */
public class JsbScriptEventBridge implements ChatVoiceRecorderBridge.ScriptEventBridge {
    /**
     * Keyed by the recorder's listener. Adding the same listener twice replaces its entry, so only
     * the latest wrapper can be removed through this class.
     */
    private final Map<ChatVoiceRecorderBridge.ScriptEventListener, JsbBridgeWrapper.OnScriptEventListener> mListeners = new HashMap<>();

    @Override
    public void addScriptEventListener(String eventName, ChatVoiceRecorderBridge.ScriptEventListener listener) {
        // Each method reference is a new object, so the engine listener can only be found again
        // through the map.
        JsbBridgeWrapper.OnScriptEventListener engineListener = listener::onScriptEvent;
        mListeners.put(listener, engineListener);
        JsbBridgeWrapper.getInstance().addScriptEventListener(eventName, engineListener);
    }

    @Override
    public void removeScriptEventListener(String eventName, ChatVoiceRecorderBridge.ScriptEventListener listener) {
        JsbBridgeWrapper.OnScriptEventListener engineListener = mListeners.remove(listener);
        // A listener that was never added, or was already removed, does nothing.
        if (engineListener != null) {
            JsbBridgeWrapper.getInstance().removeScriptEventListener(eventName, engineListener);
        }
    }

    @Override
    public void dispatchEventToScript(String eventName, String jsonPayload) {
        JsbBridgeWrapper.getInstance().dispatchEventToScript(eventName, jsonPayload);
    }
}
