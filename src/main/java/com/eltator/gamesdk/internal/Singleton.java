/*
 * Double-checked lazy holder: the unlocked check keeps later calls cheap, the locked one stops two
 * racing threads from both calling of().
 */
package com.eltator.gamesdk.internal;

/**
 * A lazily made single instance: create() calls of() once and hands out that instance.
 */
public abstract class Singleton<T> {

    /**
     * volatile so a thread that skips the lock still sees a fully made instance.
     */
    private volatile T instance;

    protected abstract T of();

    public final T create() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = of();
                }
            }
        }
        return instance;
    }
}
