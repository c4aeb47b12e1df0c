/*
 * Shared setup for the pay tests. loggedInGame prepares the stub account, starts the game, clears
 * recorded requests, accepts the agreement and logs in through AccessRepository. params builds pay
 * params from an order id and a price. payAndOpenCashier starts a payment and waits until the
 * cashier has a view. fragment and view look things up by tag and by resource name. loggedInGame
 * must run first, since the payment relies on the session it fills.
 */
package com.eltator.pay;

import android.app.Fragment;
import android.view.View;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.stub.server.PayApi;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.AgreementDialog;

import static org.junit.Assert.assertTrue;

/**
 * The steps the pay tests share: the example game started, its player logged in through the SDK's
 * login request, and a payment asked for the way a game asks.
 */
final class PaySteps {
    /**
     * Every pay test logs in with this account, and tests look it up in StubStore to compare its
     * uid.
     */
    static final String UNAME = "payer01";
    static final String PWD = "pay123456";

    private PaySteps() {
    }

    /** A player with real name and an adult's ID, logged in in the started example game. */
    static GameActivity loggedInGame() {
        StubStore.Account account = StubStore.account(UNAME);
        if (account == null) {
            // The account is added only when missing, so repeated calls reuse one account.
            account = StubStore.addAccount(UNAME, PWD);
        }
        // Real name and ID are set again on every call, because tests such as the limit-dialog one
        // blank the real name afterwards.
        account.realName = "张三";
        account.idCard = "110101199001011234";
        PayApi.clear();
        GameActivity game = Host.startGame();
        // Requests recorded while the game started are dropped, so index 0 in a test's request
        // list refers to a request made after this point.
        StubServer.requests().clear();
        assertTrue(Host.runUntil(() -> fragment(game, "TwAgreementDialog") != null, 15000));
        ((AgreementDialog) fragment(game, "TwAgreementDialog")).acceptButton.performClick();
        assertTrue(Host.runUntil(() -> !StubServer.requests("/v2022/ly/login_switch").isEmpty(), 15000));
        // The SDK's own account login request; its answer fills the session, as the login screens do.
        AccessRepository.provide().loginByAccount(UNAME, PWD, new Contract.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoBean bean) {
                TwBaseInfo.gSessionObj.setInfoBean(game, bean);
            }

            @Override
            public void onLoginFail(int code, String msg, String url, String params) {
                // Throwing from the callback ends the test if the login is refused.
                throw new AssertionError("login failed: " + code + " " + msg);
            }
        });
        // Login counts as done only when the session holds the name and the do:login answer
        // contains the session id. This shows the session was filled from this login's answer.
        assertTrue(Host.runUntil(() -> UNAME.equals(TwBaseInfo.gSessionObj.getUname()) && !StubServer.requests("do:login").isEmpty()
                && StubServer.requests("do:login").get(0).answer().contains(TwBaseInfo.gSessionObj.getSessionid()), 15000));
        return game;
    }

    static TWPayParams params(String orderId, int price) {
        TWPayParams params = new TWPayParams();
        params.setOrderID(orderId);
        params.setPrice(price);
        // Values are derived from the price. For example, price 6 gives coinNum 60, productId
        // gem_6, product name 60钻石 and an extension body of ¥6.
        params.setCoinNum(price * 10);
        params.setProductId("gem_" + price);
        params.setProductName(price * 10 + "钻石");
        params.setProductDesc("钻石礼包");
        params.setServerId("s1");
        params.setServerName("一区");
        params.setRoleId("r1001");
        params.setRoleName("勇者");
        params.setExtension("{\"title_block\":\"钻石商城\",\"body_block\":\"¥" + price + "\",\"desc_block\":\"" + price * 10 + "钻石\"}");
        return params;
    }

    /** The game pays; returns once the cashier is up. */
    static <T extends Fragment> T payAndOpenCashier(GameActivity game, TWPayParams params) {
        SDKPlugin.getInstance().getPay().pay(params);
        // The wait also requires getView, because view reads from the root view and would fail on
        // null.
        assertTrue(Host.runUntil(() -> fragment(game, "twPayDialog") != null && fragment(game, "twPayDialog").getView() != null, 15000));
        // The cast is unchecked, so the caller's chosen T must match the dialog's class.
        return (T) fragment(game, "twPayDialog");
    }

    static Fragment fragment(GameActivity game, String tag) {
        return game.getFragmentManager().findFragmentByTag(tag);
    }

    static View view(Fragment fragment, String id) {
        View root = fragment.getView();
        // Ids are resolved by name at run time in the context's package, and getIdentifier gives 0
        // for a name it does not know.
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }
}
