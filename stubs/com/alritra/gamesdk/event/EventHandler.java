// Stand-in for the maker's game SDK: a subscriber of one event on its event bus.
package com.alritra.gamesdk.event;

public interface EventHandler<T> {
    void call(T eventData);
}
