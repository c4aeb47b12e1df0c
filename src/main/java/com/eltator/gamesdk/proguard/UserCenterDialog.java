/*
 * Builds the user-center panel shown over the game. It binds the menu views, restyles the top bar
 * by channel, and starts two requests whose replies fill in state later: the game style data
 * (gameCssBean) drives the QR-scan button, the unread-chat badge and the website and forum links,
 * and the notice list drives the red dot. Each menu click either opens another dialog, opens a
 * page in TwCommonWebActivity, or starts a QR scan. The dialog registers on EventBus in initView
 * and unregisters in onDestroyView, so account events close it and notice events query the red dot
 * again. Showing it hides the floating ball, and dismissing it shows the ball again unless
 * isQrLoginSucc has been set.
 */
package com.eltator.gamesdk.proguard;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.AccountChangeEvent;
import com.eltator.gamesdk.eventbus.event.AccountUpgradeEvent;
import com.eltator.gamesdk.eventbus.event.LiveChatEvent;
import com.eltator.gamesdk.eventbus.event.RedPointShowEvent;
import com.bumptech.glide.Glide;
import com.eltator.gamesdk.internal.MD5;
import com.eltator.gamesdk.internal.eltator.PlayerIdHelper;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.GameEventBean;
import com.eltator.gamesdk.net.model.GetGameCssBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.proguard.com.DismissListener;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.ui.FloatingBallWindow;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.zxing.IQRScanLoginSuccessListener;
import com.eltator.gamesdk.zxing.ZxingManager;
import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UserCenterDialog extends BaseDialogFragment implements View.OnClickListener {

    private Button eltator_btn_pay_record, eltator_btn_scan_qr;//支付记录与扫码按钮
    private TextView eltator_tv_account, eltator_tv_official_website, eltator_tv_gift_bag, eltator_tv_announcement, eltator_tv_forum, eltator_tv_user_account,
            eltator_tv_customer_service, newMessageText;//账号,官网,礼包,公告,论坛,玩家ID,客服,新客服
    private ImageView eltator_iv_close_dia, eltator_iv_red_dot, eltator_iv_envelope;//关闭,小红点,红包
    private LinearLayout eltator_ll_top, menu1, menu2;//顶部标题和底部按钮栏,menu
    private ImageView eltator_iv_personicon;//icon
    /**
     * Stays null until a getGameCss reply with data arrives. The website and forum handlers then
     * fall back to fixed links, and the customer-service handler passes it on as it is.
     */
    public GetGameCssBean gameCssBean;

    /**
     * tradingCenterText and floatHideText are created only by addExtraMenuEntries, so they stay
     * null when the cached init data is missing. onClick compares views to them by identity, which
     * a null never matches.
     */
    private TextView tradingCenterText;
    private TextView floatHideText;
    /**
     * Set only from the cached init data, and only when it parses. The trading-center click checks
     * it for null before reading the prepaid URL.
     */
    private InitBean initBean;
    /**
     * 扫码登录成功标记
     */
    private boolean isQrLoginSucc = false;

    private final FragmentManager fm = getFragmentManager();

    /**
     * Reads the init data cached under "INITLOGINDATA" and adds the float-hide and trading-center
     * entries to the two menu rows. Nothing is added when the cache is empty or does not parse. It
     * copies eltator_tv_account's layout params and uses menu1 and menu2, so it must run after
     * initView has bound those views.
     */
    private void addExtraMenuEntries(){
        String initLoginData = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
        if (!TextUtils.isEmpty(initLoginData)){
            InitBean initBean = JsonUtils.fromJson(initLoginData, InitBean.class);
            if (initBean == null){
                return;
            }else {
                this.initBean = initBean;
            }
            //浮标与交易
            floatHideText = new TextView(getActivity());
            floatHideText.setText("浮标隐藏");
            floatHideText.setGravity(Gravity.CENTER);
            floatHideText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            // Both TextViews and the placeholder are given the same LayoutParams object as
            // eltator_tv_account, so they take its size and weight in the rows.
            floatHideText.setLayoutParams(eltator_tv_account.getLayoutParams());
            floatHideText.setTextColor(getResources().getColor(TwUtils.addRInfo("color", "eltator_dec_text_black_color")));
            Drawable drawable = getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_ic_float_hide"));
            floatHideText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            // The drawable padding is 5dp turned into pixels with the display density, for example
            // 15 px at a density of 3.0.
            floatHideText.setCompoundDrawablePadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics()));
            floatHideText.setOnClickListener(this);


            tradingCenterText = new TextView(getActivity());
            tradingCenterText.setText("交易中心");
            tradingCenterText.setGravity(Gravity.CENTER);
            tradingCenterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tradingCenterText.setLayoutParams(eltator_tv_account.getLayoutParams());
            tradingCenterText.setTextColor(getResources().getColor(TwUtils.addRInfo("color", "eltator_dec_text_black_color")));
            Drawable drawable1 = getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_ic_trading_center"));
            tradingCenterText.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
            tradingCenterText.setCompoundDrawablePadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics()));
            tradingCenterText.setOnClickListener(this);

            //占位
            View placeholder = new View(getActivity());
            // The placeholder fills the menu2 slot when only one real entry is added to the rows.
            placeholder.setLayoutParams(eltator_tv_account.getLayoutParams());
            // Worked cases: showBuoy 1 with no prepaid URL puts float-hide in menu1 and the
            // placeholder in menu2. Any other showBuoy with a URL puts the trading center in menu1
            // and the placeholder in menu2. showBuoy 1 with a URL puts the trading center in menu1
            // and float-hide in menu2. Any other showBuoy with no URL adds nothing.
            if (initBean.getData().getUiConfig().getShowBuoy() == 1 && TextUtils.isEmpty(initBean.getData().getUiConfig().getPrepaidUrl())){//显示浮标，没有交易中心
                menu1.addView(floatHideText);
                menu2.addView(placeholder);
            }else if (!TextUtils.isEmpty(initBean.getData().getUiConfig().getPrepaidUrl()) && initBean.getData().getUiConfig().getShowBuoy() != 1){//交易中心有地址，显示交易中心
                menu1.addView(tradingCenterText);
                menu2.addView(placeholder);
            }else if (initBean.getData().getUiConfig().getShowBuoy() == 1 && !TextUtils.isEmpty(initBean.getData().getUiConfig().getPrepaidUrl())){
                menu1.addView(tradingCenterText);
                menu2.addView(floatHideText);
            }

        }
    }

    /**
     * Passes an empty event key to the three-argument form.
     */
    private void openWebPage(final String title, final String url) {
        openWebPage(title, url, "");
    }

    /**
     * 打开链接
     *
     * @param title
     * @param url
     */
    private void openWebPage(final String title, final String url, String eventKey) {
        // Only url and eventKey go into the Intent, as the "url" and "action" extras.
        mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class).putExtra("url", url).putExtra("action", eventKey));
    }

    /**
     * 获取css数据
     **/
    private void loadGameCss() {
        // With no logged-in user, or an empty token, phpsessid is sent as an empty string. uid
        // comes from the session object in every case.
        String tokenHead = "";
        if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getToken())) {
            tokenHead = TWSDK.getInstance().getUser().getToken();
        }
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("getGameCss")
                .addParams("phpsessid", tokenHead)
                .addParams("uid", TwBaseInfo.gSessionObj.getUid())
                .build()
                .execute(new Callback(GetGameCssBean.class) {
                    @Override
                    protected void onNext(BaseData data) {
                        onCssLoaded((GetGameCssBean) data);
                    }

                    @Override
                    protected void onError(int ret, String msg) {

                    }
                });
    }

    protected void onCssLoaded(GetGameCssBean bean) {
        // A reply without data is ignored as an error is, so gameCssBean stays null.
        if (bean.getData() == null) {
            return;
        }
        gameCssBean = bean;
        if (newMessageText != null) {
            // The badge shows only when onkf_unread is exactly 1; any other value hides it.
            if (bean.getData().getOnkf_unread() == 1) {
                newMessageText.setVisibility(View.VISIBLE);
            } else {
                newMessageText.setVisibility(View.GONE);
            }
        }
        // scanSwitch 1 shows the scan button, and any other value hides it.
        eltator_btn_scan_qr.setVisibility(bean.getData().getScanSwitch() == 1 ? View.VISIBLE : View.GONE);
        // When both the scan button and the event envelope are visible, the envelope gets a 5dp
        // left margin converted with dip2px. The cast needs the envelope's parent to be a
        // LinearLayout.
        if (eltator_btn_scan_qr.getVisibility() == View.VISIBLE && eltator_iv_envelope.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) eltator_iv_envelope.getLayoutParams();
            lp.setMargins(TwUtils.dip2px(mContext, 5), 0, 0, 0);
            eltator_iv_envelope.setLayoutParams(lp);
        }
    }

    /**
     * 获取公告状态
     **/
    private void loadNotices() {
        // type is always "1". The user name is sent only when a logged-in user has a non-empty
        // name, and otherwise an empty string is sent.
        TwHttpUtils.getInstance()
                .postDATAS_URL()
                .addDo("get_gg")
                .addParams("type", "1")
                .addParams("uname", TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getUsername()) ? TWSDK.getInstance().getUser().getUsername() : "")
                .build().
                execute(new Callback(NoticeBean.class) {
                    @Override
                    protected void onNext(BaseData data) {
                        onNoticesLoaded((NoticeBean) data);
                    }

                    protected void onError(int ret, String msg) {

                    }
                });
    }

    /**
     * 提示小红点
     *
     * @param bean
     */
    protected void onNoticesLoaded(NoticeBean bean) {
        // The red dot shows as soon as one notice has read 0. It is hidden when every notice is
        // read or the list is empty.
        for (int i = 0; i < bean.getData().size(); i++) {
            if (bean.getData().get(i).getRead() == 0) {
                eltator_iv_red_dot.setVisibility(View.VISIBLE);
                return;
            }
        }
        //都阅读后，不显示
        eltator_iv_red_dot.setVisibility(View.GONE);
    }

    /**
     * 扫码登录
     */
    private void startQrScan() {
        // The flag is set before dismiss so that onDismiss skips the FloatingBallWindow
        // notification.
        ZxingManager.getInstance().startScan(new IQRScanLoginSuccessListener() {
            @Override
            public void onQRLoginSuccess() {
                isQrLoginSucc = true;
                UserCenterDialog.this.dismiss();
            }
        });
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_user_center";
    }

    @Override
    public void initView(View view) {
        // Registering before the views are bound is paired with the unregister in onDestroyView.
        // The event handlers below therefore run only while this view exists.
        EventBus.getDefault().register(this);
        menu1 = view.findViewById(TwUtils.addRInfo("id", "linear_menu_1"));
        menu2 = view.findViewById(TwUtils.addRInfo("id", "linear_menu_2"));
        eltator_btn_pay_record = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_pay_record"));
        eltator_btn_scan_qr = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_scan_qr"));
        eltator_ll_top = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_top"));
        eltator_iv_personicon = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_personicon"));
        //切换面板颜色

        if (TwBaseInfo.gChannelId == null) {
            // The channel id is filled in once from the ELTATOR_CHANNELID meta-data, and a missing
            // or zero value gives 67. The checks below call equals on it, so it must be non-null
            // by then.
            int channelId = TWHttpUtils.getIntFromMetaData(TWSDK.getInstance().getApplication(), "ELTATOR_CHANNELID");
            channelId = channelId == 0 ? 67 : channelId;
            TwBaseInfo.gChannelId = Integer.toString(channelId);
        }
        // Channels other than "1" and "68" that are not isEltator get the plain top bar and lose
        // the person icon.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {//非默认渠道
            // 版本判断与替换
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setBackground is available only from API 16. The setBackgroundColor call that
                // follows sets the colour on every API level.
                eltator_ll_top.setBackground(null);
            }
            eltator_ll_top.setBackgroundColor(0xff3389ec);//设置顶部背景
            eltator_btn_pay_record.setTextColor(0xff3389ec);//设置支付记录字体颜色
            eltator_iv_personicon.setVisibility(View.GONE);//隐藏顶部图标
        }
        //隐藏官方特殊素材
        if ((TwBaseInfo.gChannelId.equals("1") && "1".equals(TwBaseInfo.gEltatorLogo)) || ChannelControlManager.getChannelConfigured() == 2) {
            // This is the same restyle for channel "1" with gEltatorLogo "1", or for channel config
            // 2. Both blocks can run, with the same result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                eltator_ll_top.setBackground(null);
            }
            eltator_ll_top.setBackgroundColor(0xff3389ec);//设置顶部背景
            eltator_btn_pay_record.setTextColor(0xff3389ec);//设置支付记录字体颜色
            eltator_iv_personicon.setVisibility(View.GONE);//隐藏顶部图标
        }
        //点击事件
        eltator_btn_pay_record.setOnClickListener(this);
        eltator_btn_scan_qr.setOnClickListener(this);
        eltator_tv_account = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_account"));
        eltator_tv_account.setOnClickListener(this);
        eltator_tv_official_website = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_official_website"));
        eltator_tv_official_website.setOnClickListener(this);
        eltator_tv_gift_bag = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_gift_bag"));
        eltator_tv_gift_bag.setOnClickListener(this);
        eltator_tv_announcement = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_announcement"));
        eltator_tv_announcement.setOnClickListener(this);
        eltator_tv_forum = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_forum"));
        eltator_tv_forum.setOnClickListener(this);
        eltator_tv_user_account = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_user_account"));
        // The player-id view gets no click listener; it only shows the id set below.
        eltator_tv_customer_service = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_customer_service"));
        eltator_tv_customer_service.setOnClickListener(this);
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);

        eltator_iv_red_dot = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_red_dot"));
        // findViewById returns null when the layout has no such id. For that reason onCssLoaded
        // and the live-chat handler check newMessageText before using it.
        newMessageText = view.findViewById(TwUtils.addRInfo("id", "tvNewMesg"));

        //显示玩家id
        eltator_tv_user_account.setText(PlayerIdHelper.getInstance().getPlayerId(getActivity()));
        eltator_iv_envelope = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_envelope"));//红包 （活动）

        //获取公告状态
        loadNotices();

        //获取css数据
        loadGameCss();

        // Must come after eltator_tv_account and the menu rows are bound above.
        addExtraMenuEntries();

        addViewInflateFinishReport(view, new String[]{"160"});

        // getArguments() must return a Bundle, or this line throws. A Bundle without
        // "gameEventBean" just hides the envelope.
        final GameEventBean gameEventBean = (GameEventBean) getArguments().getSerializable("gameEventBean");

        // The envelope shows, with its icon loaded by Glide, only when the event info reports
        // status true.
        if (gameEventBean != null && gameEventBean.getData().getEventInfo().isStatus()) {
            eltator_iv_envelope.setVisibility(View.VISIBLE);
            //红包 icon
            Glide.with(getActivity()).load(gameEventBean.getData().getEventInfo().getIcon()).into(eltator_iv_envelope);
            eltator_iv_envelope.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a logged-in user holding a token, the link carries an empty token
                    // and userid 0.
                    String tokenHead = "";
                    int uid = 0;
                    if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getToken())) {
                        tokenHead = TWSDK.getInstance().getUser().getToken();
                        uid = TWSDK.getInstance().getUser().getUserID();
                    }

                    // For example, address A and token T give "A?token=T". Each parameter below is
                    // then appended as "&key=value".
                    String resultLink = gameEventBean.getData().getEventInfo().getAddress() + "?token=" + tokenHead;

                    //拼接链接上的参数
                    TWUserExtraData twUserExtraData = JsonUtils.fromJson(TwConnectSDK.getInstance().getUserExtraDataString(), TWUserExtraData.class);
                    try {
                        // Missing role data shows a toast asking the player to enter the game
                        // first, and no page opens.
                        if (twUserExtraData == null || TextUtils.isEmpty(twUserExtraData.getRoleID()) || TextUtils.isEmpty(twUserExtraData.getRoleName())) {
                            ToastUtils.toastShow(getActivity(), "请先进入游戏");
                            return;
                        }
                        // HashMap iteration order is not fixed, so the parameter order in the link
                        // can vary. Values are turned into text with + "", so a null server id
                        // becomes "null".
                        Map<String, Object> map = new HashMap<>();
                        map.put("role_id", twUserExtraData.getRoleID());
                        map.put("role_name", twUserExtraData.getRoleName());
                        map.put("server_id", twUserExtraData.getServerID());
                        map.put("server_name", twUserExtraData.getServerName());
                        map.put("userid", uid);
                        map.put("game_id", TwBaseInfo.gAppId);
                        map.put("platform", "pc");

                        String key;
                        String value;
                        StringBuffer buffer = new StringBuffer();
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            key = entry.getKey() + "";
                            value = entry.getValue() + "";
                            buffer.append("&")
                                    .append(key)
                                    .append("=")
                                    .append(URLEncoder.encode(value, "utf-8"));
                        }
                        resultLink += buffer.toString();
                        // Unlike openWebPage, this Intent carries directLoad true and no action
                        // extra.
                        startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("directLoad", true).putExtra("url", resultLink));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            eltator_iv_envelope.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {

        // Dispatch is by view identity. The else-if chain handles at most one branch, and the
        // separate ifs below each test the view again. The website and forum branches return as
        // soon as they open a page from the style data.
        if (v == eltator_tv_account) {//账号
            LogReportUtils.getDefault().onIntervalReport("190");
            AccountDialog accountDialog = new AccountDialog();
            accountDialog.setListener(new DismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing the account dialog closes this one too. The flag stops onDismiss
                    // from notifying FloatingBallWindow.
                    isQrLoginSucc = true;
                    // Closing this dialog while the account dialog is still shown only removes the
                    // panel; the account dialog is shown separately under its own tag.
                    UserCenterDialog.this.dismiss();
                }
            });
            accountDialog.show(getFragmentManager(), "twUserCenterDialog");
        } else if (eltator_tv_gift_bag == v) {//礼包
            LogReportUtils.getDefault().onIntervalReport("400");
            GiftBagDialog giftBagDialog = new GiftBagDialog();
            giftBagDialog.show(getFragmentManager(), "twGiftBagDialog");
        } else if (eltator_btn_pay_record == v) {//支付记录
            LogReportUtils.getDefault().onIntervalReport("170");
            PayRecordDialog payRecordDialog = new PayRecordDialog();
            payRecordDialog.show(getFragmentManager(), "twNoticeDialog");
        } else if (eltator_btn_scan_qr == v) {  //扫描按钮
            startQrScan();
        }else if (v == tradingCenterText){//交易中心
            // The prepaid URL is read again from initBean on each click, so the link comes from
            // the same cached init data that built the menu.
            if (initBean != null && !TextUtils.isEmpty(initBean.getData().getUiConfig().getPrepaidUrl())){
                startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", initBean.getData().getUiConfig().getPrepaidUrl()));
            }

        }


        //打开公告dialog
        if (v == eltator_tv_announcement) {
            LogReportUtils.getDefault().onIntervalReport("460");
            NoticeDialog noticeDialog = new NoticeDialog();
            noticeDialog.show(getFragmentManager(), "twNoticeDialog");
        }

        //关闭用户中心
        if (v == eltator_iv_close_dia) {
            dismiss();//关闭UserCenterDialog
        }

        //官网
        if (v == eltator_tv_official_website) {
            LogReportUtils.getDefault().onIntervalReport("380");
            // A download_url from the style data is used as it is. Otherwise the signed fallback
            // link below is built.
            if (gameCssBean != null && !TextUtils.isEmpty(gameCssBean.getData().getDownload_url())) {
                openWebPage("游戏圈", gameCssBean.getData().getDownload_url(), "390");
                return;
            }
            // The sign is the MD5 of session id, time in seconds, uid and a fixed suffix, joined
            // in that order. For example, session "s", time 1000 and uid 7 hash "s10007" followed
            // by the suffix.
            openWebPage("游戏官网", "https://www.game-portal.example/api/hdlogin/sdk_android.php?phpsessid=" + TwBaseInfo.gSessionObj.getSessionid() + "&userid=" + TwBaseInfo.gSessionObj.getUid() + "&time=" + (System.currentTimeMillis() / 1000) + "&sign=" + MD5.getMD5String(TwBaseInfo.gSessionObj.getSessionid() + (System.currentTimeMillis() / 1000) + TwBaseInfo.gSessionObj.getUid() + "YOUR_SIGN_SALT") + "&url=http://m.game-portal.example/wap/", "390");
        }

        //客服
        if (v == eltator_tv_customer_service) {
            LogReportUtils.getDefault().onIntervalReport("530");
            // gameCssBean is passed even when no style reply has arrived yet, in which case it is
            // null.
            ContactCustomerDialog.showDialog(getActivity(), gameCssBean);

        }

        //论坛
        if (v == eltator_tv_forum) {
            LogReportUtils.getDefault().onIntervalReport("510");
            if (gameCssBean != null && !TextUtils.isEmpty(gameCssBean.getData().getGame_url())) {
                openWebPage("游戏圈", gameCssBean.getData().getGame_url(), "520");
                return;
            }
            // With no forum URL yet, the style data is requested again for a later click, while
            // this click opens the fixed forum page at once.
            loadGameCss();
            openWebPage("游戏圈", "https://m.game-portal.example/club/", "520");
        }

        if (v == floatHideText){
            HideFloatHintDialog hideFloatHintDialog = new HideFloatHintDialog();
            hideFloatHintDialog.show(getFragmentManager(), "twFloatHideHintDialog");
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each initView registers again. EventBus throws if a subscriber registers twice, so
        // unregistering here lets a rebuilt view register again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base dismissal runs first; the floating-ball step only adds to it.
        super.onDismiss(dialog);
        //扫码登录成功或账号弹窗已处理时，不再通知
        if (!isQrLoginSucc) {
            FloatingBallWindow.getInstance().showFloatButton();
        }
    }

    /*跨页面刷新*/

    /**
     * 账号升级刷新
     *
     * @param event
     */
    public void onEvent(AccountUpgradeEvent event) {
        // In this EventBus, plain onEvent runs on the posting thread, while the onEventMainThread
        // handlers run on the main thread. As isQrLoginSucc is normally false here, onDismiss
        // shows the floating ball again.
        dismiss();
    }

    /**
     * 登录切换账号刷新
     *
     * @param event
     */
    public void onEventMainThread(AccountChangeEvent event) {
        // Runs on the main thread. It closes the panel on an account switch, just as an upgrade
        // does.
        dismiss();
    }

    public void onEvent(RedPointShowEvent event) {
        // Only a read value of "0" triggers a new notice query. equals is called on getRead(), so
        // a null value throws.
        if (event.getRead().equals("0")) {
            loadNotices();
        }
    }


    public void onEventMainThread(LiveChatEvent event) {
        // A live-chat event hides the new-message badge, when the layout has one.
        if (newMessageText != null) {
            newMessageText.setVisibility(View.GONE);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Hidden after super.show, which commits the fragment transaction. onDismiss shows the
        // ball again unless a QR login or the account dialog closed the panel.
        FloatingBallWindow.getInstance().hideFloatButtonIfAllowed();
    }

}
