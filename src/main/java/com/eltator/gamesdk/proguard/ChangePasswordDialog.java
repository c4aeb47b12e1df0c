/*
 * Lets a logged-in user change their password: the three inputs are checked in order, then the old
 * and new passwords are posted with the session's user name and session id. On success the
 * "isautologin" preference is cleared and a logout notice appears. When that notice is dismissed,
 * an AccountChangeEvent for the current user name goes out on the default EventBus and this dialog
 * closes. Because the dialog is made non-cancelable, it closes only through the close icon or that
 * success path; a failed request leaves it open for another try.
 */
package com.eltator.gamesdk.proguard;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.AccountChangeEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.proguard.com.DismissListener;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomEditText;
import de.greenrobot.event.EventBus;

public class ChangePasswordDialog extends BaseDialogFragment implements View.OnClickListener {
    private CustomEditText oldPwdInput;
    private CustomEditText newPwdInput;
    private CustomEditText confirmPwdInput;
    private Button confirmButton;
    private TextView titleText;
    private ImageView closeIcon;

    private void setupInputs() {
    }

    /**
     * Called only from the success callback of the password request. The session user name is read
     * when the notice is dismissed, not when it is shown, so the event carries whatever name the
     * session holds at that moment.
     */
    private void showLogoutNotice() {
        LogoutAfterUpgradeDialog logoutDialog = new LogoutAfterUpgradeDialog();
        logoutDialog.setListener(new DismissListener() {
            @Override
            public void onDismiss() {
                AccountChangeEvent event = new AccountChangeEvent(TwBaseInfo.gSessionObj.getUname());
                EventBus.getDefault().post(event);
                ChangePasswordDialog.this.dismiss();
            }
        });
        logoutDialog.setMessage("密码修改成功!\n为了账号的安全,请使用新密码重新登录!");
        logoutDialog.show(getFragmentManager(), "TwLogoutAfterUpdataAccountDialog");
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_changepsd";
    }

    @Override
    public void initView(View view) {
        oldPwdInput = view.findViewById(TwUtils.addRInfo("id", "eltator_old_psd"));
        newPwdInput = view.findViewById(TwUtils.addRInfo("id", "eltator_new_psd"));
        confirmPwdInput = view.findViewById(TwUtils.addRInfo("id", "eltator_again_new_psd"));
        closeIcon = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeIcon.setOnClickListener(this);
        confirmButton = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_account"));
        confirmButton.setOnClickListener(this);
        titleText = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        // Channels other than "1" and "68", and other than the eltator channel, get a blue title
        // and confirm button. The background is cleared first, but the blue colour set just after
        // covers it on both API branches.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                titleText.setBackground(null);
            } else {
                titleText.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
            }
            titleText.setBackgroundColor(0xFF3389EC);
            confirmButton.setBackgroundColor(0xFF3389EC);
        }

        setupInputs();

        addViewInflateFinishReport(view, new String[]{"280"});
        // Back presses and outside touches no longer close the dialog, so it can only be closed
        // through the close icon or the success flow.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // The checks stop at the first empty field and toast that field's hint as the message,
            // so each tap reports at most one missing input.
            if (TextUtils.isEmpty(oldPwdInput.getText())) {
                Toast.makeText(getActivity(), oldPwdInput.getHint(), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(newPwdInput.getText().toString().trim())) {
                Toast.makeText(getActivity(), newPwdInput.getHint(), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(confirmPwdInput.getText())) {
                Toast.makeText(getActivity(), confirmPwdInput.getHint(), Toast.LENGTH_SHORT).show();
            } else {
                // The "290" report fires once all three fields are non-empty. It fires before the
                // mismatch check and the double-click guard, so it is sent even when no request
                // follows.
                LogReportUtils.getDefault().onIntervalReport("290");
                // The old and confirm checks use untrimmed text; the new password is checked
                // trimmed, so one of only spaces is refused above.
                final String oldPwd = oldPwdInput.getText().toString().trim();
                final String newPwd = newPwdInput.getText().toString().trim();
                String confirmPwd = confirmPwdInput.getText().toString().trim();
                // The values are compared after trimming, so "abc " typed twice as "abc" and "abc
                // " still matches, and "abc" is what gets sent.
                if (!newPwd.equals(confirmPwd)) {
                    Toast.makeText(getActivity(), "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Util.isFastDoubleClick(300L)) {
                    return;
                }
                // Posts the "password" action on the base URL with a progress dialog. The trimmed
                // old password goes as "pwd" and the trimmed new one as "newpwd", next to the
                // session's user name and session id.
                TwHttpUtils.getInstance().postBASE_URL().addDo("password")
                        .isShowprogressDia(true, getActivity(), "密码修改中...")
                        .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                        .addParams("pwd", oldPwd)
                        .addParams("newpwd", newPwd)
                        .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                        .build().execute(new Callback<BaseData>(BaseData.class) {

                    @Override
                    protected void onError(int code, String message) {
                        // On failure only the server message is toasted; the fields keep their
                        // text and the dialog stays open.
                        ToastUtils.toastShow(getActivity(), message);
                    }

                    @Override
                    protected void onNext(BaseData res) {
                        ToastUtils.toastShow(getActivity(), "修改密码成功");
                        // The "isautologin" flag is cleared before the notice appears, and the
                        // dialog itself closes only when that notice is dismissed.
                        SPUtils.put(mContext, "isautologin", false);
                        showLogoutNotice();
                    }
                });
            }
        } else if (closeIcon == v) {
            dismiss();
        }
    }
}
