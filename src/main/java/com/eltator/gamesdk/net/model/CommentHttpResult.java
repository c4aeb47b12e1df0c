/*
 * Adds the session id to BaseData's code and msg; getSessionid reads it back.
 */
package com.eltator.gamesdk.net.model;

/**
 * The answer to an SMS code request: the session that the code is checked in.
 */
public class CommentHttpResult extends BaseData {
    private String sessionid;

    public String getSessionid() {
        return sessionid;
    }
}
