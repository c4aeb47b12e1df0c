/*
 * Checks three account-page settings for one logged-in player: the auto-login checkbox stored
 * through SPUtils, the hide page that switches on the flip sensor and hides the ball, and the
 * agreements page's web view. A fake accelerometer is registered with Robolectric's sensor manager
 * before the game starts. flip then sends it single readings, whose z value alone decides face up
 * or face down. The steps run in one session, so each page is reached from the one before through
 * the same menu.
 */
package com.eltator.center;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.eltator.example.GameActivity;
import com.eltator.example.Host;
import com.eltator.gamesdk.internal.usercenter.eltator.AccountFragment;
import com.eltator.gamesdk.internal.usercenter.eltator.AgreementFragment;
import com.eltator.gamesdk.internal.usercenter.eltator.HiddenFloatFragment;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.ui.FloatingBallWindow;
import com.eltator.ui.HomeMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agreements page, the auto-login switch, and hiding the ball by flipping the device
 * (Robolectric's sensor manager stands in for the flip sensor).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Builds one accelerometer event with only a z component and delivers it to every registered
     * listener. The test uses -9.8 for face down and 9.8 for face up.
     */
    private static void flip(ShadowSensorManager sensors, Sensor accelerometer, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, z}).setTimestamp(System.nanoTime()).build());
    }

    @Test
    public void agreementsAutoLoginAndHideByFlip() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registered before login so that any later lookup of an accelerometer finds this one.
        sensors.addSensor(accelerometer);
        CenterSteps.account("set001", "set1234567");
        GameActivity game = CenterSteps.loggedInGame("set001", "set1234567");
        // Cleared first so the later check that the hide page stores true cannot pass on a
        // leftover value.
        SPUtils.put(game, SPUtils.SUPPORTSENSOR, false);
        HomeMenuDialog menu = CenterSteps.openHomeMenu(game);
        AccountFragment account = CenterSteps.accountPage(menu);

        CheckBox autoLogin = CenterSteps.view(account, "eltator_cb_auto_login");
        autoLogin.setChecked(!autoLogin.isChecked());
        // The default passed is the opposite of the new state, so a key that was never written
        // fails the check.
        assertEquals(autoLogin.isChecked(), SPUtils.get(game, "isautologin", !autoLogin.isChecked()));

        CenterSteps.view(account, "eltator_rl_hide_float_view").performClick();
        HiddenFloatFragment hide = CenterSteps.page(menu, HiddenFloatFragment.class);
        CenterSteps.view(hide, "eltator_btn_start_hide").performClick();
        assertEquals(true, SPUtils.get(game, SPUtils.SUPPORTSENSOR, false));
        View ball = FloatingBallWindow.getInstance().floatButton;
        assertEquals(View.INVISIBLE, ball.getVisibility());
        // The first face-down reading shows the ball again. A face-up reading must come in between
        // before the next face-down reading hides it again; two face-down readings in a row are
        // not tested.
        flip(sensors, accelerometer, -9.8f);
        assertEquals(View.VISIBLE, ball.getVisibility());
        flip(sensors, accelerometer, 9.8f);
        flip(sensors, accelerometer, -9.8f);
        assertEquals(View.INVISIBLE, ball.getVisibility());
        CenterSteps.view(hide, "eltator_iv_back").performClick();

        AccountFragment back = CenterSteps.page(menu, AccountFragment.class);
        CenterSteps.view(back, "eltator_rl_server_agreement").performClick();
        AgreementFragment agreements = CenterSteps.page(menu, AgreementFragment.class);
        // The agreement page keeps its WebView as the frame's first child. The user agreement
        // loads first, and the privacy radio reloads the same view.
        WebView page = (WebView) ((FrameLayout) CenterSteps.view(agreements, "eltator_fl_webview")).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/agreement/user.html"));
        CenterSteps.view(agreements, "eltator_rb_privacy_agreement").performClick();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/agreement/privacy.html"));
    }
}
