/*
 * Covers the rest of the SDK's services from the example game: real-name checks, anti-addiction,
 * version update and download, the announcement, the role report, agreement dialogs, the deep-link
 * return button, virtual-space and emulator reports, the install-provider check and
 * isSupportMethod. Most tests begin with startAndAgree, which accepts the agreement and waits for
 * login_switch, and then act through TWUser from SDKPlugin or through ControlCenter. They check
 * dialogs by fragment tag, along with StubServer's recorded requests and the StubStore accounts.
 * Recorded requests, the published version and the floating windows are shared, so they are reset
 * around each test.
 */
package com.eltator.misc;

import android.app.Activity;
import android.app.Fragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.game.sdk.TWUser;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.proguard.VersionUpdateDialog;
import com.eltator.gamesdk.service.TwDownLoadService;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.stub.server.StartupApi;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.AgreementDialog;
import com.eltator.ui.AntiOauthDialog;
import com.eltator.ui.AuthenticationDialog;
import com.eltator.ui.ControlCenter;
import com.eltator.ui.DownloadDialog;
import com.eltator.ui.TemporaryAgreementDialog;

import com.eltator.ui.FloatingBallWindow;
import com.eltator.core.DeepLinkFloatWindow;
import com.eltator.core.FileProviderChecker;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's other services, each from the example game's start (Host.startGame) or from its call on the
 * SDK's TWUser, against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    @Before
    public void clearRequests() {
        // StubServer keeps its recorded requests across tests, so each test starts with an empty
        // list.
        StubServer.requests().clear();
    }

    @After
    public void resetVersionAndWindows() {
        // Puts version 508, 5.0.8, back after a test that published 5.0.9, so the next test's
        // start does not see a newer version.
        StartupApi.publishVersion(508, "5.0.8");
        // windows left on screen would still be drawn while the next test sets up its application
        FloatingBallWindow.getInstance().destroy();
        DeepLinkFloatWindow.getInstance().dismissFloat();
    }

    private static Fragment fragment(Activity game, String tag) {
        return game.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Ids are resolved by name through the application's resources and package, then searched in
     * the fragment's view.
     */
    private static View view(Fragment dialog, String id) {
        return dialog.getView().findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** The game starts the SDK; the player accepts the agreement and the start-up runs to its end. */
    private static GameActivity startAndAgree() {
        return agree(Host.startGame());
    }

    /**
     * Kept apart from startAndAgree so that a game built another way, such as from a deep-link
     * intent, goes through the same agreement steps.
     */
    private static GameActivity agree(GameActivity game) {
        assertTrue(Host.runUntil(() -> fragment(game, "TwAgreementDialog") != null, 15000));
        ((AgreementDialog) fragment(game, "TwAgreementDialog")).acceptButton.performClick();
        assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/ly/login_switch").isEmpty(), 15000));
        return game;
    }

    /** An account of the stand-in server, logged in by the SDK's account login. */
    private static void login(GameActivity game, String uname, String idCard) {
        // Every account uses the same password; a non-null idCard also gives the account a real
        // name, so login starts already verified, while null leaves it unverified.
        StubStore.Account account = StubStore.addAccount(uname, "secret1");
        if (idCard != null) {
            account.realName = "张三";
            account.idCard = idCard;
        }
        // Logs in through ControlCenter and waits until the session object holds this user name.
        ControlCenter.getInstance().login(game, uname, "secret1", true, "1");
        assertTrue(Host.runUntil(() -> uname.equals(TwBaseInfo.gSessionObj.getUname()), 15000));
    }

    private static TWUser user() {
        return SDKPlugin.getInstance().getUser();
    }

    @Test
    public void anUnverifiedLoginOpensRealNameAndItsAnswerReachesTheGame() {
        GameActivity game = startAndAgree();
        login(game, "realname1", null);
        assertTrue(Host.runUntil(() -> fragment(game, "authenticationDialog") instanceof AuthenticationDialog, 15000));
        AuthenticationDialog dialog = (AuthenticationDialog) fragment(game, "authenticationDialog");

        // Submitting the empty form is refused on the device with a toast equal to the name
        // field's hint.
        dialog.submitButton.performClick();
        assertEquals(dialog.realNameInput.getHint().toString(), ShadowToast.getTextOfLatestToast());

        // gameCss is filled asynchronously, and the test waits for it before clicking customer
        // service.
        assertTrue(Host.runUntil(() -> dialog.gameCss != null, 15000));
        dialog.customerServiceView.performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        // The customer-service page opens as an activity whose url extra carries the game id.
        assertEquals("https://www.gamesdk.example/kefu/?game_id=" + StubServer.gameId(), page.getStringExtra("url"));

        dialog.realNameInput.setText("张三");
        dialog.idCardInput.setText("110101199001011234");
        dialog.submitButton.performClick();

        // The ID number holds birth year 1990 after its first six digits, so the expected age is
        // the current year minus 1990.
        int age = java.time.Year.now().getValue() - 1990;
        assertTrue(Host.runUntil(() -> GameActivity.results.contains("onRealNameSuccess 1 " + age), 15000));
        // A successful check sets Fcm to 1 in the session, saves the ID on the server's account
        // and removes the dialog.
        assertEquals("1", TwBaseInfo.gSessionObj.getFcm());
        assertEquals("110101199001011234", StubStore.account("realname1").idCard);
        assertNull(fragment(game, "authenticationDialog"));
    }

    @Test
    public void theGamesRealNameCallRefusesAnIdNumberTheServerRejects() {
        GameActivity game = startAndAgree();
        // This account is already verified; the game's own realNameRegister call opens the dialog
        // under a different tag, twAuthenticationDialog.
        login(game, "realname2", "110101199001011234");

        user().realNameRegister();

        assertTrue(Host.runUntil(() -> fragment(game, "twAuthenticationDialog") instanceof AuthenticationDialog, 15000));
        AuthenticationDialog dialog = (AuthenticationDialog) fragment(game, "twAuthenticationDialog");
        dialog.realNameInput.setText("李四");
        dialog.idCardInput.setText("12345");
        dialog.submitButton.performClick();
        // The malformed ID draws the server's error toast, and the account keeps its old ID, the
        // game gets no success and the dialog stays open.
        assertTrue(Host.runUntil(() -> "身份证号码格式不正确".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertFalse(GameActivity.results.toString().contains("onRealNameSuccess"));
        assertEquals("110101199001011234", StubStore.account("realname2").idCard);
        assertNotNull(fragment(game, "twAuthenticationDialog"));
    }

    @Test
    public void theAntiAddictionQueryShowsTheServersPromptAndSwitchAccountLogsOut() {
        GameActivity game = startAndAgree();
        // A birth year twelve years before the current year makes the account a minor, so the
        // query gets the server's prompt for minors.
        login(game, "minor1", "110101" + (java.time.Year.now().getValue() - 12) + "01011234");

        user().queryAntiAddiction();

        assertTrue(Host.runUntil(() -> fragment(game, "antiOauthNoticeDialog") instanceof AntiOauthDialog, 15000));
        AntiOauthDialog prompt = (AntiOauthDialog) fragment(game, "antiOauthNoticeDialog");
        assertEquals("您是未成年人，当前不在可游戏时间内。", prompt.contentText.getText().toString());
        // The verify button is hidden for this account, which already has a real name; the logout
        // button reports onLogout to the game.
        assertEquals(View.GONE, prompt.authenticateButton.getVisibility());
        prompt.logoutButton.performClick();
        assertTrue(GameActivity.results.contains("onLogout"));
    }

    @Test
    public void aNewerVersionShowsTheUpdatePromptAndItsDownloadRunsWithProgress() {
        // Publishing version 509 as the newer release makes start-up show the update prompt.
        StartupApi.publishVersion(509, "5.0.9");
        GameActivity game = startAndAgree();
        assertTrue(Host.runUntil(() -> fragment(game, "versionUpdateDialog") instanceof VersionUpdateDialog, 15000));
        Fragment prompt = fragment(game, "versionUpdateDialog");
        assertEquals("新版本 5.0.9 已发布。", ((TextView) view(prompt, "eltator_tv_version_upgrade")).getText().toString());

        view(prompt, "eltator_tv_confirm").performClick();

        assertTrue(Host.runUntil(() -> fragment(game, "downLoadDialog") instanceof DownloadDialog, 15000));
        // Confirming starts TwDownLoadService, with the APK URL as downloadTaskId ending in the
        // version name.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TwDownLoadService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("downloadTaskId").endsWith("-5.0.9.apk"));

        // The service downloads through the system's DownloadManager; it reports the file done.
        Robolectric.buildService(TwDownLoadService.class, service).create().startCommand(0, 1);
        // The service has queued its request with DownloadManager; the shadow marks it fully
        // written and successful, and two seconds of looper time let the service see this and
        // update the dialog.
        DownloadManager.Request request = downloads(game).getRequest(downloadId(game));
        assertEquals(service.getStringExtra("downloadTaskId"), shadowOf(request).getUri().toString());
        shadowOf(request).setTotalSize(2048);
        shadowOf(request).setBytesSoFar(2048);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        DownloadDialog progress = (DownloadDialog) fragment(game, "downLoadDialog");
        // The dialog shows 100% and its install button.
        assertEquals("100%", progress.percentView.getText().toString());
        assertEquals(View.VISIBLE, progress.confirmButton.getVisibility());
        progress.confirmButton.performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Install opens the downloaded file through the SDK's FileProvider content URI under
        // TwDownload, named from the game id and the version.
        assertEquals("content://com.eltator.game.sdk.eltator.FileProvider/TwDownload/game-" + StubServer.gameId() + "-5.0.9.apk",
                install.getDataString());
    }

    private static ShadowDownloadManager downloads(Context context) {
        // Returns the shadow of the system DownloadManager, which lets the tests read queued
        // requests and set their progress.
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The id of the download service's task at the download manager. */
    private static long downloadId(Context context) {
        // Probes ids 0 to 99 for the first queued request; -1 means no request was found in that
        // range.
        for (long id = 0; id < 100; id++) {
            if (downloads(context).getRequest(id) != null) {
                return id;
            }
        }
        return -1;
    }

    @Test
    public void aDownloadWhoseBytesAreAllWrittenBeforeItsCompletionInstallsOnce() {
        Context app = Host.startGame().getApplication();
        // Starts the service directly with task type 2 and an APK URL, without the update dialog
        // in front.
        Intent start = new Intent(app, TwDownLoadService.class).putExtra("downloadTaskType", "2")
                .putExtra("downloadTaskId", "https://sdkapi.gamehost.example/v2022/ad/app.apk");
        ServiceController<TwDownLoadService> service = Robolectric.buildService(TwDownLoadService.class, start).create().startCommand(0, 1);
        long id = downloadId(app);
        DownloadManager.Request request = downloads(app).getRequest(id);
        // The bytes reach the total while the status is not yet successful, so completion arrives
        // separately, later.
        shadowOf(request).setTotalSize(2048);
        shadowOf(request).setBytesSoFar(2048);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        if (shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy(); // as the system ends a service that stopped itself
        }

        // Only then is the download marked successful and the system's completion broadcast sent
        // for this id.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first getNextStartedActivity returns the install activity and the second returns
        // null, so completion led to exactly one install.
        assertEquals("content://com.eltator.game.sdk.eltator.FileProvider/TwDownload/app.apk",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theStartShowsTheServersAnnouncement() {
        GameActivity game = startAndAgree();
        // The announcement fragment is tagged with its page URL, game id included.
        String url = "https://www.gamesdk.example/notice/page.html?type=dialog&game_id=" + StubServer.gameId();
        assertTrue(Host.runUntil(() -> fragment(game, url) != null, 15000));
    }

    @Test
    public void aSubmittedRoleGoesToTheServerAndIsKeptForTheUserCentre() {
        startAndAgree();
        TWUserExtraData role = new TWUserExtraData();
        // Data type 3 is sent as the type parameter, and the role is also kept in the SDK's
        // extra-data string.
        role.setDataType(3);
        role.setRoleID("r-77");
        role.setRoleName("剑客");
        role.setServerID("s1");
        role.setServerName("一区");

        user().submitExtraData(role);

        assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/report/role").isEmpty(), 15000));
        assertEquals("r-77", StubServer.requests("/v2022/report/role").get(0).param("role_id"));
        assertEquals("3", StubServer.requests("/v2022/report/role").get(0).param("type"));
        assertTrue(TwConnectSDK.getInstance().getUserExtraDataString().contains("剑客"));
    }

    @Test
    public void theGameReopensTheAgreementWhichThenOnlyAcknowledges() {
        GameActivity game = startAndAgree();

        // Reopened by the game after acceptance, the agreement has no refuse button and a single
        // acknowledge button.
        user().showAgreementDialog();

        assertTrue(Host.runUntil(() -> fragment(game, "TemporaryAgreementDialog") != null, 5000));
        TemporaryAgreementDialog dialog = (TemporaryAgreementDialog) fragment(game, "TemporaryAgreementDialog");
        assertEquals(View.GONE, dialog.liftView.getVisibility());
        assertEquals("我知道了", dialog.rightView.getText().toString());
        assertTrue(dialog.contentView.getText().toString().contains("已更新"));
        dialog.rightView.performClick();
        // Acknowledging removes the dialog.
        assertTrue(Host.runUntil(() -> fragment(game, "TemporaryAgreementDialog") == null, 5000));
    }

    /** An agreement text that lacks one of the keywords shows in both agreement dialogs, the other keyword linked. */
    @Test
    public void anAgreementTextWithoutOneOfTheKeywordsStillShows() {
        GameActivity game = startAndAgree();
        // The text names only the first of the two keywords, so each dialog must show the text
        // unchanged with exactly one ClickableSpan.
        String text = "请阅读《用户服务协议》后开始游戏。";
        // The bean is parsed from JSON, with gameText and gameText2 for the two dialogs and both
        // keywords listed.
        InitBeforeBean bean = JsonUtils.fromJson("{\"data\":{\"userOnceDetail\":{\"updateDate\":\"2026-01-01\",\"gameText\":\"" + text
                + "\",\"gameText2\":\"" + text + "\",\"keyword\":[{\"name\":\"《用户服务协议》\",\"url\":\"u\"},{\"name\":\"《隐私政策》\",\"url\":\"p\"}]}}}", InitBeforeBean.class);

        AgreementDialog first = new AgreementDialog();
        first.setInitBean(bean);
        // Shown under its own tag so it does not collide with the agreement dialog that start-up
        // added.
        first.show(game.getFragmentManager(), "agreementWithoutAKeyword");
        TemporaryAgreementDialog again = new TemporaryAgreementDialog();
        again.setData(bean.getData());
        again.show(game, "TemporaryAgreementDialog");

        // contentView is set once each dialog's view exists, so the test waits for both.
        assertTrue(Host.runUntil(() -> first.contentView != null && again.contentView != null, 5000));
        for (TextView content : new TextView[]{first.contentView, again.contentView}) {
            assertEquals(text, content.getText().toString());
            assertEquals(1, ((Spanned) content.getText()).getSpans(0, text.length(), ClickableSpan.class).length);
        }
    }

    @Test
    public void aDeepLinkShowsTheReturnButtonAfterASecondForThirtyMinutes() {
        // The server is started explicitly because this test builds the activity itself.
        StubServer.start();
        // A launch URI with the eltatorgame scheme and the back host makes the game start from a
        // deep link.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .setData(Uri.parse("eltatorgame://back?os=1&type=1"));
        GameActivity game = agree(Robolectric.buildActivity(GameActivity.class, launch).setup().get());

        // The return button appears as a PopupWindow one second after the start.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow button = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(button);
        assertTrue(button.isShowing());
        View back = button.getContentView().findViewById(game.getResources().getIdentifier("eltator_deeplink_IB", "id", game.getPackageName()));

        // Installing the target app's package lets the click open its article link; the click also
        // sends do:zhtUpdate with the game id.
        PackageInfo news = new PackageInfo();
        news.packageName = "com.tencent.news";
        shadowOf(game.getPackageManager()).installPackage(news);
        back.performClick();
        assertEquals("qqnews://article_9528?act=restore&from=eltator", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(Host.runUntil(() -> !StubServer.requests("do:zhtUpdate").isEmpty(), 15000));
        assertEquals(StubServer.gameId(), StubServer.requests("do:zhtUpdate").get(0).param("app_id"));

        // The button is gone once thirty minutes have passed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertFalse(button.isShowing());
    }

    @Test
    public void attachingTheReturnButtonAgainAfterHidingItClosesTheEarlierOne() {
        GameActivity game = Host.startGame();
        // attach shows the button and hideFloat hides it; a second attach must close the earlier
        // window rather than leave two.
        DeepLinkFloatWindow.getInstance().attach(game);
        PopupWindow earlier = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(earlier.isShowing());

        DeepLinkFloatWindow.getInstance().hideFloat();
        DeepLinkFloatWindow.getInstance().attach(game);

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertFalse(earlier.isShowing());
    }

    @Test
    public void theStartReportsTheVirtualSpaceCheck() {
        // Every start reports the virtual-space check with props beginning with [, and on a normal
        // device no simulator report is sent.
        startAndAgree();
        assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/report/box_symbol").isEmpty(), 15000));
        assertTrue(StubServer.requests("/v2022/report/box_symbol").get(0).param("props", "").startsWith("["));
        assertTrue(StubServer.requests("/v2022/report/simulator").isEmpty());
    }

    @Test
    public void theStartOnAnEmulatorReportsItOnce() {
        // These build values, the generic fingerprint and the ranchu hardware name, make the
        // device count as an emulator, and the report carries the hardware name.
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15/AE3A.240806.005:userdebug/dev-keys");
        ShadowBuild.setHardware("ranchu");
        startAndAgree();
        assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/report/simulator").isEmpty(), 15000));
        assertTrue(StubServer.requests("/v2022/report/simulator").get(0).param("des", "").contains("ranchu"));
        // The SIMULATOR mark is saved through SPUtils; the second start is then checked for a
        // box_symbol report and no simulator report.
        assertTrue(Host.runUntil(() -> "SIMULATOR".equals(SPUtils.get(RuntimeEnvironment.getApplication(), "SIMULATOR", "")), 15000));

        Host.startGame();
        assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/report/box_symbol").isEmpty(), 15000));
        assertTrue(StubServer.requests("/v2022/report/simulator").isEmpty());
    }

    @Test
    public void theStartChecksTheInstallProviderAndFindsItInOrder() {
        // The provider check logs under the tag eltator, and it must log its end without any error
        // line.
        Host.startGame();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("eltator")) {
            lines.add(item.msg);
        }
        assertTrue(lines.contains("Provider 检测结束"));
        for (String line : lines) {
            assertFalse(line, line.startsWith("资源文件监测到错误") || line.startsWith("Provider注册信息有误"));
        }
    }

    @Test
    public void aPathsFileOfAnotherLengthIsReported() {
        Context app = RuntimeEnvironment.getApplication();
        Resources real = app.getResources();
        // a paths file without its entries: one start tag where seven items are expected
        Resources changed = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                // Every getXml call returns the framework's apns resource, whatever id the checker
                // asks for.
                return real.getXml(real.getIdentifier("apns", "xml", "android"));
            }
        };

        // The checker sees these resources through a ContextWrapper, so the application's real
        // resources stay unchanged for other tests.
        FileProviderChecker.checkPathsXml(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return changed;
            }
        });

        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("eltator")) {
            lines.add(item.msg);
        }
        // The checker logs the changed-file error that names eltator_paths.xml.
        assertTrue(lines.contains("资源文件监测到错误:xml文件被更改1(xml/eltator_paths.xml文件被更改)"));
    }

    @Test
    public void onlyTheCallsThatTheSdkServesAreSupported() {
        startAndAgree();
        // isSupportMethod answers false for calls the SDK does not serve and true for real-name
        // and anti-addiction.
        assertFalse(user().isSupportMethod("loginCustom"));
        assertFalse(user().isSupportMethod("startGameCenter"));
        assertFalse(user().isSupportMethod("postGiftCode"));
        assertTrue(user().isSupportMethod("realNameRegister"));
        assertTrue(user().isSupportMethod("queryAntiAddiction"));
    }
}
