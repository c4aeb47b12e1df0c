/*
 * Carries a string ext and any object to lifecycle observers, both null until set. The setters
 * return this, so Intention.of().setExt(s).setObj(o) builds one in a line.
 */
package com.eltator.gamesdk.model.bo;

/**
 * What a lifecycle observer is told about a game action (login, purchase, checkout, ...).
 */
public class Intention {
    private String ext;
    private Object obj;

    public static Intention of() {
        return new Intention();
    }

    public Intention setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public Intention setObj(Object obj) {
        this.obj = obj;
        return this;
    }

    public String getExt() {
        return ext;
    }

    public Object getObj() {
        return obj;
    }
}
