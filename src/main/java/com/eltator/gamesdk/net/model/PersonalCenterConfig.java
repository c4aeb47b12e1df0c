/*
 * hdConfig is one UiConfig for the activity entry, and uiConfigList holds the menu items. Both
 * come straight from the answer. setUiConfigList lets the client replace the parsed list
 * afterwards, and setActivity flags an item on the client side.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * Server configuration of the user centre: the activity entry (also the floating ball's icon) and
 * the web menu items.
 */
public class PersonalCenterConfig extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private UiConfig hdConfig;
        private List<UiConfig> uiConfigList;

        public UiConfig getHdConfig() {
            return hdConfig;
        }

        public List<UiConfig> getUiConfigList() {
            return uiConfigList;
        }

        /**
         * The only setter on Data, so the menu list is the one part the client can swap after
         * parsing; the given list is stored as is.
         */
        public void setUiConfigList(List<UiConfig> uiConfigList) {
            this.uiConfigList = uiConfigList;
        }

        public static class UiConfig {
            private String name;
            private String icon;
            private String url;
            private int isThird;
            private String thirdTips;
            /**
             * Set on the client for the activity entry, whose URL gets the role parameters.
             */
            private transient boolean activity;

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getUrl() {
                return url;
            }

            public int getIsThird() {
                return isThird;
            }

            public String getThirdTips() {
                return thirdTips;
            }

            public boolean isActivity() {
                return activity;
            }

            public void setActivity(boolean activity) {
                this.activity = activity;
            }
        }
    }
}
