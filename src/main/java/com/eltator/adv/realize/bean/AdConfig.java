/*
 * Models a nested response. An AdConfig carries one Data, which holds a list of Ad entries and two
 * lists of Site entries, and each Site may carry one Attr with media and card details. The classes
 * hold only public fields with matching getter and setter pairs and no logic, so nothing checks or
 * links the entries, and any lookup between ads and sites is left to the caller. Every nested
 * class implements Serializable, so the nested objects can be written with Java serialization
 * along with the AdConfig.
 */
package com.eltator.adv.realize.bean;

import com.eltator.gamesdk.net.model.BaseDataV2;

import java.io.Serializable;
import java.util.List;

/**
 * Adds only the data payload to what BaseDataV2 carries. The field is public and also reachable
 * through getData and setData, so both paths read and write the same reference.
 */
public class AdConfig extends BaseDataV2 implements Serializable {
    /**
     * Null until set, because no default instance is created, so callers reading data.ad_list or
     * the other lists must check it first.
     */
    public Data data;


    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }



    /**
     * Groups the three lists. Each starts null and no method creates or copies them, so a getter
     * returns the very list that was set, and changes made through it are seen by every holder of
     * this Data.
     */
    public static class Data implements Serializable{
        public List<Ad> ad_list;
        /**
         * Uses the same Site type as site_list, so a floor entry and a regular entry carry
         * identical fields and can only be told apart by which list holds them.
         */
        public List<Site> floor_site_list;
        public List<Site> site_list;

        public List<Ad> getAd_list() {
            return ad_list;
        }

        public void setAd_list(List<Ad> ad_list) {
            this.ad_list = ad_list;
        }

        public List<Site> getFloor_site_list() {
            return floor_site_list;
        }

        public void setFloor_site_list(List<Site> floor_site_list) {
            this.floor_site_list = floor_site_list;
        }

        public List<Site> getSite_list() {
            return site_list;
        }

        public void setSite_list(List<Site> site_list) {
            this.site_list = site_list;
        }


        /**
         * One placement entry with its identifiers, type strings and optional Attr. Int fields
         * default to 0 and String fields to null when never set, so a 0 in ad_config_id or
         * had_reward cannot be told apart from a missing value.
         */
        public static class Site implements Serializable{

            public String ad_appid;
            public int ad_config_id;
            public String site_id;
            public int had_reward;
            /**
             * ad_params stays a single String, and this class does not parse any structure inside
             * it.
             */
            public String ad_params;
            public String ad_type;
            public String video_type;
            public String code_id;


            /**
             * May be null for a site without these details, so reading attr.video_url needs a null
             * check on attr first.
             */
            public Attr attr;


            public String getAd_appid() {
                return ad_appid;
            }

            public void setAd_appid(String ad_appid) {
                this.ad_appid = ad_appid;
            }

            public int getAd_config_id() {
                return ad_config_id;
            }

            public void setAd_config_id(int ad_config_id) {
                this.ad_config_id = ad_config_id;
            }

            public String getSite_id() {
                return site_id;
            }

            public void setSite_id(String site_id) {
                this.site_id = site_id;
            }

            public int getHad_reward() {
                return had_reward;
            }

            public void setHad_reward(int had_reward) {
                this.had_reward = had_reward;
            }

            public String getAd_params() {
                return ad_params;
            }

            public void setAd_params(String ad_params) {
                this.ad_params = ad_params;
            }

            public String getCode_id() {
                return code_id;
            }

            public void setCode_id(String code_id) {
                this.code_id = code_id;
            }

            public String getVideo_type() {
                return video_type;
            }

            public void setVideo_type(String video_type) {
                this.video_type = video_type;
            }

            public String getAd_type() {
                return ad_type;
            }

            public void setAd_type(String ad_type) {
                this.ad_type = ad_type;
            }

            public Attr getAttr() {
                return attr;
            }

            public void setAttr(Attr attr) {
                this.attr = attr;
            }






            /**
             * Holds media, link and card display values for one Site. It has no behaviour and no
             * checks, so values such as video_hash and md5_check_url are stored side by side and
             * never compared here.
             */
            public static class Attr implements  Serializable {

                public String check_url;
                public String video_hash;
                /**
                 * video_size and video_min_show_second are ints that default to 0, while
                 * video_width and video_height are Strings that may be null. The caller must
                 * therefore parse the dimensions before doing any arithmetic with them.
                 */
                public int video_size;
                public String md5_check_url;
                public String card_title;
                public String card_icon_url;
                public String video_url;
                public String click_url;
                public String sub_icon_url;
                public int video_min_show_second;
                public String video_width;
                public String video_height;
                public String card_describe;
                public String card_button_name;
                public String monitor_type;

                public String getCheck_url() {
                    return check_url;
                }

                public void setCheck_url(String check_url) {
                    this.check_url = check_url;
                }

                public String getVideo_hash() {
                    return video_hash;
                }

                public void setVideo_hash(String video_hash) {
                    this.video_hash = video_hash;
                }

                public int getVideo_size() {
                    return video_size;
                }

                public void setVideo_size(int video_size) {
                    this.video_size = video_size;
                }

                public String getMd5_check_url() {
                    return md5_check_url;
                }

                public void setMd5_check_url(String md5_check_url) {
                    this.md5_check_url = md5_check_url;
                }

                public String getCard_title() {
                    return card_title;
                }

                public void setCard_title(String card_title) {
                    this.card_title = card_title;
                }

                public String getCard_icon_url() {
                    return card_icon_url;
                }

                public void setCard_icon_url(String card_icon_url) {
                    this.card_icon_url = card_icon_url;
                }

                public String getVideo_url() {
                    return video_url;
                }

                public void setVideo_url(String video_url) {
                    this.video_url = video_url;
                }

                public String getClick_url() {
                    return click_url;
                }

                public void setClick_url(String click_url) {
                    this.click_url = click_url;
                }

                public String getSub_icon_url() {
                    return sub_icon_url;
                }

                public void setSub_icon_url(String sub_icon_url) {
                    this.sub_icon_url = sub_icon_url;
                }

                public int getVideo_min_show_second() {
                    return video_min_show_second;
                }

                public void setVideo_min_show_second(int video_min_show_second) {
                    this.video_min_show_second = video_min_show_second;
                }

                public String getVideo_width() {
                    return video_width;
                }

                public void setVideo_width(String video_width) {
                    this.video_width = video_width;
                }

                public String getVideo_height() {
                    return video_height;
                }

                public void setVideo_height(String video_height) {
                    this.video_height = video_height;
                }

                public String getCard_describe() {
                    return card_describe;
                }

                public void setCard_describe(String card_describe) {
                    this.card_describe = card_describe;
                }

                public String getCard_button_name() {
                    return card_button_name;
                }

                public void setCard_button_name(String card_button_name) {
                    this.card_button_name = card_button_name;
                }

                public String getMonitor_type() {
                    return monitor_type;
                }

                public void setMonitor_type(String monitor_type) {
                    this.monitor_type = monitor_type;
                }
            }


        }

        /**
         * One ad entry. ad_appid is a String while appid is an int, so they are separate values
         * and neither is converted into the other here.
         */
        public static class Ad implements Serializable {

            public String ad_app_name;
            public String ad_appid;
            public String ad_params;
            public int appid;

            public String getAd_type() {
                return ad_type;
            }

            public void setAd_type(String ad_type) {
                this.ad_type = ad_type;
            }

            /**
             * Declared after its accessors, but field order in Java has no effect on behaviour, so
             * ad_type belongs with the other fields of Ad.
             */
            public String ad_type;

            /**
             * A plain int that defaults to 0; nothing in this class sorts or ranks entries by it.
             */
            public int top;

            public String getAd_app_name() {
                return ad_app_name;
            }

            public void setAd_app_name(String ad_app_name) {
                this.ad_app_name = ad_app_name;
            }

            public String getAd_appid() {
                return ad_appid;
            }

            public void setAd_appid(String ad_appid) {
                this.ad_appid = ad_appid;
            }

            public String getAd_params() {
                return ad_params;
            }

            public void setAd_params(String ad_params) {
                this.ad_params = ad_params;
            }

            public int getAppid() {
                return appid;
            }

            public void setAppid(int appid) {
                this.appid = appid;
            }

            public int getTop() {
                return top;
            }

            public void setTop(int top) {
                this.top = top;
            }
        }
    }
}
