/*
 * Shows a dialog where the user types a verification code for the current device and posts it to
 * the "loginVerifyImeiCode" endpoint, along with the session's user name, session id and the
 * device parameters. The caller sets the tip text with setTips before the view is built, because
 * initView copies it into tv_tips only once. The caller also registers a DeviceAuthListener, which
 * is told when the server answers with ret 1. Any other ret shows the server's msg as a toast and
 * leaves the dialog open.
 */
package com.eltator.gamesdk.proguard;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

import org.json.JSONObject;

public class DeviceAuthDialog extends BaseDialogFragment implements View.OnClickListener {

    private EditText et_input_code;
    private TextView tv_tips;
    private Button btn_auth;
    private ImageView eltator_iv_close_dia;
    private String tips;
    private DeviceAuthListener authListener;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_device_auth";
    }

    @Override
    public void initView(View view) {
        et_input_code = view.findViewById(TwUtils.addRInfo("id", "et_input_code"));
        tv_tips = view.findViewById(TwUtils.addRInfo("id", "tv_tips"));
        btn_auth = view.findViewById(TwUtils.addRInfo("id", "btn_auth"));
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        // Both clickable views share this dialog's onClick, which tells them apart by object
        // identity.
        btn_auth.setOnClickListener(this);
        eltator_iv_close_dia.setOnClickListener(this);
        tv_tips.setText(tips);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_auth) {
            postAuthorize();
        } else if (v == eltator_iv_close_dia) {
            dismiss();
        }
    }

//验证登录设备
    private void postAuthorize() {
        // An empty field stops here with a toast and sends no request. Text made only of spaces
        // passes, since isEmpty checks only the length.
        if (TextUtils.isEmpty(et_input_code.getText().toString())) {
            ToastUtils.toastShow(getActivity(), "请输入验证码");
            return;
        }
        TwHttpUtils
                .getInstance()
                .postBASE_URL()
                .addDo("loginVerifyImeiCode")
                .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                .addParams("imei", Util.getDeviceParams(getActivity()))
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .addParams("code", et_input_code.getText().toString())
                .build()
                .execute(new CommomCallBack() {
                    @Override
                    public void onFailure(int code, String msg) {
                    }

                    @Override
                    public void onSucceed(String t, String msg, TwHttpRequest twHttpRequest) {
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            // optInt gives 0 when "ret" is missing or not a number, so such a
                            // reply takes the else branch. That branch toasts the "msg" value, or
                            // an empty string when it is absent.
                            int ret = jsonObject.optInt("ret");
                            if (ret == 1) {
                                if (authListener != null) {
                                    authListener.onAuthSucceeded();
                                    dismiss();
                                }
                            } else {
                                ToastUtils.toastShow(getActivity(), jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The listener is read when the success reply arrives, so it must be set before then for the
     * success path to run.
     */
    public void setAuthListener(DeviceAuthListener authListener) {
        this.authListener = authListener;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Called when the server confirms the code, just before the dialog dismisses itself.
     */
    public interface DeviceAuthListener {
        void onAuthSucceeded();
    }
}
