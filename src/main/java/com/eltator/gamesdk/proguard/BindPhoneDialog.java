/*
 * initView finds the views by resource name, wires their clicks to onClick and turns off
 * cancelling. onClick checks the fields and starts one of two requests. sendVerificationCode posts
 * uname, phone and session id to bind_phone_code and starts the countdown on success. bindPhone
 * posts uname, code and session id to bind_phone. On success it dismisses, tells the listener and
 * asks RewardManager for reward 4. Both read TwBaseInfo.gSessionObj, so the dialog needs a
 * logged-in session.
 */
package com.eltator.gamesdk.proguard;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.internal.eltator.RewardManager;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.CustomEditText;

/**
 * Two-step phone binding: first request a code for the typed number, then submit that code. The
 * close icon and a successful bind are the only ways out.
 */
public class BindPhoneDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView closeIcon;
    private CustomEditText phoneInput;
    private CustomEditText codeInput;
    private CountDownTimerButton getCodeButton;
    private Button bindButton;
    private TextView titleText;
    /**
     * Optional and checked for null. It hears only of success; failures reach the user only as
     * toasts.
     */
    private OnBindResultListener listener;

    /**
     * Only the code, uname and session id are sent here; the phone number goes out only with the
     * code request.
     */
    private void bindPhone() {
        // Reads TwBaseInfo.gSessionObj directly, so a session must exist when the bind button is
        // pressed.
        TwHttpUtils.getInstance().postBASE_URL().addDo("bind_phone")
                .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                .isShowprogressDia(true, mContext, "正在绑定手机...")
                .addParams("code", codeInput.getText().toString().trim())
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .build().execute(new Callback<BaseData>(BaseData.class) {

            @Override
            protected void onError(int code, String message) {
                // On failure the server's message is shown and the dialog stays open for another
                // try; the listener is not called.
                ToastUtils.toastShow(getActivity(), message);
            }

            @Override
            protected void onNext(BaseData res) {
                // The toast uses the activity before dismiss. The listener then gets 200 with the
                // same message, and the reward call with 4 always follows.
                ToastUtils.toastShow(getActivity(), "手机绑定成功");
                dismiss();
                if (listener != null) {
                    listener.onResult(200, "手机绑定成功");
                }
                RewardManager.getInstance().grantReward(getActivity(), 4);
            }
        });
    }

    private void sendVerificationCode() {
        TwHttpUtils.getInstance().postBASE_URL().addDo("bind_phone_code")
                .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                .isShowprogressDia(true, mContext, "正在获取验证码...")
                .addParams("phone", phoneInput.getText().toString().trim())
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .build().execute(new Callback<BaseData>(BaseData.class) {

            @Override
            protected void onError(int code, String message) {
                // Uses a plain Toast here, while bindPhone shows its messages through ToastUtils.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onNext(BaseData res) {
                Toast.makeText(getActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable at once.
                getCodeButton.startCountDown();
            }
        });
    }

    /**
     * In the shown code it is called only once, with 200 and the success message.
     */
    public interface OnBindResultListener {
        void onResult(int errorCode, String msg);
    }

    /**
     * Read only when the bind succeeds, so it can be set any time before that; a later call
     * replaces the earlier listener.
     */
    public void setListener(OnBindResultListener listener) {
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        // A layout name, not an R id, looked up by name in the same way as the view ids in
        // initView.
        return "eltator_dialog_binding_phone";
    }

    @Override
    public void initView(View view) {
        // Each view is resolved by name through TwUtils.addRInfo, so the layout must declare these
        // ids or the click wiring below fails.
        closeIcon = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeIcon.setOnClickListener(this);
        phoneInput = view.findViewById(TwUtils.addRInfo("id", "eltator_account_phone"));
        codeInput = view.findViewById(TwUtils.addRInfo("id", "eltator_et_input_code"));
        getCodeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_get_code"));
        getCodeButton.setOnClickListener(this);
        bindButton = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_bind_phone"));
        bindButton.setOnClickListener(this);
        titleText = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        // Outside channels "1" and "68", and unless ChannelControlManager.isEltator() is true, the
        // title loses its drawable background. The title, the bind button and the code button's
        // text then all get the same solid color. Example: channel "5" on a non-Eltator build is
        // recolored, while channel "68" keeps the layout's look.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            titleText.setBackground(null);
            titleText.setBackgroundColor(0xFF3389EC);
            bindButton.setBackgroundColor(0xFF3389EC);
            getCodeButton.setTextColor(0xFF3389EC);
        }

        // Hands "310" to the base class's inflate report for this view.
        addViewInflateFinishReport(view, new String[]{"310"});
        // Back presses and outside touches do not close this dialog.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // An empty field shows its own hint as the toast instead of sending a request.
        if (v == getCodeButton) {
            // The check is on length only. A number made of spaces passes here, and after trim it
            // is sent as an empty string.
            if (TextUtils.isEmpty(phoneInput.getText())) {
                Toast.makeText(getActivity(), phoneInput.getHint(), Toast.LENGTH_SHORT).show();
            } else {
                // "320" is logged before every code request, and "330" before every bind attempt.
                LogReportUtils.getDefault().onIntervalReport("320");
                sendVerificationCode();
            }
        } else if (v == bindButton) {
            // The phone is checked here too, although bindPhone sends only the code.
            if (TextUtils.isEmpty(phoneInput.getText())) {
                Toast.makeText(getActivity(), phoneInput.getHint(), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(codeInput.getText())) {
                Toast.makeText(getActivity(), codeInput.getHint(), Toast.LENGTH_SHORT).show();
            } else {
                LogReportUtils.getDefault().onIntervalReport("330");
                bindPhone();
            }
        } else if (v == closeIcon) {
            // Closing here does not call the listener, so the caller hears nothing about a bind
            // that was abandoned.
            dismiss();
        }
    }
}
