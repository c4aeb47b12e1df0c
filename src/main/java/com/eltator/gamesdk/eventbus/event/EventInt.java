/*
 * Immutable event payload carrying a single int position fixed at construction.
 */
package com.eltator.gamesdk.eventbus.event;

public class EventInt {
    public final int position;

    public EventInt(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
