/*
 * Runs a confirm step for a QR login using the token from the fragment's arguments. The login tap
 * shows a loading dialog and sends the first request. handleLoginResult then routes each reply to
 * success, to one more delayed request, or to failure, and every ending path closes both dialogs.
 * Three fields tie the parts together: expired, set by the view-build timer and read on the next
 * tap; closed, set in onDismiss and read by the poll thread before each follow-up; and
 * loadingDialog, created on the tap and cleared when the flow ends. OnQrLoginListener must be set
 * before a success reply arrives to be told about it.
 */
package com.eltator.gamesdk.proguard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.base.dialog.WeakDialog;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.QRLoginBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Confirms a QR login for the token passed in arguments. Tapping login sends "affirm", then
 * repeats "poll" while the status is 101 or 102 and the dialog is open. After 60 seconds the
 * dialog shows as expired, and tapping the button then only closes it.
 */
public class QrLoginDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Values for the "step" parameter: the first request after the tap uses STEP_AFFIRM, and every
     * follow-up uses STEP_POLL.
     */
    public static final String STEP_AFFIRM = "affirm";
    public static final String STEP_POLL = "poll";
    /**
     * Key read in initView through getArguments(), so arguments must be set on the dialog before
     * it is shown, or initView throws.
     */
    public static final String ARG_QR_TOKEN = "qr_token";

    private ImageView closeIcon;
    private TextView contentText;
    private Button loginButton;

    private String token;
    private Handler expiryHandler;
    private boolean expired;
    /**
     * volatile because onDismiss writes it on the main thread while the sleeping poll thread reads
     * it.
     */
    private volatile boolean closed;
    /**
     * Non-null only from showLoadingDialog until dismissLoadingDialog, which every ending path of
     * the flow calls.
     */
    private WeakDialog loadingDialog;
    private OnQrLoginListener listener;

    private void showLoadingDialog() {
        // Built on TwBaseInfo.gContext rather than on this fragment, so it is a separate window.
        // Back can cancel it, but a touch outside cannot.
        Context context = TwBaseInfo.gContext;
        View contentView = LayoutInflater.from(context).inflate(
                TwUtils.addRInfo(context, "layout", "eltator_dialog_loading"), null);
        TextView loadText = contentView.findViewById(TwUtils.addRInfo(context, "id", "tv_loadview_msg"));
        loadText.setText("正在登录，请稍候...");
        loadingDialog = new WeakDialog(context,
                TwUtils.addRInfo(context, "style", "tw_CustomDialog"));
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(
                contentView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        loadingDialog.show();
    }

    /**
     * Sends one request for the given step. Its callback either ends the flow or starts a thread
     * that calls this method again.
     */
    private void pollScanStatus(final String step) {
        TwHttpUtils.getInstance().postV2().url("https://sdkapi.example/v2022/scan_qr_login")
                .addParams("token", token).addParams("step", step).build()
                .execute(new BaseCallback(QRLoginBean.class) {

                    @Override
                    protected void onError(int errorCode, String msgDes, String platMsg, String nick) {
                        // A transport error ends the flow at once; no retry is made.
                        dismissLoadingDialog();
                        dismiss();
                        ToastUtils.toastShow(getActivity(), "错误信息：" + errorCode + "   " + msgDes);
                    }

                    protected void handleLoginResult(QRLoginBean loginBean) {
                        // Any non-zero error code ends the flow: the loading dialog and this dialog close and the server
                        // message is shown.
                        if (loginBean.getErrorCode() != 0) {
                            dismissLoadingDialog();
                            dismiss();
                            ToastUtils.toastShow(getActivity(), "错误信息：" + loginBean.getErrorMessage());
                            return;
                        }

                        int scanStatus = loginBean.getData().getScanStatus();
                        Log.i("eltator", "qr scanStatus:" + scanStatus);
                        // 100 is the only status treated as success. The listener runs after this
                        // dialog has been dismissed, and the long toast casts TwBaseInfo.gContext
                        // to Activity, so that context must be an Activity here.
                        if (scanStatus == 100) {
                            Log.i("eltator", "qr login success");
                            dismissLoadingDialog();
                            dismiss();
                            if (listener != null) {
                                listener.onLoginSuccess();
                            }
                            ToastUtils.toastLongShow((Activity) TwBaseInfo.gContext, "扫码登录成功，本机账号已退出登录");
                        } else if (scanStatus == 101 || scanStatus == 102) {
                            // still waiting for the scan to be confirmed, poll again after 2 seconds
                            Log.i("eltator", "qr login wait, request");
                            // Each 101 or 102 reply schedules at most one follow-up request, so
                            // polling goes on until another status or an error arrives, or the
                            // dialog closes.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The wait happens on its own thread so the callback
                                        // returns at once. closed is checked only after the 2000
                                        // ms sleep, so a dismiss during the wait stops the next
                                        // request; a request already sent is not cancelled and its
                                        // reply is still handled.
                                        Thread.sleep(2000);
                                        if (!closed) {
                                            pollScanStatus(STEP_POLL);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            // Any status other than 100, 101 or 102 closes both dialogs and toasts
                            // the server message.
                            Log.i("eltator", "qr login fail");
                            dismissLoadingDialog();
                            dismiss();
                            ToastUtils.toastShow(TwBaseInfo.gContext, loginBean.getErrorMessage());
                        }
                    }

                    @Override
                    protected void onNext(BaseDataV2 resData) {
                        handleLoginResult((QRLoginBean) resData);
                    }
                });
    }

    private void dismissLoadingDialog() {
        // Returns early when there is no loading dialog, so more than one ending path can call it.
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.cancel();
        loadingDialog = null;
    }

    public interface OnQrLoginListener {
        void onLoginSuccess();
    }

    public void setListener(OnQrLoginListener l) {
        listener = l;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_qr_login";
    }

    @Override
    public void initView(View rootView) {
        token = getArguments().getString(ARG_QR_TOKEN);
        // Logs only whether a token arrived, not its value.
        Log.i("eltator", "token received: " + (token != null));
        contentText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_top_content"));
        loginButton = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_qr_login"));
        loginButton.setOnClickListener(this);
        closeIcon = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_close_dia"));
        closeIcon.setOnClickListener(this);

        // The Handler runs on the looper of the thread that builds the view. The 60 000 ms count
        // starts when the view is built, not at the tap, and onDismiss removes the timer so it
        // does not run after the dialog closes.
        expiryHandler = new Handler();
        expiryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        expired = true;
                        contentText.setText("二维码已过期，请重新扫码登录");
                        loginButton.setText("确定");
                    }
                });
            }
        }, 60_000);
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            // Disabled on the first tap and never re-enabled in this class, so each dialog sends
            // at most one affirm request.
            loginButton.setEnabled(false);

            // expired is set only by the timer; once it is set, the tap closes the dialog instead
            // of starting a login.
            if (expired) {
                dismiss();
            } else {
                showLoadingDialog();

                pollScanStatus(STEP_AFFIRM);
                Log.i("eltator", "qr login");
            }
        } else if (v == closeIcon) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the poll thread from sending any further request after its sleep; a request
        // already in flight is not cancelled.
        closed = true;

        if (expiryHandler != null) {
            // A null token removes every pending callback and message, which cancels the expiry
            // timer if it has not run yet.
            expiryHandler.removeCallbacksAndMessages(null);
            expiryHandler = null;
        }
    }
}
