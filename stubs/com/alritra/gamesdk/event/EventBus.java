// Stand-in for the maker's game SDK: its event bus. The SDK's services publish an event (such as
// CLIENT_PAY_SUCC after a payment) and every subscriber of that event name gets its data.
package com.alritra.gamesdk.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus {
    private static final Map<String, List<EventHandler<?>>> sHandlers = new HashMap<>();

    public static synchronized <T> void subscribe(String event, EventHandler<T> handler) {
        List<EventHandler<?>> list = sHandlers.get(event);
        if (list == null) {
            list = new ArrayList<>();
            sHandlers.put(event, list);
        }
        list.add(handler);
    }

    /** The publishing side: hands data to each subscriber of event, in the order they subscribed. */
    @SuppressWarnings("unchecked")
    public static <T> void publish(String event, T data) {
        List<EventHandler<?>> list;
        synchronized (EventBus.class) {
            list = sHandlers.containsKey(event) ? new ArrayList<>(sHandlers.get(event)) : new ArrayList<EventHandler<?>>();
        }
        for (EventHandler<?> handler : list) {
            ((EventHandler<T>) handler).call(data);
        }
    }
}
