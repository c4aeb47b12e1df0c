/*
 * The whole tree is Serializable so the event can be passed between screens. The event itself sits
 * at data.eventInfo, with a status flag, an icon and an address.
 */
package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * A game event (red envelope) shown through the floating ball and the account centre; the
 * answer of /v2022/game/event.
 */
public class GameEventBean extends BaseDataV2 implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private EventInfo eventInfo;

        public EventInfo getEventInfo() {
            return eventInfo;
        }
    }

    public static class EventInfo implements Serializable {
        /**
         * A boolean; a key missing from the answer leaves false.
         */
        private boolean status;
        private String icon;
        private String address;

        public boolean isStatus() {
            return status;
        }

        public String getIcon() {
            return icon;
        }

        public String getAddress() {
            return address;
        }
    }
}
