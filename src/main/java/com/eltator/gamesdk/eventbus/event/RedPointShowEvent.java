/*
 * Wraps one string, the read flag given at construction; getRead returns it unchanged and nothing
 * in the class changes it.
 */
package com.eltator.gamesdk.eventbus.event;

/**
 * Posted when a notice has been reported read ("0"): the notice centre and the account centre
 * reload the notices and so their unread red dot.
 */
public class RedPointShowEvent {
    private String read;

    public RedPointShowEvent(String read) {
        this.read = read;
    }

    public String getRead() {
        return read;
    }
}
