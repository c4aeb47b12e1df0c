/*
 * Callback that receives the three advertising ids as strings once they are known.
 */
package com.eltator.reportbus.async.observer;

/**
 * Told the device's advertising ids once MdidObserver has them (three empty strings when the
 * device gives none or the lookup timed out).
 */
public interface IMdidObserver {
    void MdidValid(String oaid, String vaid, String aaid);
}
