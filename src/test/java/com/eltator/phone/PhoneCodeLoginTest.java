/*
 * Types a number that is too short and expects the toast with no login_verify_code request. Then
 * it types a valid number with the agreement ticked, which opens PhoneCodeLoginView. The test
 * waits for both the SMS and the page's sessionId before typing the code. It expects the login to
 * succeed with the number as openid, and an account stored under that number.
 */
package com.eltator.phone;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.stub.server.StubServer;
import com.eltator.stub.server.StubStore;
import com.eltator.ui.PhoneCodeLoginView;
import com.eltator.ui.PhoneLoginView3;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.eltator.phone.PhoneSteps.login;
import static com.eltator.phone.PhoneSteps.pageOf;
import static com.eltator.phone.PhoneSteps.result;
import static com.eltator.phone.PhoneSteps.sms;
import static com.eltator.phone.PhoneSteps.startedGame;
import static com.eltator.phone.PhoneSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The phone page refuses a number that is not a mobile number, sends a code to
 * one that is, and the code logs in, registering the new number's account on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCodeLoginTest {

    @After
    public void closeGame() {
        PhoneSteps.closeGame();
    }

    @Test
    public void anSmsCodeLogsANewNumberIn() {
        GameActivity game = startedGame();
        login(game);
        PhoneLoginView3 phonePage = pageOf(game, PhoneLoginView3.class);

        // The agreement is still unticked here, yet the toast is about the number, so the number
        // is checked first.
        phonePage.phoneEdit.setText("12345");
        phonePage.nextButton.performClick();
        toast("请输入正确手机号码");
        assertTrue(StubServer.requests("do:login_verify_code").isEmpty());

        phonePage.phoneEdit.setText("13912340001");
        phonePage.agreeCheckBox.setChecked(true);
        phonePage.nextButton.performClick();
        PhoneCodeLoginView codePage = pageOf(game, PhoneCodeLoginView.class);
        String code = sms("13912340001");
        // The code is typed only once the page holds a sessionId.
        assertTrue(Host.runUntil(() -> codePage.sessionId != null, PhoneSteps.WAIT));
        // The header masks the middle four digits: 13912340001 shows as 139****0001.
        assertEquals("139****0001", codePage.phoneText.getText().toString());

        PhoneSteps.typeCode(codePage.codeEdit, code);
        assertTrue(result("onLoginSuccess 1 ").contains("\"openid\":\"13912340001\""));
        assertEquals("13912340001", StubStore.account("13912340001").phone);
    }
}
