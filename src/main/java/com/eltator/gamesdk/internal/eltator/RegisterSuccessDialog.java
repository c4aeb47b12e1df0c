/*
 * Shows a non-cancelable dialog after registration with the new account and password. It closes on
 * the button or at the end of a three-second countdown. When the storage-permission check returns
 * false, it also saves a screenshot of itself once laid out. show packs the credentials, username
 * and uid into fragment arguments, and initView reads them back, fills the text and starts the
 * timer. onDestroy stops the timer and sends the login and retention reports, so the reports run
 * however the dialog closes.
 */
package com.eltator.gamesdk.internal.eltator;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.CheckNeedPermissionStateUtils;
import com.eltator.gamesdk.utils.ScreenshotUtils;
import com.eltator.gamesdk.utils.TwUtils;

public class RegisterSuccessDialog extends AbsDialogFragmentViewController implements View.OnClickListener {

    public static final String TAG_DIALOG = "twRegisterSuccessDialog";

    private TextView tipsText;
    private TextView accountText;
    private TextView passwordText;
    private Button confirmButton;
    private CountDownTimer countDownTimer;
    private String username;
    private String uid;

    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_PASSWORD = "password";
    private static final String ARG_USERNAME = "username";
    private static final String ARG_UID = "uid";

    /**
     * Arguments travel in a Bundle so they survive fragment re-creation. commitAllowingStateLoss
     * lets the add commit even after the activity has saved its state, at the cost that this add
     * may not be restored.
     */
    public static void show(Activity activity, String account, String password, String username, String uid) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ACCOUNT, account);
        bundle.putString(ARG_PASSWORD, password);
        bundle.putString(ARG_USERNAME, username);
        bundle.putString(ARG_UID, uid);
        RegisterSuccessDialog registerSuccessDialog = new RegisterSuccessDialog();
        registerSuccessDialog.setArguments(bundle);
        FragmentTransaction transaction = activity.getFragmentManager()
                .beginTransaction();
        transaction.add(registerSuccessDialog, TAG_DIALOG);
        transaction.commitAllowingStateLoss();
    }

    private void startCountDown() {
        // Counts 3000 ms in 1000 ms steps, and integer division truncates, so 2,400 ms remaining
        // shows as 2s. When time runs out, onFinish dismisses the dialog exactly as the button
        // does.
        countDownTimer = new CountDownTimer(3000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000L);
                confirmButton.setText("进入游戏（" + seconds + "s）");
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        countDownTimer.start();
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_register_success";
    }

    @Override
    public void initView(View viewRoot) {
        tipsText = viewRoot.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_tips"));
        accountText = viewRoot.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_account"));
        passwordText = viewRoot.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_password"));
        confirmButton = viewRoot.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_ok"));
        confirmButton.setOnClickListener(this);
        // With cancelling disabled, back presses and outside taps do nothing, leaving the button
        // and the timer's end as the only ways to close.
        setCancelable(false);
        String account = getArguments().getString(ARG_ACCOUNT);
        String password = getArguments().getString(ARG_PASSWORD);
        username = getArguments().getString(ARG_USERNAME);
        uid = getArguments().getString(ARG_UID);
        // The value is spliced into HTML so that only it, not the label before it, takes the font
        // colour.
        accountText.setText(Html.fromHtml("账号：<font color='#FFA201'>" + account + "</font>"));
        passwordText.setText(Html.fromHtml("密码：<font color='#FFA201'>" + password + "</font>"));
        startCountDown();
        // The screenshot waits for a global layout pass so the captured view already shows the
        // account and password. The listener removes itself after its first call so later layouts
        // do not save again. Any exception only prints its trace, so the dialog keeps working.
        // Otherwise the tip is hidden with INVISIBLE, which keeps its space in the layout.
        if (!CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(getActivity())) {
            tipsText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        ScreenshotUtils.copytocustompicturelib(getActivity());
                        ToastUtils.toastShow(getActivity(), "截图已存至相册");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tipsText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            tipsText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            dismiss();
        }
    }

    @Override
    protected AbsViewModel provide() {
        // No view model is supplied, since this dialog makes no requests of its own.
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a pending onFinish from calling dismiss on a destroyed fragment.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The SDK's current user wins when present, with its ID converted to a string. The
        // username and uid from the arguments serve only when no user is set.
        if (TWSDK.getInstance().getUser() != null) {
            LogReportUtils.getDefault().onLoginResult(TWSDK.getInstance().getUser().getUsername(), TWSDK.getInstance().getUser().getUserID() + "");
            LogReportUtils.getDefault().onRetainedReport(TWSDK.getInstance().getUser().getUsername(), TWSDK.getInstance().getUser().getUserID() + "");
        } else {
            LogReportUtils.getDefault().onLoginResult(username, uid);
            LogReportUtils.getDefault().onRetainedReport(username, uid);
        }

    }
}
