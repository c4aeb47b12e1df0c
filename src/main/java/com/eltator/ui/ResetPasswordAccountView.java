/*
 * First step of a password reset. The user types an account, and the next button asks
 * AccountPhoneViewModel whether that account has a bound phone. The view model is given this view
 * at construction. The public showErrorCode and postLoginEvent turn a check result into a toast or
 * a LoginEvent on the default EventBus. That event is code 20 with the plain account when no phone
 * comes back, or code 17 with a JSON of the account and phone when one does.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ResetPasswordAccountView extends FrameLayout implements View.OnClickListener {

    /**
     * The activity is held weakly; initViews reads it right after construction, while it is still
     * alive.
     */
    public WeakReference<Activity> activityRef;
    public AccountPhoneViewModel presenter;

    public ResetPasswordAccountView(Activity activity, String account) {
        super(activity);
        activityRef = new WeakReference<>(activity);
        presenter = new AccountPhoneViewModel(this);
        // initViews has to run before the prefill, because accountInput is assigned there.
        initViews(activity);
        if (!TextUtils.isEmpty(account)) {
            accountInput.setText(account);
        }
    }


    public View inputView;
    public EditText accountInput;
    public Button nextButton;


    private void initViews(Context context) {
        // Inflating with this as the root makes the layout a child of this FrameLayout.
        inputView = inflate(activityRef.get(), TwUtils.addRInfo(context, "layout", "eltator_view_reset_password_account_verify"), this);

        accountInput = inputView.findViewById(TwUtils.addRInfo(context, "id", "eltator_view_reset_password_account_verify_ev"));
        nextButton = inputView.findViewById(TwUtils.addRInfo(context, "id", "eltator_view_reset_password_account_verify_ev_btn_next"));
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == nextButton) {
            if (TextUtils.isEmpty(accountInput.getText().toString())) {
                ToastUtils.toastShow(getContext(), "请输入账号");

            } else {
                // getContext() is the Activity passed to the constructor, so this cast holds.
                presenter.checkPhoneBinding((Activity) getContext(), accountInput.getText().toString());
            }
        }
    }


    public void showErrorCode(int errorCode, String errorMsg) {

        ToastUtils.toastShow(getContext(), "错误码：" + errorCode + "   " + errorMsg);
    }

    public void postLoginEvent(CheckAccountHasPhoneBean checkAccountHasPhoneBean) {
        // Nothing is posted when the input has been cleared since the check was started.
        if (TextUtils.isEmpty(accountInput.getText())) {
            return;
        }
        if (checkAccountHasPhoneBean == null || checkAccountHasPhoneBean.getData() == null || TextUtils.isEmpty(checkAccountHasPhoneBean.getData().getPhone())) {
            LoginEvent loginEvent = new LoginEvent(accountInput.getText().toString(), 20);
            EventBus.getDefault().post(loginEvent);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                // The JSON carries the keys "account" and "phone", and the whole string becomes
                // the event's payload with code 17.
                jsonObject.put("account", accountInput.getText().toString());
                jsonObject.put("phone", checkAccountHasPhoneBean.getData().getPhone());
                LoginEvent loginEvent = new LoginEvent(jsonObject.toString(), 17);
                EventBus.getDefault().post(loginEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
