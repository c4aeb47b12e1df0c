/*
 * Mutable event payload pairing a year and a month as ints; both start at zero until set, and no
 * range is checked.
 */
package com.eltator.gamesdk.eventbus.event;

public class EventDoubleInt {
    public int year;
    public int month;

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
