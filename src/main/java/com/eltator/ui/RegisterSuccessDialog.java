/*
 * Shows a non-cancelable dialog after registration that displays the new account and password,
 * counts down three seconds on its button and then closes itself. The static show method packs the
 * account, password, username and uid into the fragment arguments; initView reads them back, fills
 * the views and starts the timer. When no storage permission is needed, a one-shot layout listener
 * saves a screenshot and shows a toast. onDestroy stops the timer and sends the login and
 * retention reports, using the SDK's current user if one exists and the saved arguments otherwise.
 */
package com.eltator.ui;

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

    /**
     * show adds the fragment under this tag, so the activity's fragment manager can find the open
     * dialog by it.
     */
    public static final String DIALOG_TAG = "twRegisterSuccessDialog"; // dialog tag
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_USERNAME = "username";
    /**
     * The uid is read only in onDestroy, as the fallback report id when the SDK has no current
     * user.
     */
    public static final String KEY_UID = "uid";
    public TextView tipsView;
    public TextView accountView;
    public TextView passwordView;
    public Button okButton;
    public CountDownTimer countDownTimer;
    /**
     * Holds the KEY_USERNAME argument, not KEY_ACCOUNT, so onDestroy can report the username even
     * though the screen displays the account value.
     */
    public String savedAccount;
    public String savedPassword;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_register_success";
    }

    @Override
    public void initView(View parent) {
        tipsView = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_tips"));
        accountView = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_account"));
        passwordView = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_password"));
        okButton = parent.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_ok"));
        okButton.setOnClickListener(this);
        // Back presses and outside touches cannot close the dialog; only the button or the end of
        // the countdown dismiss it.
        setCancelable(false);
        String account = getArguments().getString(KEY_ACCOUNT);
        String password = getArguments().getString(KEY_PASSWORD);
        savedAccount = getArguments().getString(KEY_USERNAME);
        accountView.setText(Html.fromHtml("账号：<font color='#FFA201'>" + account + "</font>"));
        passwordView.setText(Html.fromHtml("密码：<font color='#FFA201'>" + password + "</font>"));
        // The timer starts only after okButton is bound, because every tick writes the remaining
        // seconds into its text.
        startCountDown();

        // When this returns true, the tips view is hidden and no screenshot is taken.
        boolean needPermission = CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(getActivity());
        if (needPermission) {
            tipsView.setVisibility(View.INVISIBLE);
        } else {
            // The listener waits for the first global layout, so the dialog is already drawn with
            // the account and password when the screenshot is taken.
            tipsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        ScreenshotUtils.copytocustompicturelib(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The toast sits outside the try, so it appears even when copying the
                    // screenshot throws.
                    ToastUtils.toastShow(getActivity(), "截图已存至相册");
                    // Removing the listener here makes the screenshot run once; otherwise every
                    // later layout pass, such as each countdown text change, would save another
                    // one.
                    tipsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from calling dismiss on a fragment that is already
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Either branch sends the same login-result and retention reports; only the source of the
        // name and id changes.
        if(TWSDK.getInstance().getUser()!=null){
            LogReportUtils.getDefault().onLoginResult(TWSDK.getInstance().getUser().getUsername(), TWSDK.getInstance().getUser().getUserID()+"");
            LogReportUtils.getDefault().onRetainedReport(TWSDK.getInstance().getUser().getUsername(), TWSDK.getInstance().getUser().getUserID()+"");
        }else{
            // The uid is null when no arguments were set, so the reports may receive a null uid.
            String uid = getArguments() != null ? getArguments().getString(KEY_UID) : null;
            LogReportUtils.getDefault().onLoginResult(savedAccount, uid);
            LogReportUtils.getDefault().onRetainedReport(savedAccount, uid);
        }
    }

    public static void show(Activity activity, String account, String password, String username, String uid) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ACCOUNT, account);
        bundle.putString(KEY_PASSWORD, password);
        bundle.putString(KEY_USERNAME, username);
        bundle.putString(KEY_UID, uid);
        AbsDialogFragmentViewController viewController = new RegisterSuccessDialog();
        viewController.setArguments(bundle);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(viewController, DIALOG_TAG);
        // Allowing state loss lets show run even after the activity has saved its state; the
        // dialog can then be missing after the activity is recreated.
        transaction.commitAllowingStateLoss();
    }
    private void startCountDown() {
        // The timer runs 3000 ms with a 1000 ms interval, so the button counts down about three
        // ticks before onFinish closes the dialog.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 2999 ms remaining shows as "2s" rather than 3.
                int time = (int) (millisUntilFinished / 1000);
                okButton.setText("进入游戏（" + time + "s）");
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        countDownTimer.start();
    }


    @Override
    public AbsViewModel provide() {
        return null;
    }
}
