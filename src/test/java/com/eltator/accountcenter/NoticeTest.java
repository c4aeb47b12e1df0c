/*
 * Tests the notice centre opened from the account centre. The latest notice loads in a WebView,
 * and its notice page travels as the url parameter of the loaded address. The history list opens
 * each notice as an activity. After all notices are read, the test expects do:notice_read reports
 * and the centre's red dot gone. The other tests drive a NoticeFragment directly with a parsed
 * NoticeBean, and re-create the activity to check the tabs still switch their pages.
 */
package com.eltator.accountcenter;

import android.app.Fragment;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.proguard.NoticeDialog;
import com.eltator.gamesdk.proguard.UserCenterDialog;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notice centre: the latest notice's page, the history list; reading the notices
 * reports them read and the centre's red dot goes.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void readingTheNoticesReportsThemReadAndClearsTheRedDot() {
        CentreSteps.account("notice01", "pass123456");
        GameActivity game = CentreSteps.loggedInGame("notice01", "pass123456");
        UserCenterDialog centre = CentreSteps.openCentre(game);
        // The dot must be showing at first, so that its hiding later shows the notices were read.
        View dot = CentreSteps.view(centre, "eltator_iv_red_dot");
        assertEquals(View.VISIBLE, dot.getVisibility());

        CentreSteps.view(centre, "eltator_tv_announcement").performClick();
        NoticeDialog notices = CentreSteps.shown(game, "twNoticeDialog");
        Fragment latest = notices.getChildFragmentManager().findFragmentByTag("newMessageFragment");
        String page = "https://sdkapi.gamehost.example/v2022/notice/page?id=n201";
        // The WebView loads a wrapper address; the notice page is its decoded url parameter, which
        // the test waits for.
        assertTrue(Host.runUntil(() -> page.equals(Uri.parse(shadowOf((WebView) CentreSteps.view(latest, "eltator_wv_notice")).getLastLoadedUrl()).getQueryParameter("url")), CentreSteps.WAIT));

        ((RadioButton) CentreSteps.view(notices, "eltator_rb_select_history")).setChecked(true);
        Fragment history = notices.getChildFragmentManager().findFragmentByTag("noticeListFragment");
        ListView list = CentreSteps.view(history, "listView");
        // The server lists two notices in the history.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            // The expected page is built from the index: position 0 gives n201, position 1 gives
            // n202.
            assertEquals(page.replace("n201", "n20" + (i + 1)), shadowOf(game).getNextStartedActivity().getStringExtra("url"));
        }

        // Two read reports, one for each notice opened, must arrive before the dot goes.
        assertTrue(Host.runUntil(() -> StubServer.requests("do:notice_read").size() == 2 && dot.getVisibility() == View.GONE, CentreSteps.WAIT));
    }

    /** A notice page with its own query reaches the site's login whole, as its url parameter. */
    @Test
    public void aNoticePageWithItsOwnQueryReachesTheSiteLoginWhole() {
        CentreSteps.account("notice02", "pass123456");
        GameActivity game = CentreSteps.loggedInGame("notice02", "pass123456");
        // A NoticeFragment of its own, added to the content view, with no notice centre around it.
        com.eltator.ui.NoticeFragment notice = new com.eltator.ui.NoticeFragment();
        game.getFragmentManager().beginTransaction().add(android.R.id.content, notice).commitNow();
        String page = "https://sdkapi.gamehost.example/v2022/notice/page?id=n201&lang=zh";

        // The event is handed straight to the fragment; its one notice url carries its own query
        // with an ampersand.
        notice.onEventMainThread(JsonUtils.fromJson("{\"data\":[{\"URL\":\"" + page + "\"}]}", NoticeBean.class));
        Uri loaded = Uri.parse(shadowOf(notice.webView).getLastLoadedUrl());
        // getQueryParameter decodes the value, so equality means the whole page, lang included,
        // stayed in one url parameter.
        assertEquals(page, loaded.getQueryParameter("url"));
        // The session id is passed alongside the page as phpsessid.
        assertEquals(TwBaseInfo.gSessionObj.getSessionid(), loaded.getQueryParameter("phpsessid"));
    }

    /** Re-created with the game's activity (a rotation), the notice centre comes back and its tabs switch its pages. */
    @Test
    public void theNoticeCentreComesBackWithItsPagesWhenTheGameIsRecreated() {
        CentreSteps.account("notice03", "pass123456");
        GameActivity game = CentreSteps.loggedInGame("notice03", "pass123456");
        CentreSteps.view(CentreSteps.openCentre(game), "eltator_tv_announcement").performClick();
        CentreSteps.shown(game, "twNoticeDialog");

        // The notice dialog is searched for in the new activity's manager, since the old activity
        // is gone.
        NoticeDialog notices = CentreSteps.shown(CentreSteps.recreate(game).getFragmentManager(), "twNoticeDialog");
        ((RadioButton) CentreSteps.view(notices, "eltator_rb_select_history")).setChecked(true);
        Fragment history = notices.getChildFragmentManager().findFragmentByTag("noticeListFragment");
        // The history tab's page becomes visible only after the tab change is handled, so the test
        // waits for it.
        assertTrue(Host.runUntil(() -> !history.isHidden(), CentreSteps.WAIT));
        // Choosing history must hide the latest-notice page, not just show the list on top of it.
        assertTrue(notices.getChildFragmentManager().findFragmentByTag("newMessageFragment").isHidden());
    }
}
