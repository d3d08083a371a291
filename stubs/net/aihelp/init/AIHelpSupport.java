// Stand-in for the AIHelp customer-support SDK (net.aihelp): no support server or chat screen here.
// Each user's conversation is held in memory; its unread count is the messages not yet shown.
package net.aihelp.init;

import android.util.Log;

import net.aihelp.config.UserConfig;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AIHelpSupport {
    private static final String TAG = "AIHelpSupport";
    private static final Map<String, List<String>> sMessages = new HashMap<>();
    private static final Map<String, Integer> sReadCounts = new HashMap<>();
    private static final Map<EventType, AsyncEventListener> sListeners = new HashMap<>();
    // "" is the anonymous (device) user.
    private static String sUserId = "";

    public static synchronized void login(String userId) {
        sUserId = userId == null ? "" : userId;
        Log.d(TAG, "login " + sUserId);
    }

    public static synchronized void updateUserInfo(UserConfig config) {
        Log.d(TAG, "updateUserInfo " + sUserId + ": " + config);
    }

    public static synchronized void resetUserInfo() {
        sUserId = "";
        Log.d(TAG, "resetUserInfo");
    }

    /** Opens the conversation of entranceId; every message of the user is read from then on. */
    public static synchronized void show(String entranceId) {
        List<String> messages = messages(sUserId);
        sReadCounts.put(sUserId, messages.size());
        Log.d(TAG, "show " + entranceId + " for " + sUserId + ": " + messages);
    }

    public static synchronized void registerAsyncEventListener(EventType type, AsyncEventListener listener) {
        sListeners.put(type, listener);
    }

    public static void fetchUnreadMessageCount() {
        AsyncEventListener listener;
        int count;
        synchronized (AIHelpSupport.class) {
            listener = sListeners.get(EventType.MESSAGE_ARRIVAL);
            Integer read = sReadCounts.get(sUserId);
            count = messages(sUserId).size() - (read == null ? 0 : read);
        }
        if (listener == null) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("eventType", EventType.MESSAGE_ARRIVAL.ordinal());
            event.put("msgCount", count);
        } catch (JSONException e) {
            Log.e(TAG, "fetchUnreadMessageCount", e);
        }
        listener.onAsyncEventReceived(event.toString(), new Acknowledgment() {
        });
    }

    /** The support side: an agent's message to userId arrives. */
    public static synchronized void receiveMessage(String userId, String text) {
        messages(userId).add(text);
    }

    private static List<String> messages(String userId) {
        List<String> messages = sMessages.get(userId);
        if (messages == null) {
            messages = new ArrayList<>();
            sMessages.put(userId, messages);
        }
        return messages;
    }
}
