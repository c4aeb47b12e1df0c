/*
 * Shows a modal dialog that cannot be cancelled by the back key or an outside tap, built from a
 * serialized content object and an optional message passed in fragment arguments. The static entry
 * point posts creation to the UI thread and uses a static flag so that a new dialog is skipped
 * while one is showing. onDismiss clears that flag. initView finds views by resource name,
 * recolours them for some channels, and shows or hides each button according to which label
 * strings are present. Clicks dismiss the dialog and then open verification, trigger logout or end
 * the process. An event-bus subscription, registered in initView and unregistered in onDestroy,
 * dismisses the dialog when verification succeeds.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.AntiOauthEvent;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.model.AntiOauthContent;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

/**
 * @class describe 防沉迷鉴定弹框
 */
public class AntiOauthDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * 防沉迷按钮对象
     */
    public static final String argButtonKey = "ARG_ANTI_OAUTH_BUTTON";
    /**
     * 防沉迷信息
     */
    public static final String argMsgKey = "ARG_ANTI_OAUTH_MSG";
    /**
     * 正在显示弹框
     */
    public static boolean isShowing = false;
    public TextView titleText;
    public TextView contentText;
    public Button authenticateButton;//前往认证
    public Button dismissButton;//返回游戏
    public ImageView closeImage;//关闭窗口
    public Button logoutButton;//切换账号
    public Button exitButton;//退出游戏
    /**
     * Filled in initView from the fragment arguments; stays null if they hold no content object.
     */
    public AntiOauthContent content;

    /**
     * 提示弹框
     */
    public static void showAntiOauthDialog(final Activity activity, final AntiOauthContent content, final String msg) {
        // Any failed condition makes the call a silent no-op, and a null message is allowed.
        if (null != activity && !activity.isFinishing() && null != content && !isShowing) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseDialogFragment twDialogMsg;
                    try {
                        twDialogMsg = new AntiOauthDialog();
                        Bundle args = new Bundle();
                        // Passing data through arguments rather than fields lets the fragment
                        // framework restore it when the dialog is recreated.
                        args.putSerializable(argButtonKey, content);
                        args.putString(argMsgKey, msg);
                        twDialogMsg.setArguments(args);
                        twDialogMsg.show(activity.getFragmentManager(), "antiOauthNoticeDialog");
                        // Set only after show() returns, so if show throws the flag stays false
                        // and a later call can try again.
                        isShowing = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void initView(View view) {
        // With cancelling off, only the buttons, the close icon or a success event can close the
        // dialog.
        setCancelable(false);
        // Must stay paired with the unregister in onDestroy; onEventMainThread is the subscriber
        // method this registration enables.
        EventBus.getDefault().register(this);
        // 初始化它控件
        authenticateButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_authenticate"));
        dismissButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_authenticate_dismiss"));
        logoutButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_authenticate_logout"));
        exitButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_authenticate_exit"));
        closeImage = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_close_dia"));
        contentText = view.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_txt_authentication_content"));
        titleText = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_top_title"));
        if (null != contentText) {
            contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        authenticateButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        // 空处理
        if (TextUtils.isEmpty(TwBaseInfo.gChannelId)) {
            // A result of 0 (meta-data absent) falls back to 67. For example, 12 is stored as "12"
            // and 0 as "67", and the value is cached in the static field for later calls.
            int channelId = TWHttpUtils.getIntFromMetaData(getActivity().getApplication(), "ELTATOR_CHANNELID");
            TwBaseInfo.gChannelId = Integer.toString(channelId == 0 ? 67 : channelId);
        }
        // 渠道区分
        if (!TextUtils.equals(TwBaseInfo.gChannelId, "1") && !TextUtils.equals(TwBaseInfo.gChannelId, "68") && !ChannelControlManager.isEltator()) {
            if (null != titleText) {
                // setBackground(Drawable) needs API 16, so older devices clear the background
                // through a transparent colour instead.
                if (Build.VERSION.SDK_INT > 15) {
                    titleText.setBackground(null);
                } else {
                    titleText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                titleText.setBackgroundColor(0xFF3389EC);
            }
            authenticateButton.setBackgroundColor(0xFF3389EC);
            exitButton.setBackgroundColor(0xFF3389EC);
            dismissButton.setTextColor(0xFF3389EC);
            logoutButton.setTextColor(0xFF3389EC);
        }
        Bundle args = getArguments();
        // The assignment inside the condition stores the field. If arguments or content are
        // missing, every button keeps its layout defaults.
        if (null != args && null != (content = (AntiOauthContent) args.getSerializable(argButtonKey))) {
            String msg = args.getString(argMsgKey);
            // An empty or null message leaves the layout's default text in place.
            if (!TextUtils.isEmpty(msg)) {
                contentText.setText(msg);
            }
            // 认证
            if (!TextUtils.isEmpty(content.getNameFcm())) {
                authenticateButton.setText(content.getNameFcm());
            } else {
                authenticateButton.setVisibility(View.GONE);
            }
            // 退出游戏
            if (!TextUtils.isEmpty(content.getAppLogout())) {
                exitButton.setText(content.getAppLogout());
                exitButton.setVisibility(View.VISIBLE);
            } else {
                exitButton.setVisibility(View.GONE);
            }
            // 切换账号
            if (!TextUtils.isEmpty(content.getUserLogout())) {
                // The rounded white-text style applies only when logout is the sole labelled
                // action. For example, nameFcm, appLogout and userBack all empty with userLogout
                // set gives the rounded style.
                if (TextUtils.isEmpty(content.getNameFcm()) && TextUtils.isEmpty(content.getAppLogout()) && TextUtils.isEmpty(content.getUserBack())) {
                    Drawable drawable = mContext.getResources().getDrawable(TwUtils.addRInfo(mContext, "drawable", "eltator_shape_all_round"));
                    logoutButton.setBackground(drawable);
                    logoutButton.setTextColor(Color.WHITE);
                }
                logoutButton.setVisibility(View.VISIBLE);
                logoutButton.setText(content.getUserLogout());
            } else {
                logoutButton.setVisibility(View.GONE);
            }
            // 返回游戏
            if (!TextUtils.isEmpty(content.getUserBack())) {
                if (TextUtils.isEmpty(content.getNameFcm()) && TextUtils.isEmpty(content.getAppLogout()) && TextUtils.isEmpty(content.getUserLogout())) {
                    Drawable drawable = mContext.getResources().getDrawable(TwUtils.addRInfo(mContext, "drawable", "eltator_shape_all_round"));
                    dismissButton.setBackground(drawable);
                    dismissButton.setTextColor(Color.WHITE);
                }
                dismissButton.setText(content.getUserBack());
            } else {
                // Without a back label the close icon is hidden too. If all four labels are empty,
                // no button or icon remains and only a success event can close the dialog.
                closeImage.setVisibility(View.GONE);
                dismissButton.setVisibility(View.GONE);
            }
        }
        // Reports that the view finished inflating, tagged "130".
        addViewInflateFinishReport(view, new String[]{"130"});
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_antioauthnotice_tips";
    }

    @Override
    public void onClick(View v) {
        if (v == authenticateButton) {
            dismiss();
            // The verification dialog is shown through mContext's fragment manager after this one
            // is dismissed.
            AuthenticationDialog.newInstance("", true).show(mContext.getFragmentManager(), "twAuthenticationDialog");
        } else if (v == dismissButton || v == closeImage) {
            dismiss();
        } else if (v == logoutButton) {
            // The game is notified through the plugin result listener before this dialog closes.
            SDKPlugin.getInstance().getPluginResultListener().onLogout();
            dismiss();
        } else if (v == exitButton) {
            dismiss();
            // Ends the process right after requesting dismissal, so no later cleanup in this class
            // runs.
            System.exit(0);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close path, including event-driven ones, so the next showAntiOauthDialog
        // call is accepted.
        isShowing = false;
    }

    /**
     * 认证事件回调，成功时关闭弹框
     */
    public void onEventMainThread(AntiOauthEvent event) {
        // Null or unsuccessful events are ignored, so the dialog stays open for another attempt.
        if (null != event && event.isSuccess()) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if ((null != getDialog()) && (null != getDialog().getWindow())) {
            // The window is a square of 85% of the shorter screen side. For example, 1920×1080 in
            // landscape gives 918×918.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.85), (int) (dm.heightPixels * 0.85));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), (int) (dm.widthPixels * 0.85));
            }
        }
    }
}
