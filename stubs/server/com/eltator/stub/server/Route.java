package com.eltator.stub.server;

/**
 * One answer of the stand-in server: computes the answer to a request. A Map, List or bean is
 * written as JSON, a String as it is.
 */
public interface Route {
    Object handle(StubRequest r) throws Exception;
}
