package com.eltator.stub.server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in ad server: the ad configuration (one self-hosted reward-video site), the placeholder
 * video, card icon, landing page and app, the click tracker, and the ad event and feedback logs.
 */
public final class AdApi {

    static final String SDK_HOST = "https://sdkapi.gamehost.example";
    static final String LOG_HOST = "http://sdklogapi.example";

    /** The placeholder video: 4 frames at 2 fps (2 s), 64x64. */
    static final byte[] VIDEO = PlaceholderMedia.mp4(4, 2);
    static final String VIDEO_HASH = md5(VIDEO);

    /** When true the site is a download ad (monitor_type "1", check_url is the app). A test's own call sets it. */
    static volatile boolean downloadAd;
    /** When true the server has no ad for the game (error_code 1, no data). A test's own call sets it. */
    static volatile boolean noAds;

    private static final Set<String> feedbackSent = Collections.synchronizedSet(new HashSet<String>());

    private AdApi() {
    }

    /** A test's own call: the next ad configurations offer a download ad (or the landing page again). */
    public static void useDownloadAd(boolean value) {
        downloadAd = value;
    }

    /** A test's own call: the server has no ad for the game (or has again). */
    public static void withoutAds(boolean value) {
        noAds = value;
    }

    /** Back to the landing-page ad, with ads, and no feedback received. */
    public static void reset() {
        downloadAd = false;
        noAds = false;
        feedbackSent.clear();
    }

    static void register() {
        StubServer.route("/v2022/ad/config", new Route() {
            @Override
            public Object handle(StubRequest r) {
                Map<String, Object> refused = StubServer.checkGame(r);
                if (refused != null) {
                    return refused;
                }
                if (noAds) {
                    return StubServer.v2Error(1, "暂无广告");
                }
                return StubServer.v2(config(r));
            }
        });
        StubServer.route("/v2022/ad/video/" + VIDEO_HASH + ".mp4", new Route() {
            @Override
            public Object handle(StubRequest r) {
                return VIDEO;
            }
        });
        StubServer.route("/v2022/ad/icon.png", new Route() {
            @Override
            public Object handle(StubRequest r) {
                return PlaceholderMedia.png(48, 48, 0x3389EC);
            }
        });
        StubServer.route("/v2022/ad/mark.png", new Route() {
            @Override
            public Object handle(StubRequest r) {
                return PlaceholderMedia.png(16, 16, 0xF5A623);
            }
        });
        StubServer.route("/v2022/ad/app.apk", new Route() {
            @Override
            public Object handle(StubRequest r) throws Exception {
                return PlaceholderMedia.apk("site_1");
            }
        });
        StubServer.route("/v2022/ad/landing", new Route() {
            @Override
            public Object handle(StubRequest r) {
                return "<html><body><h1>示例游戏</h1><p>stand-in landing page of ad site_1</p></body></html>";
            }
        });
        StubServer.route("/v2022/ad_click", new Route() {
            @Override
            public Object handle(StubRequest r) {
                StubServer.log("ad click site=" + r.param("site") + " ts=" + r.param("ts") + " conv=" + r.param("conv") + " ua=" + r.param("ua"));
                return StubServer.v2(new LinkedHashMap<String, Object>());
            }
        });
        StubServer.route("/v2022/ad_buried_log", new Route() {
            @Override
            public Object handle(StubRequest r) {
                StubServer.log("ad log code=" + r.param("code") + " result=" + r.param("result") + " site=" + r.param("video_site_id")
                        + " ad_life_id=" + r.param("ad_life_id") + " error=" + r.param("error_content"));
                return StubServer.v2(new LinkedHashMap<String, Object>());
            }
        });
        StubServer.route("/v2022/own_ad_feedback_log", new Route() {
            @Override
            public Object handle(StubRequest r) {
                String lifeId = r.param("ad_life_id");
                StubServer.log("ad feedback site=" + r.param("video_site_id") + " ad_life_id=" + lifeId
                        + " type=" + r.param("feedback_type") + " content=" + r.param("content"));
                if (lifeId != null && !lifeId.isEmpty() && !feedbackSent.add(lifeId)) {
                    return StubServer.v2Error(1, "该广告已反馈过");
                }
                Map<String, Object> answer = StubServer.v2(new LinkedHashMap<String, Object>());
                answer.put("error_message", "反馈成功，感谢你的反馈");
                return answer;
            }
        });
    }

    private static Map<String, Object> config(StubRequest r) {
        String appid = "own_" + r.param("game_id");

        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("ad_app_name", "自建广告");
        ad.put("ad_appid", appid);
        ad.put("ad_params", "");
        ad.put("appid", 1);
        ad.put("ad_type", "own");
        ad.put("top", 1);

        Map<String, Object> attr = new LinkedHashMap<>();
        attr.put("check_url", downloadAd ? SDK_HOST + "/v2022/ad/app.apk" : SDK_HOST + "/v2022/ad/landing");
        attr.put("video_hash", VIDEO_HASH);
        attr.put("video_size", VIDEO.length);
        attr.put("md5_check_url", "");
        attr.put("card_title", "示例游戏");
        attr.put("card_icon_url", SDK_HOST + "/v2022/ad/icon.png");
        attr.put("video_url", SDK_HOST + "/v2022/ad/video/" + VIDEO_HASH + ".mp4");
        attr.put("click_url", LOG_HOST + "/v2022/ad_click?site=site_1&ts=__TS__&ua=__UA__&conv=__CONV__");
        attr.put("sub_icon_url", SDK_HOST + "/v2022/ad/mark.png");
        attr.put("video_min_show_second", 5);
        attr.put("video_width", "64");
        attr.put("video_height", "64");
        attr.put("card_describe", downloadAd ? "下载示例游戏，领取新手礼包" : "打开示例游戏官网");
        attr.put("card_button_name", downloadAd ? "立即下载" : "立即查看");
        attr.put("monitor_type", downloadAd ? "1" : "2");

        Map<String, Object> site = new LinkedHashMap<>();
        site.put("ad_appid", appid);
        site.put("ad_config_id", 1);
        site.put("site_id", "site_1");
        site.put("had_reward", 0);
        site.put("ad_params", "");
        site.put("ad_type", "own");
        site.put("video_type", "reward");
        site.put("code_id", "");
        site.put("attr", attr);

        List<Object> ads = new ArrayList<>();
        ads.add(ad);
        List<Object> sites = new ArrayList<>();
        sites.add(site);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ad_list", ads);
        data.put("site_list", new ArrayList<>());
        data.put("floor_site_list", sites);
        return data;
    }

    private static String md5(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, md.digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
