/*
 * Maps the answer's data array to Domain entries. Each entry pairs one host with its fallback base
 * URLs, in the order the server listed them.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * The backup domains answer: for each host the SDK calls, the base URLs to try when it fails.
 */
public class BackupDomainUrlBean extends BaseDataV2 {
    private List<Domain> data;

    public List<Domain> getData() {
        return data;
    }

    public static class Domain {
        private String host;
        private List<String> urls;

        public String getHost() {
            return host;
        }

        public List<String> getUrls() {
            return urls;
        }
    }
}
