/*
 * Creates account device08 with a bound phone and marks it on the server for the new-device check,
 * then logs in with the password. The onLoginSuccess result comes before the DeviceAuthDialog,
 * whose tip shows the masked phone. The test reads the code the server sent by SMS. A code that
 * cannot match it shows the error toast and leaves the dialog open. The real code closes the
 * dialog and records one device for the account.
 */
package com.eltator.phone;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.proguard.DeviceAuthDialog;
import com.eltator.stub.server.PhoneApi;
import com.eltator.ui.AccountLoginView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.eltator.phone.PhoneSteps.WAIT;
import static com.eltator.phone.PhoneSteps.account;
import static com.eltator.phone.PhoneSteps.accountPage;
import static com.eltator.phone.PhoneSteps.fragment;
import static com.eltator.phone.PhoneSteps.login;
import static com.eltator.phone.PhoneSteps.result;
import static com.eltator.phone.PhoneSteps.sms;
import static com.eltator.phone.PhoneSteps.startedGame;
import static com.eltator.phone.PhoneSteps.toast;
import static com.eltator.phone.PhoneSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The device check: a login from a device the server does not know ends with the
 * device check; a wrong SMS code keeps it open, the right one confirms the device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCheckTest {

    @After
    public void closeGame() {
        PhoneSteps.closeGame();
    }

    @Test
    public void aNewDeviceIsConfirmedBySmsCode() {
        account("device08", "pass0808", "13300008888");
        PhoneApi.checkNewDevice("device08");
        GameActivity game = startedGame();
        login(game);
        AccountLoginView page = accountPage(game);
        page.agreementLayout.performClick();
        page.accountInput.setText("device08");
        page.passwordInput.setText("pass0808");
        page.loginButton.performClick();
        // The login result is reported first and the device check opens after it, so the wait for
        // the dialog follows the result check.
        result("onLoginSuccess 1 ");

        assertTrue(Host.runUntil(() -> fragment(game, "DeviceAuthDialog") != null
                && fragment(game, "DeviceAuthDialog").getView() != null, WAIT));
        DeviceAuthDialog check = (DeviceAuthDialog) fragment(game, "DeviceAuthDialog");
        // The tip masks the middle four digits: 13300008888 shows as 133****8888.
        assertTrue(((TextView) view(check.getView(), "tv_tips")).getText().toString().contains("133****8888"));
        String code = sms("13300008888");
        EditText input = (EditText) view(check.getView(), "et_input_code");
        Button auth = (Button) view(check.getView(), "btn_auth");

        // The wrong code is chosen so it never equals the real one: 111111 when the real code is
        // 000000, otherwise 000000.
        input.setText(code.equals("000000") ? "111111" : "000000");
        auth.performClick();
        toast("验证码错误");
        assertNotNull(fragment(game, "DeviceAuthDialog"));

        input.setText(code);
        auth.performClick();
        assertTrue(Host.runUntil(() -> fragment(game, "DeviceAuthDialog") == null, WAIT));
        // The account has exactly one recorded device once the right code has been accepted.
        assertEquals(1, PhoneApi.devices("device08").size());
    }
}
