/*
 * Checks the host fallback of the SDK's network layer and the GET form of its two OkHttp managers
 * against StubServer. StartupApi.moveHost takes a host down and names a backup in the domain
 * answer, after which start-up requests fail on the main host and are sent again to the backup.
 * The order of the recorded requests proves this. restore runs after each test and puts the hosts
 * back, clears BaseService's backup domain and empties the recorded requests, so that a later test
 * does not start already redirected.
 */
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

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Backup domains: once the domain answer names a backup and the main host goes down, the
 * start-up requests are sent again to the backup and the start goes on. Also the HTTP managers'
 * GET.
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
        // From here on, the main API host answers 503, and the domain answer names the other host
        // as its backup.
        StartupApi.moveHost("sdkapi.gamehost.example", "https://sdkapi.example");
        GameActivity game = Host.startGame();
        assertTrue(Host.runUntil(() -> game.getFragmentManager().findFragmentByTag("TwAgreementDialog") != null, 15000));
        ((AgreementDialog) game.getFragmentManager().findFragmentByTag("TwAgreementDialog")).acceptButton.performClick();

        assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/ly/login_switch").isEmpty(), 15000));
        // The first init/config went to the main host and failed with 503, and the second went to
        // the backup and got 200; the stored init answer containing uiConfig shows that start-up
        // finished from the backup.
        List<StubRequest> init = StubServer.requests("/v2022/init/config");
        assertEquals("sdkapi.gamehost.example", init.get(0).host());
        assertEquals(503, init.get(0).status());
        assertEquals("sdkapi.example", init.get(1).host());
        assertEquals(200, init.get(1).status());
        assertTrue(((String) SPUtils.get(game, "INITLOGINDATA", "")).contains("uiConfig"));
    }

    /** A GET through either HTTP manager, waited for or not, carries its form data in the query. */
    @Test
    public void aGetCarriesItsDataInTheQuery() throws Exception {
        // start is called in case an earlier test stopped the server, and the requests are cleared
        // so that only the four GETs are counted.
        StubServer.start();
        StubServer.requests().clear();
        String url = "https://sdkapi.gamehost.example/index.php";
        // The async calls need a callback; onResponse closes the body so the connection is
        // released.
        Callback none = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        };
        // Each call carries a different way value, so the set built below shows that all four went
        // out: sync and async, through both OkHttpManger and OkHttpEncryptManger.
        OkHttpManger.getInstance().syncExecute(url, OkHttpManger.GetMethod, "do=getuuid&way=1");
        OkHttpManger.getInstance().postAsynBackString(url, OkHttpManger.GetMethod, "do=getuuid&way=2", none);
        OkHttpEncryptManger.getInstance().syncExecute(url, OkHttpEncryptManger.GetMethod, "do=getuuid&way=3");
        OkHttpEncryptManger.getInstance().postAsynBackString(url, OkHttpEncryptManger.GetMethod, "do=getuuid&way=4", none);

        // The async calls finish later, so the test waits until four do:getuuid requests have been
        // recorded.
        assertTrue(Host.runUntil(() -> StubServer.requests("do:getuuid").size() == 4, 15000));
        Set<String> ways = new HashSet<String>();
        for (StubRequest r : StubServer.requests("do:getuuid")) {
            // Each request must be a GET, with its form data read back as the query parameter way.
            assertEquals("GET", r.method());
            ways.add(r.param("way"));
        }
        assertEquals(new HashSet<String>(Arrays.asList("1", "2", "3", "4")), ways);
    }
}
