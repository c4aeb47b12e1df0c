/*
 * First screen of phone login: the user enters a phone number and must accept the agreement. The
 * number is then posted on EventBus as a type-15 LoginEvent, after a VerificationDialog if
 * TwConnectSDK requires one. Other taps post LoginEvent 12 or 13 to switch to account login or
 * registration, and tapping the agreement row toggles its checkbox. The register entry is hidden
 * when the cached init config sets regHidden to 1.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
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
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class PhoneLoginView3 extends BaseLoginView implements View.OnClickListener {
    public View rootView;

    public EditText  phoneEdit;
    public CheckBox agreeCheckBox;
    public TextView agreementText;

    public RelativeLayout agreementLayout;
    public Button nextButton;
    public LinearLayout accountLoginLayout;
    public LinearLayout registerLayout;

    public PhoneLoginPresenter presenter;

    /**
     * Held weakly so this view does not keep the activity alive; initViews and showVerification
     * read it back.
     */
    public WeakReference<Activity> activityRef;
    public PhoneLoginView3(@NonNull Activity activity) {
        super(activity);
        activityRef = new WeakReference<>(activity);
        initViews(activityRef.get());
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            // An invalid number stops here with a toast. A valid one reaches login only through
            // runAfterAgreement, which is given the checkbox.
            if (TwUtils.isMobileNumber(phoneEdit.getText().toString())) {
                runAfterAgreement(agreeCheckBox, this::login);
            } else {
                ToastUtils.toastShow(getContext(), "请输入正确手机号码");
            }
        } else if (view == accountLoginLayout) {
            EventBus.getDefault().post(new LoginEvent("account login", 12));
        } else if (view == registerLayout) {
            EventBus.getDefault().post(new LoginEvent("register", 13));
        } else if (view == agreementLayout) {
            // The whole row acts as a toggle for the checkbox.
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
        }
    }

    private void initViews(Context context) {
        presenter = new PhoneLoginPresenter(this);
        rootView = FrameLayout.inflate(context, TwUtils.addRInfo(context.getApplicationContext(), "layout", "eltator_view_login_phone"), this);
        phoneEdit = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_phone_login_ev_phone"));
        phoneEdit.setOnClickListener(this);

        agreeCheckBox = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_cb_accept_agreement"));
        agreeCheckBox.setOnClickListener(this);
        nextButton = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_phone_login_btn_next"));
        nextButton.setOnClickListener(this);

        accountLoginLayout = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_ll_account_login"));
        accountLoginLayout.setOnClickListener(this);

        registerLayout = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "tanwna_ll_register"));
        registerLayout.setOnClickListener(this);

        agreementLayout = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_rl_accept_agreement"));
        agreementLayout.setOnClickListener(this);

        agreementText = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_tv_agreement_text"));
        agreeCheckBox = rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_cb_accept_agreement"));

        AgreementTextHelper.bind(getContext(), agreementText);
        // Reads the init response cached as JSON under INITLOGINDATA, defaulting to an empty
        // string. Each level is null-checked, so a null result or a missing level leaves the
        // register entry visible.
        InitBean initBean = JsonUtils.fromJson((String) SPUtils.get(context, "INITLOGINDATA", ""), InitBean.class);
        if (initBean != null && initBean.getData() != null && initBean.getData().getUiConfig() != null) {
            if (initBean.getData().getUiConfig().getRegHidden() == 1) {
                registerLayout.setVisibility(GONE);
            }
        }
    }

    private void login() {
        // When verification is required, the event is posted only from the dialog's success
        // callback; otherwise it is posted at once.
        if (TwConnectSDK.getInstance().isNeedVerification()) {
            showVerification();
        }else {
            // Event code 15 carries the phone field's text as it is at this moment.
            EventBus.getDefault().post(new LoginEvent(phoneEdit.getText().toString(), 15));
        }
    }

    private void showVerification() {
        final VerificationDialog dialog = new VerificationDialog(activityRef.get(), new VerificationDialog.VerifyListener() {
            @Override
            public void onVerifySuccess() {
                // The number is read when verification succeeds, not when the dialog was opened.
                EventBus.getDefault().post(new LoginEvent(phoneEdit.getText().toString(), 15));
            }

            @Override
            public void onVerifyFail() {

            }
        });
        dialog.show();
    }

}
