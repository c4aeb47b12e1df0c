package com.eltator.gamesdk.eventbus.event;

/**
 * The live customer-service chat was opened: the "new message" badges are hidden.
 */
public class LiveChatEvent {
}
