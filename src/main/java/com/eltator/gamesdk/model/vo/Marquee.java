/*
 * Holds one title, null unless filled from outside; there is no setter.
 */
package com.eltator.gamesdk.model.vo;

/**
 * The notice that scrolls along the top of the cashier.
 */
public class Marquee {
    private String title;

    public String getTitle() {
        return title;
    }
}
