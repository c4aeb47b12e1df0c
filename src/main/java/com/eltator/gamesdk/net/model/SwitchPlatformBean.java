/*
 * The whole answer is one int, platform. As a primitive it reads 0 when the data object lacks the
 * key.
 */
package com.eltator.gamesdk.net.model;

/**
 * The login switch (and pay switch) answer: which platform serves the player.
 */
public class SwitchPlatformBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int platform;

        public int getPlatform() {
            return platform;
        }
    }
}
