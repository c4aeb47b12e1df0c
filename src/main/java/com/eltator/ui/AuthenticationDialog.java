/*
 * A real-name check dialog: the player types a name and an ID card number, which are posted with
 * the current session under the setFcm action. A success is passed on to the plugin listener, the
 * AuthCallback, the event bus and saved preferences. On creation the dialog also fetches the
 * game's style data (getGameCss), which decides whether the customer-service link shows and where
 * openQq leads. Callers must set the report page, close-button flag and listener before the view
 * is built, because initView reads them. The static isShowing flag is set by showAuthDialog and
 * cleared in onDismiss.
 */
package com.eltator.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.AntiOauthEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.AuthenticationBean;
import com.eltator.gamesdk.net.model.GetGameCssBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomEditText;
import de.greenrobot.event.EventBus;

import java.util.List;

public class AuthenticationDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Process-wide flag, true from a showAuthDialog call until any instance is dismissed;
     * newInstance and a direct show leave it unchanged.
     */
    public static boolean isShowing=false;
    public ImageView closeButton;
    public CustomEditText realNameInput; // 真实姓名输入框
    public CustomEditText idCardInput; // 身份证输入框
    public Button submitButton;
    public AuthCallback listener; // 总的回调
    public TextView customerServiceView; // 客服按钮
    public GetGameCssBean gameCss; // 游戏信息
    public boolean showCloseButton = true; // 是否显示关闭按钮
    public TextView titleView;
    /**
     * Passed to addViewInflateFinishReport as the only page code; showAuthDialog always uses
     * "350".
     */
    public String reportPage; // 界面显示上报

    public interface AuthCallback {
        /**
         * 关闭验证界面
         */
        void onClose();

        // 验证成功回调
        void onSuccess();

        // 验证失败回调
        void onFailed();
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_authentication";
    }

    @Override
    public void initView(View parent) {
        closeButton = parent.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(this);
        // Read only here, so setShowCloseButton has effect only if called before the view is
        // built.
        if (!showCloseButton) {
            closeButton.setVisibility(View.GONE);
        }
        customerServiceView = parent.findViewById(TwUtils.addRInfo("id", "eltator_tv_customer_service"));
        customerServiceView.setOnClickListener(this);
        realNameInput = parent.findViewById(TwUtils.addRInfo("id", "eltator_et_authentication"));
        idCardInput = parent.findViewById(TwUtils.addRInfo("id", "eltator_et_input_id"));
        submitButton = parent.findViewById(TwUtils.addRInfo("id", "eltator_btn_submit"));
        submitButton.setOnClickListener(this);
        titleView=parent.findViewById(TwUtils.addRInfo("id","eltator_tv_top_title"));
        // 其他渠道使用不同配色
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68")&& !ChannelControlManager.isEltator()) {
            // The title background is cleared first (setBackground exists from API 16, otherwise a
            // transparent colour is set), then the title and submit button both get the same fixed
            // colour; channels "1" and "68" and the isEltator case keep the layout's colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                titleView.setBackground(null);
            } else {
                titleView.setBackgroundColor(Color.TRANSPARENT);
            }
            titleView.setBackgroundColor(Color.rgb(0x33, 0x89, 0xEC));
            submitButton.setBackgroundColor(Color.rgb(0x33, 0x89, 0xEC));
        }
        addViewInflateFinishReport(parent, new String[]{reportPage});
        // Back and outside taps cannot close it, so it closes only through the close button (when
        // shown), a successful submit, or code calling dismiss.
        setCancelable(false);
        // The style data arrives asynchronously; until it does, gameCss is null and openQq shows
        // the data-error toast.
        loadGameCss();
    }

    @Override
    public void onClick(View v) {
        if (v == customerServiceView) {
            openQq();
        } else if (v == closeButton) {
            if (listener != null) {
                listener.onClose();
            }
            dismiss();
        } else if (v == submitButton) {
            // An empty name or ID number is toasted with that field's hint and nothing is sent;
            // the name is checked first, so with both empty only the name's hint shows.
            if (TextUtils.isEmpty(realNameInput.getText())) {
                Toast.makeText(getActivity(), realNameInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(idCardInput.getText())) {
                Toast.makeText(getActivity(), idCardInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            LogReportUtils.getDefault().onIntervalReport("360");
            // gSessionObj must be set before submit, because its uname and session id are read
            // directly here; both typed values are trimmed before posting.
            TwHttpUtils
                    .getInstance()
                    .postBASE_URL()
                    .addDo("setFcm")
                    .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                    .isShowprogressDia(true, mContext)
                    .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                    .addParams("idcard", idCardInput.getText().toString().trim())
                    .addParams("truename", realNameInput.getText().toString().trim())
                    .build()
                    .execute(new Callback<AuthenticationBean>(AuthenticationBean.class) {

                        @Override
                        public void onNext(AuthenticationBean authenticationBean) {
                            // The success work runs only while a session exists and the host
                            // activity is alive, but dismiss below runs in every case.
                            if (TwBaseInfo.gSessionObj != null) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    authenticationBean.setCode(1);
                                    // Order on success: plugin listener with 1 and the server's
                                    // age, session fcm flag, AuthCallback, event bus, toast, then
                                    // the saved preference.
                                    SDKPlugin.getInstance().getPluginResultListener().onRealNameSuccess(1, authenticationBean.getAge());
                                    TwBaseInfo.gSessionObj.setFcm("1");
                                    if (listener != null) {
                                        listener.onSuccess();
                                    }
                                    EventBus.getDefault().post(new AntiOauthEvent(true));
                                    ToastUtils.toastShow(getActivity(), "认证成功");

                                    // The preference key is the user id plus "_FCM"; for example,
                                    // uid 1024 stores "1024_FCM" = 1.
                                    SPUtils.put(getActivity(), TwBaseInfo.gSessionObj.getUid() + "_FCM", 1);
                                    try {
                                        // When the server's playero field is "dialog", its
                                        // data_tips text is shown in a tip dialog; an exception
                                        // there is printed and does not stop the report or the
                                        // dismiss.
                                        if ("dialog".equals(authenticationBean.getPlayero())) {
                                            LoginController.getInstance().showTipDialog(getActivity(), authenticationBean.getData_tips());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    LogReportUtils.getDefault().onReport("SDK_HEARD", null);
                                }
                            }
                            dismiss();
                        }

                        // On failure the dialog stays open with the inputs intact so the user can
                        // retry; the server message is toasted and onFailed is called.
                        @Override
                        public void onError(int errCode, String errMsg) {
                            ToastUtils.toastShow(getActivity(), errMsg);
                            if (listener != null) {
                                listener.onFailed();
                            }
                        }

                    });
        }
    }

    /**
     * Clears the static flag on every dismissal, whether by close, success or external code.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing=false;
    }

    /**
     * 获取游戏信息
     */
    private void loadGameCss() {
        TwHttpUtils
                .getInstance()
                .postBASE_URL()
                .addDo("getGameCss")
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .addParams("uid", TwBaseInfo.gSessionObj.getUid())
                .build()
                .execute(new Callback<GetGameCssBean>(GetGameCssBean.class) {
                    @Override
                    public void onNext(GetGameCssBean bean) {
                        gameCss = bean;
                        // onkf is the address openCustomerService loads; when it is empty the
                        // customer-service link is hidden.
                        if (TextUtils.isEmpty(gameCss.getData().getOnkf())) {
                            customerServiceView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        ToastUtils.toastShow(getActivity(), errMsg);
                        // The link is also hidden on failure, because gameCss then stays null.
                        customerServiceView.setVisibility(View.GONE);
                    }
                });
    }

    // 拉起QQ
    private void openQq() {
        LogReportUtils.getDefault().onIntervalReport("570");
        try {
            if (getActivity() != null && gameCss != null && gameCss.getData() != null) {
                // An empty kfq or "0" means no chat number, so the web customer-service page is
                // used; otherwise a chat URI is built with kfq as the uin.
                if (TextUtils.isEmpty(gameCss.getData().getKfq()) || "0".equals(gameCss.getData().getKfq())) {
                    openCustomerService();
                } else {
                    String url = "mqqwpa://im/chat?chat_type=crm&uin=" + gameCss.getData().getKfq() + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // If no app handles the URI, startActivity throws ActivityNotFoundException,
                    // and the catch falls back to the web page; the resolve query afterwards only
                    // decides whether the extra report is sent.
                    startActivity(intent);
                    List<ResolveInfo> resolveList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                    if (resolveList != null && resolveList.size() > 0) {
                        LogReportUtils.getDefault().onIntervalReport("580");
                    }
                }
            } else {
                ToastUtils.toastShow(getActivity(), "数据异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
            openCustomerService();
        }
    }

    // 打开客服中心
    private void openCustomerService() {
        LogReportUtils.getDefault().onIntervalReport("610");
        // Needs a non-empty onkf, which the web activity receives as its url together with a
        // report action code.
        if (gameCss != null && gameCss.getData() != null && !TextUtils.isEmpty(gameCss.getData().getOnkf())) {
            mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class)
                    .putExtra("url", gameCss.getData().getOnkf())
                    .putExtra("action", "620"));
        } else {
            ToastUtils.toastShow(getActivity(), "数据异常");
        }
    }

    /**
     * Shows the dialog on the UI thread, whatever thread calls it. A fragment already registered
     * under the tag is reused if it is not added, with its report page and close flag refreshed.
     * If that fragment is already added, nothing happens. Fragment manager exceptions, such as
     * those after state loss, are printed and swallowed.
     */
    public static void showAuthDialog(final Activity context, final boolean closeable) {
        if (context == null || context.isFinishing()) {
            return;
        }
        if(AntiOauthDialog.isShowing){
            return;
        }
        isShowing=true;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fm = context.getFragmentManager();
                    if (fm.findFragmentByTag("twAuthenticationDialog") != null) {
                        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("twAuthenticationDialog");
                        if (!dialogFragment.isAdded()) {
                            ((AuthenticationDialog) dialogFragment).setReportPage("350");
                            ((AuthenticationDialog) dialogFragment).setShowCloseButton(closeable);
                            dialogFragment.show(fm, "twAuthenticationDialog");
                        }
                    } else {
                        AuthenticationDialog dialog=new AuthenticationDialog();
                        dialog.setReportPage("350");
                        dialog.setShowCloseButton(closeable);
                        dialog.show(fm, "twAuthenticationDialog");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static AuthenticationDialog newInstance(String reportPage) {
        return newInstance(reportPage, true);
    }

    /**
     * For callers that show the dialog themselves; unlike showAuthDialog, this leaves isShowing
     * unchanged.
     */
    public static AuthenticationDialog newInstance(String reportPage, boolean showCloseButton) {
        AuthenticationDialog dialog = new AuthenticationDialog();
        dialog.setReportPage(reportPage);
        dialog.setShowCloseButton(showCloseButton);
        return dialog;
    }

    /**
     * With no listener, the dialog still does its own success and failure work.
     */
    public void setListener(AuthCallback listener) {
        this.listener = listener;
    }

    public void setReportPage(String reportPage) {
        this.reportPage = reportPage;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }
}
