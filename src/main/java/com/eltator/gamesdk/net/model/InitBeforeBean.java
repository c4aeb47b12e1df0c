/*
 * Maps the answer that comes before init into three parts under data. The first is a list of
 * permission groups, each with its permission names, a switch and an explaining dialog. The second
 * is the first-start agreement with its texts and linked keywords. The third is the
 * account-deletion notice. Each winSwitch is an int that stays 0 when the answer leaves it out.
 * Any part the server leaves out is null.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * The init-before answer: the runtime permissions to ask for, the agreement to show on first
 * start, and the account-deletion switch.
 */
public class InitBeforeBean extends BaseDataV2 {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private List<Permissions> permissions;
        private UserOnceDetailDTO userOnceDetail;
        private LogoutDetail logoutDetail;

        public List<Permissions> getPermissions() {
            return permissions;
        }

        public UserOnceDetailDTO getUserOnceDetail() {
            return userOnceDetail;
        }

        public LogoutDetail getLogoutDetail() {
            return logoutDetail;
        }

        public static class Permissions {
            /**
             * Several permission names can share this one entry's switch and dialog.
             */
            private List<String> permission;
            /**
             * The group's own switch, separate from the dialog's winSwitch below. Both are read as
             * sent and default to 0.
             */
            private int winSwitch;
            private Dialog dialog;

            public List<String> getPermission() {
                return permission;
            }

            public int getWinSwitch() {
                return winSwitch;
            }

            public Dialog getDialog() {
                return dialog;
            }

            public static class Dialog {
                private String title;
                private String text;
                /**
                 * Read apart from the group's winSwitch, so the two can differ.
                 */
                private int winSwitch;

                public String getTitle() {
                    return title;
                }

                public String getText() {
                    return text;
                }

                public int getWinSwitch() {
                    return winSwitch;
                }
            }
        }

        public static class UserOnceDetailDTO {
            private int winSwitch;
            /**
             * Kept as the server's string; nothing here turns it into a date.
             */
            private String updateDate;
            private String gameTitle;
            private String gameText;
            private String gameText2;
            /**
             * Pairs of a name and a URL. The list is null when the answer sends no keywords.
             */
            private List<Keyword> keyword;

            public int getWinSwitch() {
                return winSwitch;
            }

            public String getUpdateDate() {
                return updateDate;
            }

            public String getGameTitle() {
                return gameTitle;
            }

            public String getGameText() {
                return gameText;
            }

            public String getGameText2() {
                return gameText2;
            }

            public List<Keyword> getKeyword() {
                return keyword;
            }

            public static class Keyword {
                private String name;
                private String url;

                public String getName() {
                    return name;
                }

                public String getUrl() {
                    return url;
                }
            }
        }

        public static class LogoutDetail {
            /**
             * Switch for the deletion feature; a key missing from the answer leaves 0.
             */
            private int winSwitch;
            private String content;
            private String successTips;

            public int getWinSwitch() {
                return winSwitch;
            }

            /**
             * The notice shown before an account is deleted.
             */
            public String getContent() {
                return content;
            }

            /**
             * The text of the dialog after the account is deleted.
             */
            public String getSuccessTips() {
                return successTips;
            }
        }
    }
}
