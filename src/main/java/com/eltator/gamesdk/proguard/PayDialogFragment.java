/*
 * Shows a payment dialog for one order, passed in the arguments as TWPayParams, and lets the user
 * pay with Alipay or WeChat. initView reads the order, fills the price texts from the order's
 * extension JSON, hides the methods the server does not offer and loads a marquee. A click saves
 * the order locally and asks the presenter for pay info, which onWapPayInfo turns into a polled QR
 * code, an AliPayController call, or a URL opened for result. The flags wxLaunched, useQrFallback,
 * payFailed and countdownExpired link these paths and decide when queryPayResult runs and when a
 * failed query closes the dialog.
 */
package com.eltator.gamesdk.proguard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eltator.core.BindPhoneSwitchManager;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.data.source.payment.Contract;
import com.eltator.gamesdk.data.source.payment.PaymentRepository;
import com.eltator.gamesdk.eventbus.event.PayResultEvent;
import com.eltator.gamesdk.internal.com.proguard.PayPresenter;
import com.eltator.ui.AliPayController;
import com.eltator.gamesdk.lifecycle.FrameworkLifecycleProxy;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.model.bo.Intention;
import com.eltator.gamesdk.model.vo.Marquee;
import com.eltator.gamesdk.net.image.ImageLoader;
import com.eltator.gamesdk.net.model.ExtensionBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;
import com.eltator.gamesdk.net.model.RetPayTypeBean;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.IsFastClickUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomNestRadioGroup;
import com.eltator.ui.LoadingDialogUtils;
import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialogFragment extends AbsDialogFragmentViewController<PayPresenter> implements View.OnClickListener {

    /**
     * Frame animation taken from a drawable resource in initView and started only once a marquee
     * arrives.
     */
    private AnimationDrawable notifyAnimation;
    private ImageView notifyImage;
    private LinearLayout notifyLayout;
    private ImageView closeButton;
    private TextView serviceNameText;
    private TextView gameNameText;
    private TextView priceText;
    private LinearLayout wxPayLayout;
    private TWPayParams payParams;
    private LinearLayout zfbPayLayout;

    private LoadingDialogUtils loadingDialog;
    /**
     * Never reset once set, so any later onActivityResult or failure event can still query the
     * order.
     */
    private boolean wxLaunched = false;   //调起微信支付标志
    private TextView gameHintText;
    private TextView marqueeText;
    private String defaultPayType = "aliHbPay";
    /**
     * Set by both the Alipay and WeChat paths when the app is missing; while it is true and the
     * timer has not expired, a failed query is ignored so polling goes on.
     */
    private boolean useQrFallback = false;   //通道返回二维码标志
    CountDownTimer pollTimer;   //轮询定时器
    /**
     * Set when a PayResultEvent with code 11 arrives, so that queryPayResult will ask the server
     * before the dialog reports failure.
     */
    private boolean payFailed = false;   //支付失败标志
    private boolean countdownExpired = false;  // true when scan timer times out
    private LinearLayout paySelectLayout;   //支付方式选择
    private LinearLayout payLayout;    //支付按钮区域
    private LinearLayout priceLayout;   //金额区域
    private LinearLayout qrLayout;     //支付二维码区域
    private ImageView qrImage;         //支付二维码
    private LinearLayout roleInfoLayout;   //角色信息区域
    private TextView qrHintText;
    private CustomNestRadioGroup payTypeGroup;
    private RadioButton alipayRadio;
    private RadioButton huabeiRadio;
    private RadioButton wxRadio;
    private TextView choosePayHint;
    private Button checkPayButton;
    /**
     * Either "zfb" or "wx", set by the click handlers before a pay starts; it is written into the
     * saved order JSON and the reports, and onWapPayInfo uses it to pick the Alipay path.
     */
    private String paymentChannel = "";
    private TextView discountText;
    private LinearLayout payTypeAutoLayout;
    private InitBean initBean;
    /**
     * Kept from startAlipay so that onWapPayInfo can call pay2 on the same controller once the
     * server replies.
     */
    private AliPayController alipayPayer;


    /**
     * Wires the radio-group check-pay button; it does nothing if the host activity is gone or
     * finishing.
     */
    private void initPayButtons() {
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        gameHintText.setVisibility(View.GONE);
        paySelectLayout.setVisibility(View.GONE);
        roleInfoLayout.setVisibility(View.GONE);
        // The radios are tested in a fixed order and only the first checked one is used; if none
        // is checked, the click does nothing.
        checkPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alipayRadio.isChecked()) {
                    paymentChannel = "zfb";
                    AliPayController alipayPayer = new AliPayController(PayDialogFragment.this.getActivity());
                    startAlipay(alipayPayer, "alipay_aop");
                    reportPurchase("roleo");
                } else if (huabeiRadio.isChecked()) {
                    paymentChannel = "zfb";
                    AliPayController alipayPayer = new AliPayController(PayDialogFragment.this.getActivity());
                    startAlipay(alipayPayer, "aliHbApp");
                    reportPurchase("roleo");
                } else if (wxRadio.isChecked()) {
                    paymentChannel = "wx";
                    startWechatPay();
                    reportPurchase("rolet");
                }

            }
        });
    }

    /**
     * Views are found by resource name through TwUtils.addRInfo; this must run before any click,
     * since the listener reads these fields.
     */
    private void bindPayViews(View view) {
        payTypeGroup = view.findViewById(TwUtils.addRInfo("id", "rgChoosePay"));
        alipayRadio = view.findViewById(TwUtils.addRInfo("id", "rbPayzfb"));
        huabeiRadio = view.findViewById(TwUtils.addRInfo("id", "rbPayHb"));
        wxRadio = view.findViewById(TwUtils.addRInfo("id", "rbPayWx"));
        checkPayButton = view.findViewById(TwUtils.addRInfo("id", "btnCheckPay"));
        initPayButtons();
    }

    /**
     * 启动支付宝支付
     *
     * @param alipayPayer
     * @param payType
     */
    private void startAlipay(final AliPayController alipayPayer, final String payType) {
        // A five-second guard keyed by "AliPayTag"; the same key is passed to setFastClickTrue
        // after a return from a pay page and when the Alipay app is missing.
        if (IsFastClickUtils.isFastClick(5000L, "AliPayTag")) {
            LogUtil.e("多次点击，返回...................");
        } else {
            // The order is stored before the request, with the paymentChannel the caller has just
            // set; a successful query later deletes it.
            saveOrder();
            this.alipayPayer = alipayPayer;

            // Channel ids "1" and "68", or the Eltator channel, fall back to a QR payment when the
            // Alipay app is missing. Other channels require the app.
            if (TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68") || ChannelControlManager.isEltator()) {
                // Missing Alipay app: the "aliQr" type makes onWapPayInfo show a QR code and turns
                // on the fallback polling rules.
                if (!CommonFunctionUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
                    useQrFallback = true;
                    launchPay("aliQr");
                } else {
                    // payType comes from the caller, either "alipay_aop" or "aliHbApp".
                    launchPay(payType);
                }
            } else {
                // Other channels ignore payType and always request "heepay_alipay", and only when
                // the app is installed.
                boolean isZfbInstalled = CommonFunctionUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone");
                if (!isZfbInstalled) {
                    ToastUtils.toastShow(getActivity(), "您的手机没有安装支付宝");
                    IsFastClickUtils.setFastClickTrue("AliPayTag");
                } else {
                    launchPay("heepay_alipay");
                }
            }
        }
    }

    /**
     * 上报购买事件
     *
     * @param act
     */
    private void reportPurchase(String act) {
        // Sends an SDK_PURCHASE event with the order number and the tag passed in, "roleo" from
        // the Alipay paths and "rolet" from WeChat; a JSONException is only printed, and the event
        // still goes out with whatever fields were put.
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("SDK_PURCHASE_ID", "13");
            purchase.put("ornum", payParams.getOrderID());
            purchase.put("gameroleid", act);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReportUtils.getDefault().onReport("SDK_PURCHASE", purchase);
    }

    /**
     * 显示二维码
     *
     * @param payType
     * @param url
     */
    private void showQrCode(String payType, String url) {
        // With no URL the user is told to retry and the layout stays as it was, with no polling
        // started.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.toastShow(getActivity(), "获取二维码失败，请重试");
            return;
        }
        // Any type other than "wxQr" gets the Alipay scan hint.
        if (payType.equals("wxQr")) {
            qrHintText.setText("使用微信扫一扫，快速支付");
        } else {
            qrHintText.setText("使用支付宝扫一扫，快速支付");
        }
        paySelectLayout.setVisibility(View.GONE);
        qrLayout.setVisibility(View.VISIBLE);
        payLayout.setVisibility(View.GONE);
        payTypeAutoLayout.setVisibility(View.GONE);
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url, qrImage, true);
        // Cleared before polling, so only the timer's onFinish can mark the wait as over.
        countdownExpired = false;
        startPollTimer();
    }

    /**
     * 查询支付结果
     *
     * @param showDialog
     */
    private void queryPayResult(boolean showDialog) {
        // Runs only after a failure event, a WeChat launch or a QR fallback; for example, an
        // in-app Alipay pay with no failure event never queries here.
        if (payFailed || wxLaunched || useQrFallback) {
            // The loading dialog is shown only for queries the user waits on; timer polls pass
            // false.
            Dialog dialog = showDialog ? LoadingDialogUtils.showLoading(getActivity(), "支付结果查询中", false) : null;
            final String orderId = payParams.getOrderID();
            final Dialog finalDlg = dialog;
            PaymentRepository.provide().query(orderId, new Contract.QueryCallback() {
                @Override
                public void onDataNotAvailable(int errorCode, String errorMsg) {
                    if (showDialog && finalDlg != null) {
                        finalDlg.cancel();
                    }
                    // While the QR code is still being polled, a failed query means not paid yet,
                    // so it returns quietly and the next tick asks again; after onFinish sets
                    // countdownExpired, a failure ends the dialog.
                    if (!countdownExpired && useQrFallback) {
                        return;
                    }
                    LogUtil.e("Payquery ret:" + errorCode + ":" + errorMsg);
                    // The order JSON, plus paymentChannel, goes to checkOrderResult keyed by the
                    // order id's hashCode; if the JSON edit fails, the plain payParams JSON is
                    // sent.
                    String json = JsonUtils.toJson(payParams);
                    try {
                        JSONObject obj = new JSONObject(json);
                        obj.put("paymentChannel", paymentChannel);
                        json = obj.toString();
                    } catch (JSONException e) {
                    }
                    SDKPlugin.getInstance().getPluginResultListener().checkOrderResult(orderId.hashCode(), json);
                    onPayFailed(errorMsg);
                }

                @Override
                public void onResultLoaded(QueryOrderResultBean result) {
                    if (showDialog && finalDlg != null) {
                        finalDlg.cancel();
                    }
                    ToastUtils.toastShow(getActivity(), result.getErrorMessage());
                    SDKPlugin.getInstance().getPluginResultListener().onResult(10, "pay success");
                    FrameworkLifecycleProxy.of().onPurchase(Intention.of().setExt(paymentChannel).setObj(payParams));
                    LogReportUtils.getDefault().onPayReport(payParams, paymentChannel, true);
                    SDKPlugin.getInstance().getPluginResultListener().deleteDatabaseOrder(payParams);
                    OrderDbUtils.getDefault().deleteOrder(getActivity(), payParams.getOrderID());
                    BindPhoneSwitchManager.getInstance().checkBindPhone(getActivity(), BindPhoneSwitchManager.TYPE_AFTER_RECHARGE);
                    dismiss();
                }
            });
        }
    }

    /**
     * 开始获取跑马灯
     */
    private void startMarquee() {
        // A null marquee keeps the notice bar hidden; otherwise the icon background is cleared,
        // the animation starts and the title is shown.
        PaymentRepository.provide().loadMarquee(new Contract.GetMarqueeCallback() {

            @Override
            public void onMarqueeLoaded(Marquee marquee) {
                if (marquee == null) {
                    notifyLayout.setVisibility(View.INVISIBLE);
                } else {
                    // setBackground exists only from API 16, so older devices get a transparent
                    // colour instead.
                    if (Build.VERSION.SDK_INT > 15) {
                        notifyImage.setBackground(null);
                    } else {
                        notifyImage.setBackgroundColor(PayDialogFragment.this.getResources().getColor(android.R.color.transparent));
                    }
                    notifyAnimation.start();
                    notifyLayout.setVisibility(View.VISIBLE);

                    // 设置滚动效果
                    marqueeText.setText(marquee.getTitle());
                    marqueeText.setFocusable(true);
                    marqueeText.setFocusableInTouchMode(true);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMsg) {
                LogUtil.e(errorMsg);
            }
        });
    }

    /**
     * 启动微信支付
     *
     * @param payType
     */
    private void startWxPay(String payType) {
        // Set before the request so that queryPayResult will run when the user comes back from the
        // pay page.
        wxLaunched = true;
        // This loading dialog is closed in onWapPayInfo or onPayFailed.
        LoadingDialogUtils.showLoading(getActivity(), "正在启动支付", true);
        viewModel.requestWapPay(TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gSessionObj.getUname(), payType, payParams);
    }

    /**
     * 启动微信支付
     */
    private void startWechatPay() {
        // A 300 ms double-click guard on the default key, shorter than the Alipay one.
        if (IsFastClickUtils.isFastClick(300L)) {
            LogUtil.e("多次点击，返回...................");
        } else {
            saveOrder();
            // Without the WeChat app the "wxQr" type shows a QR code; otherwise "wap_xw" returns a
            // URL that onWapPayInfo opens for result.
            boolean isWxInstalled = CommonFunctionUtils.isAppInstalled(getActivity(), "com.tencent.mm");
            if (!isWxInstalled) {
                useQrFallback = true;
                startWxPay("wxQr");
                return;
            }
            String payType = "wap_xw";
            startWxPay(payType);
        }
    }

    /**
     * 支付失败处理
     *
     * @param msg
     */
    private void onPayFailed(String msg) {
        // Common end for failed requests and failed queries: it closes the loading dialog, shows
        // the message, reports code 11 with "pay fail" and dismisses.
        LoadingDialogUtils.dismissLoading();
        ToastUtils.toastShow(getActivity(), msg);
        SDKPlugin.getInstance().getPluginResultListener().onResult(11, "pay fail");
        dismiss();
    }

    /**
     * 订单保存处理
     */
    private void saveOrder() {
        // Serialises payParams, adds paymentChannel and stores the result under the order id; if
        // the JSON edit fails, the plain serialisation is stored.
        String json = JsonUtils.toJson(payParams);
        try {
            JSONObject obj = new JSONObject(json);
            obj.put("paymentChannel", paymentChannel);
            json = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Order order = new Order();
        order.setOrderId(payParams.getOrderID());
        order.setPayParams(json);
        OrderDbUtils.getDefault().saveOrderInfo(getActivity(), order);

    }

    /**
     * 拉起支付
     */
    private void launchPay(String channel) {
        // Same request as startWxPay, but without setting wxLaunched, so Alipay results are not
        // queried on return unless another flag is set.
        LoadingDialogUtils.showLoading(getActivity(), "正在启动支付", true);
        viewModel.requestWapPay(TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gSessionObj.getUname(), channel, payParams);
    }

    @Override
    protected PayPresenter provide() {
        // Builds the PayPresenter with this fragment as its view.
        return new PayPresenter(this);
    }

    /**
     * The server's answer for the chosen pay type: a QR pay type shows the code and polls the
     * order state, Alipay starts the Alipay wrapper, WeChat opens its pay page (the query follows
     * in onActivityResult).
     */
    public void onWapPayInfo(String payType, RechargeWebJavaBean bean) {
        // Closes the loading dialog opened by launchPay or startWxPay.
        LoadingDialogUtils.dismissLoading();
        // QR types are tested first, so both "aliQr" and "wxQr" show a code whatever
        // paymentChannel holds.
        if (payType.equals("aliQr") || payType.equals("wxQr")) {
            showQrCode(payType, bean.getData().getPay_info());
        } else if (paymentChannel.equals("zfb")) {
            // In-app Alipay: the server's pay info is handed to the controller kept by
            // startAlipay.
            alipayPayer.pay2(bean.getData().getPay_info());
        } else {
            // WeChat "wap_xw": the pay info is opened as a URL with request code 0, and
            // onActivityResult then queries the order.
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getData().getPay_info())), 0);
        }
    }

    /**
     * A failed pay-info request ends the dialog with the server's message.
     */
    public void onWapPayFailed(int errorCode, String msg) {
        onPayFailed(msg);
    }

    /**
     * Reports success here, then runs the code-10 branch of onEventMainThread, which reports,
     * deletes the order and dismisses.
     */
    public void onQuerySuccess(QueryOrderResultBean result) {
        SDKPlugin.getInstance().getPluginResultListener().onResult(10, "pay success");
        onEventMainThread(new PayResultEvent(10, "pay success"));
    }

    /**
     * A failed query ends the dialog through onPayFailed.
     */
    public void onQueryFailed(int errorCode, String msg, String tradeNo) {
        onPayFailed(msg);
    }

    /**
     * 启动对时器
     */
    private void startPollTimer() {
        // Runs for two minutes and polls every five seconds, about 24 silent queries; onFinish
        // marks the wait as expired and makes one last query, whose failure ends the dialog.
        pollTimer = new CountDownTimer(2 * 60 * 1000, 5 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                queryPayResult(false);
            }

            @Override
            public void onFinish() {
                countdownExpired = true;
                queryPayResult(false);
            }
        };
        pollTimer.start();
    }


    @Override
    public void dismiss() {
        // dismissAllowingStateLoss avoids an exception when async callbacks dismiss after the
        // state is saved; cancelling the timer stops polling once the dialog is closed.
        super.dismissAllowingStateLoss();
        Constants.TWPAYDIALOGSHOWING = false;
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    @Override
    public String getLayoutId() {
        // Layout resource name, resolved by the base class.
        return "eltator_dialog_pay";
    }

    @Override
    public void initView(View view) {
        // With no bundle, or no TWPayParams in it, the dialog closes at once without sending any
        // result.
        Bundle bundle = getArguments();
        if (bundle != null) {
            payParams = (TWPayParams) bundle.getSerializable("TWPayParams");
            if (payParams == null) {
                dismissAllowingStateLoss();
                return;
            }
            Constants.ISPAYCALLBACK = false;


            // Back reports code 33 with "pay cancel" and closes the dialog; Menu is consumed;
            // other keys pass through.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        LogUtil.i("onkeydown");

                        SDKPlugin.getInstance().getPluginResultListener().onResult(33, "pay cancel");
                        // 拦截事件不向下传递
                        PayDialogFragment.this.dismiss();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                        return true;
                    }
                    return false;
                }
            });
            // Registered here and unregistered in onDestroyView, so PayResultEvent reaches
            // onEventMainThread only while the view exists.
            EventBus.getDefault().register(this);
            // Outside touches do not close the dialog, so it is left only by the close button, the
            // back key or a result.
            getDialog().setCanceledOnTouchOutside(false);
            notifyLayout = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_notify"));
            paySelectLayout = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_pay_select"));
            priceLayout = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_price"));
            payLayout = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_pay"));
            notifyLayout.setVisibility(View.INVISIBLE);
            marqueeText = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_notify"));
            notifyImage = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_pay_notify"));
            notifyAnimation = (AnimationDrawable) getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_pay_notify_anim"));
            // 判断是否显示游戏公告
            if (!TextUtils.isEmpty(TwBaseInfo.gSessionObj.getUname())) {
                startMarquee();
            }
            closeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
            closeButton.setOnClickListener(this);
            serviceNameText = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_service_name"));
            serviceNameText.setOnClickListener(this);
            gameNameText = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_game_name"));
            priceText = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_price"));
            gameHintText = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_game_hint"));
            wxPayLayout = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_wxpay"));
            wxPayLayout.setOnClickListener(this);
            zfbPayLayout = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_zfbpay"));
            qrLayout = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_qr"));
            zfbPayLayout.setOnClickListener(this);
            // 大区服务器号角色信息显示
            roleInfoLayout = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_roleinfo"));
            qrImage = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_qr"));
            qrHintText = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_select_qr"));
            choosePayHint = view.findViewById(TwUtils.addRInfo("id", "tvChoosePay"));
            gameNameText.setVisibility(View.GONE);

            LogReportUtils.getDefault().onOrderReport(payParams);
            FrameworkLifecycleProxy.of().onCheckout(Intention.of().setObj(payParams));
            payTypeAutoLayout = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_pay_type_auto"));
            // If the extension does not parse, the layout's default texts stay.
            ExtensionBean extensionBean = (ExtensionBean) JsonUtils.fromJson(payParams.getExtension(), ExtensionBean.class);
            if (extensionBean != null) {
                priceText.setText(extensionBean.getBody_block());
                gameHintText.setText(extensionBean.getDesc_block());
                serviceNameText.setText(extensionBean.getTitle_block());
            }
            discountText = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_price_discount"));
            // The discount view may be missing from the layout; when has_discount is 1, the label
            // is shown and the after-discount amount replaces body_block in priceText.
            if (discountText != null) {
                if (extensionBean != null && extensionBean.getHas_discount() == 1) {
                    discountText.setVisibility(View.VISIBLE);
                    discountText.setText(extensionBean.getDiscount_label());
                    priceText.setText(extensionBean.getAfter_discount_money());
                } else {
                    discountText.setVisibility(View.GONE);
                }
            }
            payLayout.setVisibility(View.VISIBLE);
            payTypeAutoLayout.setVisibility(View.GONE);
            // Only the pay methods the server offers stay on show.
            PaymentRepository.provide().loadPayChannel(new Contract.GetPayChannelCallback() {
                @Override
                public void onPayChannelLoaded(RetPayTypeBean bean) {
                    if (bean.getData() != null && bean.getData().getPayType() != null) {
                        zfbPayLayout.setVisibility(bean.getData().getPayType().contains("zfb") ? View.VISIBLE : View.GONE);
                        wxPayLayout.setVisibility(bean.getData().getPayType().contains("wx") ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void onDataNotAvailable(int errorCode, String errorMsg) {
                    LogUtil.e(errorMsg);
                }
            });
            // The event with id "12" is sent through addViewInflateFinishReport along with the
            // view, unlike the "13" clicks sent by reportPurchase.
            JSONObject purchase = new JSONObject();
            try {
                purchase.put("SDK_PURCHASE_ID", "12");
                purchase.put("ornum", payParams.getOrderID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            addViewInflateFinishReport(view, true, "SDK_PURCHASE", purchase);
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resets the Alipay click guard, then queries with a loading dialog; this runs for any
        // request code.
        IsFastClickUtils.setFastClickTrue("AliPayTag");
        LogUtil.i("onActivityResult pay");
        queryPayResult(true);
    }

    @Override
    public void onClick(View v) {
        // Every click marks the dialog as showing; the close branch clears it again through
        // dismiss.
        Constants.TWPAYDIALOGSHOWING = true;
        if (v == closeButton) {
            // Dismiss first, then report code 33 with "pay cancel".
            dismiss();
            SDKPlugin.getInstance().getPluginResultListener().onResult(33, "pay cancel");
        } else if (v == wxPayLayout) {
            paymentChannel = "wx";
            startWechatPay();
            reportPurchase("rolet");
        } else if (v == zfbPayLayout) {
            // The Alipay row always asks for "alipay_aop", never the installment type.
            paymentChannel = "zfb";
            AliPayController alipayPayer = new AliPayController(PayDialogFragment.this.getActivity());
            startAlipay(alipayPayer, "alipay_aop");
            reportPurchase("roleo");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        Constants.TWPAYDIALOGSHOWING = false;
    }

    /**
     * Code 10 cleans up and dismisses; code 11 defers to a server query; code 33 shows a cancel
     * text; 10033 shows the event's own message; any other code leaves msgResult empty before the
     * toast and dismiss.
     */
    public void onEventMainThread(PayResultEvent event) {
        LogUtil.i("onEventMainThread - PayResultEvent=" + event.getPayCode());

        String msgResult = "";

        if (event.getPayCode() == 10) {
            msgResult = "支付成功";
            LogReportUtils.getDefault().onPayReport(payParams, paymentChannel, true);
            SDKPlugin.getInstance().getPluginResultListener().deleteDatabaseOrder(payParams);
            OrderDbUtils.getDefault().deleteOrder(getActivity(), payParams.getOrderID());
            BindPhoneSwitchManager.getInstance().checkBindPhone(getActivity(), BindPhoneSwitchManager.TYPE_AFTER_RECHARGE);
            dismiss();
        } else if (event.getPayCode() == 11) {
            // With payFailed set, the server query decides between success and onPayFailed, and
            // the method returns before the toast below.
            payFailed = true;
            queryPayResult(true);
            return;
        } else if (event.getPayCode() == 33) {
            msgResult = "支付取消";
        }

        // A separate test after the chain, so code 10033 takes the event's message.
        if (event.getPayCode() == 10033) {
            msgResult = event.getMsg();
        }
        ToastUtils.toastShow(getActivity(), msgResult);
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        //根据屏幕尺寸调整dialog大小
        DisplayMetrics metrics = new DisplayMetrics();
        // Sizes the dialog window from the screen metrics every time the dialog starts.
        PayDialogFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (getDialog() != null && getDialog().getWindow() != null) {
            // 横屏和竖屏的宽高进行判定
            if (metrics.widthPixels > metrics.heightPixels) {
                // In landscape both sides come from the height, in portrait from the width; for
                // example 1920x1080 gives 864x918, and 1080x1920 also gives 864x918.
                getDialog().getWindow().setLayout((int) (metrics.heightPixels * 0.80), (int) (metrics.heightPixels * 0.85));
            } else {
                getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.8), (int) (metrics.widthPixels * 0.85));
            }
        }
    }

}
