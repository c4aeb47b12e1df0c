/*
 * Shows a customer-contact dialog whose rows (phone, chat, group, public-account copy, online
 * service) are shown or hidden from a GetGameCssBean. initView takes the bean from the fragment
 * arguments. If it is absent, initView starts a loading animation and fetches it with loadGameCss,
 * whose success path stores it in cssBean and calls the same refreshViews used for a passed-in
 * bean. Click handlers read cssBean to build intents, and the chat path falls back to an in-app
 * web page when no chat id is set or the chat intent cannot be started. An "auto_open_online"
 * argument of 1 makes refreshViews open chat and dismiss at once.
 */
package com.eltator.gamesdk.proguard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.eventbus.event.LiveChatEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.GetGameCssBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

public class ContactCustomerDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView closeView;
    private TextView callPhoneView;
    private TextView addQqView;
    private View onlineView;
    private TextView addQqGroupView;
    private LinearLayout contactLayout;
    private ImageView contactImage;
    private TextView contactText;
    /**
     * Started only when the bean has to be fetched, and stopped on both the error and the success
     * reply.
     */
    private AnimationDrawable loadingAnimation;
    /**
     * Contact config read by refreshViews and by the click handlers; null until it comes from the
     * arguments or from loadGameCss.
     */
    private GetGameCssBean cssBean;
    private TextView addWxGzhView;
    private TextView titleView;
    private TextView newMessageView;
    /**
     * Copied from the "auto_open_online" argument and left at 0 when that key is absent; only the
     * value 1 triggers the auto-open in refreshViews.
     */
    private int autoOpenOnline;

    private void loadGameCss() {
        // Posts do=getGameCss with the session id and uid from TwBaseInfo.gSessionObj and parses
        // the reply as GetGameCssBean.
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("getGameCss")
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .addParams("uid", TwBaseInfo.gSessionObj.getUid())
                .build()
                .execute(new Callback(GetGameCssBean.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        // On failure the message is shown both as a toast and in the loading
                        // area's text, so the error stays visible in place of the spinner.
                        ToastUtils.toastShow(getActivity(), msg);
                        loadingAnimation.stop();
                        contactText.setText(msg);
                        contactLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onNext(BaseData data) {
                        onCssLoaded((GetGameCssBean) data);
                    }

                    protected void onCssLoaded(GetGameCssBean bean) {
                        loadingAnimation.stop();
                        // Stored before refreshViews because refreshViews reads the cssBean field
                        // rather than taking a parameter.
                        cssBean = bean;
                        refreshViews();
                        // newMessageView is bound at the end of initView, after this request has
                        // already started, so it is null-checked here; a reply without data leaves it.
                        if (newMessageView != null && bean.getData() != null) {
                            //未读消息
                            if (bean.getData().getOnkf_unread() == 1) {
                                newMessageView.setVisibility(View.VISIBLE);
                            } else {
                                newMessageView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    public static void showDialog(Activity activity, GetGameCssBean bean) {
        Bundle bundle = new Bundle();
        // Uses the same key that initView reads back; no "auto_open_online" is put here, so
        // dialogs opened this way never auto-open.
        bundle.putSerializable("GETGAMECSSBEAN", bean);
        ContactCustomerDialog contactCustomerDialog = new ContactCustomerDialog();
        contactCustomerDialog.setArguments(bundle);
        contactCustomerDialog.show(activity.getFragmentManager(), "twContactCustomerServicesDialog");
    }

    private void refreshViews() {
        try {
            // Hides the loading area first. Each row is then visible unless its field is empty or
            // "0", e.g. pyq "0" hides the group row.
            contactLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(cssBean.getData().getPyq()) || cssBean.getData().getPyq().equals("0")) {
                addQqGroupView.setVisibility(View.GONE);
            } else {
                addQqGroupView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(cssBean.getData().getGzh()) || cssBean.getData().getGzh().equals("0")) {
                addWxGzhView.setVisibility(View.GONE);
            } else {
                addWxGzhView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(cssBean.getData().getKft()) || cssBean.getData().getKft().equals("0")) {
                callPhoneView.setVisibility(View.GONE);
            } else {
                callPhoneView.setVisibility(View.VISIBLE);
            }
            // The online row is hidden only when both onkf and kfq are empty or "0", matching
            // openQqChat, which uses kfq first and falls back to onkf. For example, kfq "0" with a
            // non-empty onkf keeps the row visible, and a tap opens the web page.
            if ((TextUtils.isEmpty(cssBean.getData().getOnkf()) || cssBean.getData().getOnkf().equals("0")) && (TextUtils.isEmpty(cssBean.getData().getKfq()) || cssBean.getData().getKfq().equals("0"))) {
                onlineView.setVisibility(View.GONE);
            } else {
                onlineView.setVisibility(View.VISIBLE);
            }
            //是否自动唤起在线客服
            if (autoOpenOnline == 1) {
                // Runs on both the argument path and the fetched path. The dialog is dismissed
                // right after launching, so it is not left behind the chat screen.
                openQqChat();
                dismissAllowingStateLoss();
            }

        } catch (Exception e) {
            // Any exception here, such as a null getData(), is only logged, and the rows keep
            // whatever visibility the layout gave them.
            Log.e("eltator", e.getMessage() + "");
        }

    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_contact_customer";
    }

    @Override
    public void initView(View v) {
        closeView = v.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeView.setOnClickListener(this);
        callPhoneView = v.findViewById(TwUtils.addRInfo("id", "eltator_tv_call_phone"));
        callPhoneView.setOnClickListener(this);
        addQqView = v.findViewById(TwUtils.addRInfo("id", "eltator_tv_add_qq"));
        addQqView.setOnClickListener(this);
        onlineView = v.findViewById(TwUtils.addRInfo("id", "eltator_tvcontact_online"));
        onlineView.setOnClickListener(this);
        addQqGroupView = v.findViewById(TwUtils.addRInfo("id", "eltator_tv_add_qq_group"));
        addQqGroupView.setOnClickListener(this);
        contactLayout = v.findViewById(TwUtils.addRInfo("id", "eltator_ll_contact_customer"));
        contactLayout.setVisibility(View.VISIBLE);
        contactImage = v.findViewById(TwUtils.addRInfo("id", "eltator_iv_contact_customer"));
        contactText = v.findViewById(TwUtils.addRInfo("id", "eltator_tv_contact_customer"));
        titleView = v.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        addWxGzhView = v.findViewById(TwUtils.addRInfo("id", "eltator_tv_add_wx_gzh"));
        addWxGzhView.setOnClickListener(this);
        // Channels other than "1", "68" and isEltator get a flat blue title. setBackground needs
        // API 16, hence the version check, while setBackgroundColor works on every level.
        if (!(TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68") || ChannelControlManager.isEltator())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                titleView.setBackground(null);
            }
            titleView.setBackgroundColor(0xff3389ec);

        }
        // The drawable is resolved by name through TwUtils.addRInfo, and the cast requires it to
        // be an animation-list resource.
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_pay_wait_anim"));
        contactImage.setImageDrawable(loadingAnimation);
        // Expects the arguments bundle that showDialog sets.
        cssBean = (GetGameCssBean) getArguments().get("GETGAMECSSBEAN");
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("auto_open_online")) {
            autoOpenOnline = bundle.getInt("auto_open_online");
        }
        // A passed-in bean is applied synchronously; otherwise the rows update later, when the
        // asynchronous fetch replies.
        if (cssBean != null) {
            refreshViews();
        } else {
            loadingAnimation.start();
            loadGameCss();
        }
        newMessageView = v.findViewById(TwUtils.addRInfo("id", "tvNewMesg"));
        // Reports the inflate of this view with code "540".
        addViewInflateFinishReport(v, new String[]{"540"});
    }


    @Override
    public void onClick(View v) {
        if (v == callPhoneView) {
            // Code 550 is reported on every tap, before any data check.
            LogReportUtils.getDefault().onIntervalReport("550");
            try {
                if (getActivity() != null && cssBean != null && cssBean.getData() != null && !TextUtils.isEmpty(cssBean.getData().getKft())) {
                    // ACTION_DIAL only opens the dialer with kft filled in and places no call. If
                    // no activity handles it, startActivity throws and the catch shows the
                    // no-phone toast.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + cssBean.getData().getKft()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // The query runs after startActivity, so code 560 is reported only when the
                    // launch did not throw and at least one handler resolves.
                    List<ResolveInfo> reslist = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                    if (reslist != null && reslist.size() > 0) {
                        LogReportUtils.getDefault().onIntervalReport("560");
                    }
                } else {
                    ToastUtils.toastShow(getActivity(), "数据异常");
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("eltator", "Intent.ACTION_DIAL:  " + e.getMessage());
                ToastUtils.toastShow(getActivity(), "该设备暂不支持电话功能");
            }
        } else if (v == addQqView) {
            // The QQ row and the online row share one path; openQqChat decides between the chat
            // URI and the web page.
            openQqChat();
        } else if (v == onlineView) {
            openQqChat();
        } else if (v == addQqGroupView) {
            LogReportUtils.getDefault().onIntervalReport("590");
            openQqGroup();
        } else if (v == addWxGzhView) {
            copyGzhAndOpenWeChat(); //复制gzh 并跳转微信
        } else if (v == closeView) {
            dismiss();
        }
    }

    /**
     * Hides the unread badge whenever a LiveChatEvent arrives; it relies on initView having bound
     * newMessageView.
     */
    public void onEventMainThread(LiveChatEvent event) {
        newMessageView.setVisibility(View.GONE);
    }


    private void openOnlineService() {
        // Reports 610, then opens TwCommonWebActivity with onkf as the "url" extra and "620" as
        // the "action" extra. It uses mContext from the base dialog.
        LogReportUtils.getDefault().onIntervalReport("610");
        if (cssBean == null || cssBean.getData() == null || TextUtils.isEmpty(cssBean.getData().getOnkf())) {
            ToastUtils.toastShow(getActivity(), "数据异常");
            return;
        }
        mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class).putExtra("url", cssBean.getData().getOnkf()).putExtra("action", "620"));
    }

    private void openQqChat() {
        // Reports 570 on every call, including calls that end in the web-page fallback.
        LogReportUtils.getDefault().onIntervalReport("570");
        try {
            if (getActivity() == null || cssBean == null || cssBean.getData() == null) {
                ToastUtils.toastShow(getActivity(), "数据异常");
                return;
            }
            // An empty or "0" kfq means no chat id, so control goes straight to the web page.
            if (TextUtils.isEmpty(cssBean.getData().getKfq()) || "0".equals(cssBean.getData().getKfq())) {
                openOnlineService();
                return;
            }
            // kfq is inserted unencoded as the uin query value.
            String url = "mqqwpa://im/chat?chat_type=crm&uin=" + cssBean.getData().getKfq() + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
            Intent qqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // startActivity throws when no app handles this scheme. The catch below then opens the
            // web page, so support stays reachable through onkf.
            startActivity(qqIntent);
            List<ResolveInfo> reslist = getActivity().getPackageManager().queryIntentActivities(qqIntent, PackageManager.MATCH_ALL);
            if (reslist != null && reslist.size() > 0) {
                LogReportUtils.getDefault().onIntervalReport("580");
            }
        } catch (Exception e) {
            e.printStackTrace();
            openOnlineService();
        }
    }

    /**
     * Copies gzh to the clipboard, then shows a non-cancelable prompt whose left button launches
     * the messaging app's launcher activity through an explicit ComponentName. cssBean is not
     * null-checked here, so a missing bean throws inside the try and ends in the fallback toast.
     */
    private void copyGzhAndOpenWeChat() {
        try {
            ClipboardManager myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText("gzh", cssBean.getData().getGzh());
            myClipboard.setPrimaryClip(myClip);
            final TwCommomDialog commonDialog = new TwCommomDialog();
            commonDialog.setContent("微信公众号已复制到剪切板，请打开微信添加好友，点击“公众号”粘贴搜索").setDiaCancelable(false).setLiftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks that the package is installed before the launch, so a missing app
                    // gives a toast instead of an exception.
                    boolean isTargetInstalled = CommonFunctionUtils.isAppInstalled(getActivity(), "com.tencent.mm");
                    if (!isTargetInstalled) {
                        ToastUtils.toastShow(getActivity(), "您的手机没有安装微信");
                        return;
                    }
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(comp);
                    startActivity(intent);
                    // The prompt closes only after a launch; when the app is missing it stays open
                    // behind the toast.
                    commonDialog.dismissAllowingStateLoss();
                }
            }).show(getActivity().getFragmentManager(), "gzh");
        } catch (Exception e) {
            ToastUtils.toastShow(mContext, "未安装微信或安装的版本不支持");

        }
    }

    private void openQqGroup() {
        if (cssBean == null || cssBean.getData() == null || getActivity() == null) {
            ToastUtils.toastShow(getActivity(), "数据异常");
            return;
        }
        try {
            Intent intent = new Intent();
            // pyq is appended unencoded to the end of an already percent-encoded query value. No
            // component is set, so the system resolves the intent by its scheme alone.
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + cssBean.getData().getPyq()));
            startActivity(intent);
        } catch (Exception e) {
            // A failed resolve or launch only toasts, and the dialog stays open.
            ToastUtils.toastShow(getActivity(), "未安装手Q或安装的版本不支持");
        }
    }

}
