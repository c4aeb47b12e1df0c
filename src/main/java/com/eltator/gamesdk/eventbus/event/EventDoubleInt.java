package com.eltator.gamesdk.eventbus.event;

public class EventDoubleInt {
    public int year;
    public int moon;

    public int getMoon() {
        return moon;
    }

    public int getYear() {
        return year;
    }

    public void setMoon(int moon) {
        this.moon = moon;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
