package com.eltator.gamesdk.net.http;

/**
 * A file part of a form request (PostFormV2Builder keeps a list of them; no caller adds one).
 */
public class FileInput {
}
