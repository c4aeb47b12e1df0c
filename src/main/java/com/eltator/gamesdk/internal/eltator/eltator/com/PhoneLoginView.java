/*
 * Shows the phone-number entry page: Next checks the number and the agreement box, then posts a
 * LoginEvent carrying the number with code 15, either directly or after a VerificationDialog when
 * TwConnectSDK asks for verification. The account-login and register links post their own events.
 * The register link is hidden when the cached init config sets regHidden.
 */
package com.eltator.gamesdk.internal.eltator.eltator.com;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.ui.VerificationDialog;
import com.eltator.ui.PhoneLoginPresenter;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.ui.AgreementTextHelper;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class PhoneLoginView extends FrameLayout implements View.OnClickListener {


    private View rootView;
    private EditText etPhone;
    private Button btnNext;

    private LinearLayout twLlAccountLogin;
    private LinearLayout twLlRegister;

    private PhoneLoginPresenter presenter;

    private RelativeLayout rlAcceptAgreement;


    private Context context;
    private CheckBox cbAcceptAgreement;
    private TextView tvAgreementText;
    /**
     * Weak, so the page does not keep the Activity alive; doNext reads it when the dialog is
     * built.
     */
    private WeakReference<Activity> activityRef;



    public PhoneLoginView(Activity context) {
        super(context);
        this.activityRef = new WeakReference<>(context);
        // The reference is read right after it is set, while the caller still holds the Activity,
        // so initViews gets a live context.
        initViews(activityRef.get());
    }

    private void doNext() {
        new VerificationDialog(activityRef.get(), new VerificationDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The number is read when Confirm is pressed and posted with the same code as the
                // direct path; Cancel posts nothing and leaves the user on this page.
                EventBus.getDefault().post(new LoginEvent(etPhone.getText().toString(), 15));
            }

            @Override
            public void onCancel() {

            }
        }).show();

    }


    private void initViews(Context context) {
        this.context = context;
        presenter = new PhoneLoginPresenter(this);

        rootView = inflate(context, TwUtils.addRInfo(context.getApplicationContext(), "layout", "eltator_view_login_phone"), this);
        etPhone = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_phone_login_ev_phone"));
        etPhone.setOnClickListener(this);

        cbAcceptAgreement = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_cb_accept_agreement"));
        cbAcceptAgreement.setOnClickListener(this);

        btnNext = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_phone_login_btn_next"));
        btnNext.setOnClickListener(this);

        twLlAccountLogin = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_ll_account_login"));
        twLlAccountLogin.setOnClickListener(this);

        twLlRegister = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "tanwna_ll_register"));
        twLlRegister.setOnClickListener(this);

        rlAcceptAgreement = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_rl_accept_agreement"));
        rlAcceptAgreement.setOnClickListener(this);

        tvAgreementText = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_tv_agreement_text"));
        cbAcceptAgreement = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_cb_accept_agreement"));

        AgreementTextHelper.bind(getContext(), tvAgreementText);

        // Hides the register link only when the cached answer parses and its uiConfig has
        // regHidden equal to 1; if any layer is missing, the link stays visible.
        String data = (String) SPUtils.get(context, "INITLOGINDATA", "");

        InitBean mBean = JsonUtils.fromJson(data, InitBean.class);
        if (mBean != null && mBean.getData() != null && mBean.getData().getUiConfig() != null && mBean.getData().getUiConfig().getRegHidden() == 1) {
            twLlRegister.setVisibility(View.GONE);
        }


    }


    @Override
    public void onClick(View v) {
        if (v == btnNext) {
            // The number is checked before the agreement, so an invalid number is reported first
            // even when the box is unticked.
            if (!TwUtils.isMobileNumber(etPhone.getText().toString())) {
                ToastUtils.toastShow(getContext(), "请输入正确手机号码");
                return;
            }

            if (!cbAcceptAgreement.isChecked()) {
                ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                return;
            }

            // Both branches post the same event; the dialog only adds a confirmation step.
            if (TwConnectSDK.getInstance().isNeedVerification()) {
                doNext();
            } else {
                EventBus.getDefault().post(new LoginEvent(etPhone.getText().toString(), 15));
            }
        } else if (v == twLlAccountLogin) {
            EventBus.getDefault().post(new LoginEvent("account login", 12));
        } else if (v == twLlRegister) {
            EventBus.getDefault().post(new LoginEvent("register", 13));
        } else if (v == rlAcceptAgreement) {
            // A tap anywhere on the agreement row flips the checkbox, so the row acts as a larger
            // target for it.
            cbAcceptAgreement.setChecked(!cbAcceptAgreement.isChecked());
        }
    }
}
