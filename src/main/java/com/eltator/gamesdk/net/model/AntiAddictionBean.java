/*
 * Adds only the dialog data to BaseData's code and msg. The field is null when the answer carries
 * no data.
 */
package com.eltator.gamesdk.net.model;

/**
 * Answer of the anti-addiction query (do=antiAddiction): the server's dialog data, in the shape
 * of an order's limit answer ({playero:"dialog", data:{msge, button}}); no dialog when playero
 * is not "dialog".
 */
public class AntiAddictionBean extends BaseData {
    private TWOrder.DialogData data;

    public TWOrder.DialogData getData() {
        return data;
    }
}
