/*
 * A thin adapter layer: each public method forwards to an inherited gamesdk method or a shared
 * utility, and the two agreement fields supply the consent dialog's link words.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.eltator.gamesdk.internal.user.TwVerifyAgreementLoginDialog;
import com.eltator.gamesdk.statistics.util.ToastUtils;

/**
 * Base of the ui login pages. The page work (saving the account and session on success, the
 * error toast and error dialog, the passport-check switch) is the gamesdk BaseLoginView's; this
 * class gives it the names the ui pages call, and the agreement link words.
 */
public abstract class BaseLoginView extends com.eltator.gamesdk.internal.eltator.eltator.com.BaseLoginView {

    /**
     * Passed to the consent dialog as its link words; by default they are the same words
     * AgreementTextHelper links.
     */
    public String userAgreement = AgreementTextHelper.USER_AGREEMENT;
    public String privacyPolicy = AgreementTextHelper.PRIVACY_POLICY;

    public BaseLoginView(Activity activity) {
        super(activity);
    }

    public BaseLoginView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
    }

    public BaseLoginView(Activity activity, AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
    }

    public BaseLoginView(Activity activity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(activity, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Also closes the shared loading dialog, so a page that opened it through LoadingDialogUtils
     * does not need to close it before the toast.
     */
    public void onToastError(int code, String msg) {
        LoadingDialogUtils.dismiss();
        ToastUtils.toastShow(getContext(), msg);
    }

    /**
     * Registration errors get the inherited error dialog instead of a toast.
     */
    public void onRegisterError(int code, String msg) {
        showLoginErrorDialog(code, msg);
    }

    /**
     * Gives the same answer as the inherited passport-check switch, under the name the ui pages
     * call.
     */
    public boolean isVerifyRequired(Context context) {
        return isPassportCheckEnabled(context);
    }

    /**
     * Runs the page's step when its agreement box is ticked. Otherwise it asks for consent first:
     * the dialog is not cancelable and only onAgree is handled, so the step runs only if the user
     * agrees, and the box is then ticked so the next tap skips the dialog.
     */
    public void runAfterAgreement(final CheckBox agreementBox, final Runnable step) {
        if (agreementBox.isChecked()) {
            step.run();
            return;
        }
        // A new dialog is created on each call and shown on the fragment manager of the page's
        // activity reference, so that activity must still be alive.
        final TwVerifyAgreementLoginDialog dialog = new TwVerifyAgreementLoginDialog();
        dialog.setText("为保障您的合法权益，请阅读并同意用户服务协议和隐私政策", userAgreement, privacyPolicy);
        dialog.setCancelable(false);
        dialog.setOnButtonResultListener(new TwVerifyAgreementLoginDialog.OnButtonResultListener() {
            @Override
            public void onAgree() {
                dialog.dismiss();
                // Dismissing first lets the step open its own UI; ticking the box makes later
                // calls take the direct path.
                agreementBox.setChecked(true);
                step.run();
            }
        });
        dialog.show(getActivityReference().getFragmentManager(), "TwVerifyAgreementLoginDialog");
    }
}
