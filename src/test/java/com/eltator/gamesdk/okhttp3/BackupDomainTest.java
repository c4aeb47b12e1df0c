package com.eltator.gamesdk.okhttp3;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.stub.server.StartupApi;
import com.eltator.stub.server.StubRequest;
import com.eltator.stub.server.StubServer;
import com.eltator.ui.AgreementDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Backup domains (J15): once the domain answer names a backup and the main host goes down, the
 * start-up requests are sent again to the backup and the start goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupDomainTest {

    @After
    public void restore() {
        StartupApi.restoreHosts();
        BaseService.setBackupDomainUrlBean(null, null);
        StubServer.requests().clear();
    }

    @Test
    public void aHostThatIsDownIsReplacedByItsBackup() {
        StubServer.requests().clear();
        StartupApi.moveHost("sdkapi.gamehost.example", "https://sdkapi.example");
        GameActivity game = Host.startGame();
        assertTrue(Host.runUntil(() -> game.getFragmentManager().findFragmentByTag("TwAgreementDialog") != null, 15000));
        ((AgreementDialog) game.getFragmentManager().findFragmentByTag("TwAgreementDialog")).acceptButton.performClick();

        assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/ly/login_switch").isEmpty(), 15000));
        List<StubRequest> init = StubServer.requests("/v2022/init/config");
        assertEquals("sdkapi.gamehost.example", init.get(0).host());
        assertEquals(503, init.get(0).status());
        assertEquals("sdkapi.example", init.get(1).host());
        assertEquals(200, init.get(1).status());
        assertTrue(((String) SPUtils.get(game, "INITLOGINDATA", "")).contains("uiConfig"));
    }
}
