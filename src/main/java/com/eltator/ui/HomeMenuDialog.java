/*
 * Shows a personal-center dialog whose content frame holds one child page at a time. The page is
 * chosen either by three radio buttons (account, announcement, server) or by a menu list filled
 * from a loaded config. initView builds the views, puts an account page in the frame, creates the
 * empty menu adapter and asks the view model to load the config. applyConfig and showErrorCode are
 * the public entry points for that result. Radio checks and menu selection are kept exclusive:
 * picking a menu item clears the radio group, and checking a radio resets the menu selection to
 * -1.
 */
package com.eltator.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.internal.usercenter.eltator.AccountFragment;
import com.eltator.gamesdk.internal.usercenter.eltator.AnnouncementFragment;
import com.eltator.gamesdk.internal.usercenter.view.HorizontalListView;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.MobileInfoUtil;
import com.eltator.gamesdk.utils.TwUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeMenuDialog extends AbsDialogFragmentViewController<PersonalCenterViewModel> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Argument key read in initView; its string value is handed to the first account page under
     * the key "jump".
     */
    public static final String CHILD_JUMP_KEY = "child_jump";
    public ImageView closeButton;

    public RadioGroup accountMenu;
    public RadioButton accountRadio;
    public RadioButton announcementRadio;
    public RadioButton serverRadio;
    public FrameLayout contentFrame;
    public TextView userNameView;
    public AdapterView menuListView;
    public MenuAdapter menuAdapter;
    public LinearLayout menuLayout;


    @Override
    public String getLayoutId() {
        return "eltator_dialog_home_menu";
    }

    /**
     * 弹出第三方页面提示,同意后切换Item
     */
    private static void openThirdTips(final HomeMenuDialog dialogFragment, final int position, String tips) {
        // Non-cancelable two-button prompt: the left button only dismisses, so the current page
        // stays; only the right button dismisses and then switches to the given position.
        TwCommomDialog twCommomDialog = new TwCommomDialog();
        twCommomDialog.setTitle("温馨提示");
        twCommomDialog.setShowOneBtn(false);
        twCommomDialog.setContent(tips);
        twCommomDialog.setDiaCancelable(false);
        twCommomDialog.setLeftBtnText("拒绝");
        twCommomDialog.setRightBtnText("同意");
        twCommomDialog.setLiftClickListener(v -> {
            twCommomDialog.dismiss();
        });
        twCommomDialog.setRightClickListener(v -> {
            twCommomDialog.dismiss();
            HomeMenuDialog.switchMenuItem(dialogFragment, position);
        });
        twCommomDialog.show(dialogFragment.getActivity(), "ThirdTipsDialog");
    }

    /**
     * @param dialogFragment 切换Item
     */
    private static void switchMenuItem(HomeMenuDialog dialogFragment, int position) {
        // Shared path into openMenuItem for both the prompt's agree button and a direct item
        // click.
        dialogFragment.openMenuItem(position);
    }


    @Override
    public PersonalCenterViewModel provide() {
        // A new view model is created per call and given this dialog to report back to.
        return new PersonalCenterViewModel(this);
    }

    @Override
    public void initView(View view) {
        // Views are found through resource names resolved at run time by TwUtils.addRInfo instead
        // of generated id constants.
        closeButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_close"));
        accountMenu = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rg_account_menu"));
        accountRadio = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rb_account"));
        announcementRadio = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rb_announcement"));
        serverRadio = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rb_server"));
        contentFrame = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_fl_content"));
        userNameView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_user_name"));
        menuListView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "twanan_list_view_menu"));
        closeButton.setOnClickListener(this);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        AbsFragmentController accountFragment = new AccountFragment();
        // The jump value is forwarded only when arguments exist; getString still yields null if
        // CHILD_JUMP_KEY was not put.
        if(getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("jump", getArguments().getString(CHILD_JUMP_KEY));
            accountFragment.setArguments(bundle);
        }
        // commitAllowingStateLoss lets the replace run even after the activity state was saved,
        // accepting that the change may not be restored.
        ft.replace(contentFrame.getId(), accountFragment).commitAllowingStateLoss();
        adjustForNotch(view);
        // Checked before any listener is attached, so this check does not reach onCheckedChanged
        // and does not replace the account page just committed.
        accountRadio.setChecked(true);
        accountRadio.setOnCheckedChangeListener(this);
        announcementRadio.setOnCheckedChangeListener(this);
        serverRadio.setOnCheckedChangeListener(this);
        // Without a session the name view keeps whatever text the layout gives it.
        if (TwBaseInfo.gSessionObj != null) {
            userNameView.setText(TwBaseInfo.gSessionObj.getUname());
        }
        // The adapter must exist before loadPersonalCenterConfig, because applyConfig writes into
        // menuAdapter.
        initMenu();
        viewModel.loadPersonalCenterConfig();
    }

    /**
     * 初始化菜单
     */
    private void initMenu() {
        // Starts with an empty list; applyConfig replaces the data only when the loaded list is
        // non-empty.
        menuAdapter = new MenuAdapter(getActivity(), new ArrayList<PersonalCenterConfig.Data.UiConfig>());
        //根据不同的类型做出不同的操作
        if (menuListView instanceof ListView) {
            ((ListView) menuListView).setAdapter(menuAdapter);
            ((ListView) menuListView).setDivider(null);//去掉分割线
        } else if (menuListView instanceof HorizontalListView) {
            ((HorizontalListView) menuListView).setAdapter(menuAdapter);
        } else {
            // Any other view type cannot take the adapter, so the dialog is dismissed; execution
            // still continues and the item listener below is set.
            ToastUtils.toastShow(getActivity(), "当前资源不适配该设备");
            dismiss();
        }
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the item already selected does nothing. Example: with item 2 selected,
                // tapping 2 is ignored; tapping 0 whose isThird is 1 shows the prompt, and the
                // page changes only after agreeing.
                if (menuAdapter.getSelectedPosition() != position) {
                    if (menuAdapter.getData().get(position).getIsThird() == 1) {
                        openThirdTips(HomeMenuDialog.this, position, menuAdapter.getData().get(position).getThirdTips());
                    } else {
                        switchMenuItem(HomeMenuDialog.this, position);
                    }
                }
            }
        });
    }

    /**
     * 开启MenuItem
     */
    private void openMenuItem(int position) {
        // Stays empty if an exception escapes the role check below, in which case the web page
        // opens with an empty url.
        String url = "";
        if (menuAdapter.getData().get(position).isActivity()) {
            //活动需要追加参数
            TWUserExtraData tWUserExtraData = JsonUtils.fromJson(TwConnectSDK.getInstance().getUserExtraDataString(), TWUserExtraData.class);
            try {
                // Activity pages need a role: with no extra data, or an empty role id or name, a
                // toast is shown and neither selection nor page changes.
                if (tWUserExtraData == null || TextUtils.isEmpty(tWUserExtraData.getRoleID()) || TextUtils.isEmpty(tWUserExtraData.getRoleName())) {
                    ToastUtils.toastShow(getActivity(), "请先进入游戏");
                    return;
                }
                url = buildUrlWithParams(tWUserExtraData, menuAdapter.getData().get(position).getUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //非活动url直接使用
            url = menuAdapter.getData().get(position).getUrl();
        }
        //清除选中Fragment
        accountMenu.clearCheck();
        //显示当前Menu选中
        menuAdapter.setSelectedPosition(position);
        //添加选中页面
        AbsFragmentController fragment = new WebFragment();
        // The web page gets the URL and a flag to hide its title bar; applyConfig builds the same
        // bundle.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("hide_titleBar", true);
        fragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(contentFrame.getId(), fragment).commitAllowingStateLoss();
    }


    /**
     * Only a check triggers a page change; the uncheck caused by clearCheck in openMenuItem is
     * ignored, so picking a menu item does not also replace the page here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //选中时切换到对应页面
        if (isChecked) {
            //取消选中
            menuAdapter.setSelectedPosition(-1);
            // Each switch creates a new fragment instance, so earlier pages are not reused.
            if (buttonView == accountRadio) {
                getChildFragmentManager().beginTransaction().replace(contentFrame.getId(), new AccountFragment()).commitAllowingStateLoss();
            } else if (buttonView == announcementRadio) {
                getChildFragmentManager().beginTransaction().replace(contentFrame.getId(), new AnnouncementFragment()).commitAllowingStateLoss();
            } else if (buttonView == serverRadio) {
                getChildFragmentManager().beginTransaction().replace(contentFrame.getId(), new ServerFragment()).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Closes even if the activity state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Brings back the floating button hidden in show, whatever way the dialog was dismissed.
        FloatingBallWindow.getInstance().showFloatButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized on each start from the display's current width and height.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Landscape example: 2340x1080 gives a 1728x1080 window anchored left; portrait
            // 1080x2340 gives 1080x1620 anchored to the bottom. A square display takes the
            // portrait branch.
            if (dm.widthPixels > dm.heightPixels) {
                //横屏模式下动画锁定左边,宽高使用16比10
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 1.6), (int) (dm.heightPixels * 1.0));
                getDialog().getWindow().setWindowAnimations(TwUtils.addRInfo(getActivity(), "style", "eltator_home_menu_dialog_anim_land"));
                getDialog().getWindow().setGravity(Gravity.LEFT);
            } else {
                //竖屏宽高使用10比15
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 1.0), (int) (dm.widthPixels * 1.5));
                getDialog().getWindow().setWindowAnimations(TwUtils.addRInfo(getActivity(), "style", "eltator_home_menu_dialog_anim"));
                getDialog().getWindow().setGravity(Gravity.BOTTOM);
            }
        }
    }

    /**
     * @param manager
     * @param tag     显示弹窗 收起浮标
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // The float button is hidden only after super.show has queued the dialog; onDestroy shows
        // it again.
        super.show(manager, tag);
        FloatingBallWindow.getInstance().hideFloatButtonIfAllowed();
    }

    public void showErrorCode(int code, String tips) {
        // Shows the numeric code and the tip together in one toast.
        ToastUtils.toastShow(getActivity(), "错误码：" + code + " " + tips);
    }

    /**
     * Merges the loaded config into the menu and opens the activity page when possible. A
     * non-empty activity URL marks that entry as an activity and inserts it at index 0 of the
     * list, creating the list if it is null; centerConfig is changed in place.
     */
    public void applyConfig(PersonalCenterConfig centerConfig) {
        boolean existActivity = false;
        //判断活动页是否存在
        if(centerConfig.getData().getHdConfig() != null && !TextUtils.isEmpty(centerConfig.getData().getHdConfig().getUrl())) {
            //活动需要追加参数
            centerConfig.getData().getHdConfig().setActivity(true);
            existActivity = true;
            if(centerConfig.getData().getUiConfigList() == null) {
                centerConfig.getData().setUiConfigList(new ArrayList<>());
            }
            centerConfig.getData().getUiConfigList().add(0, centerConfig.getData().getHdConfig());
        }
        //判断默认页内容
        if(centerConfig.getData().getUiConfigList() != null && centerConfig.getData().getUiConfigList().size() > 0) {
            menuAdapter.setData(centerConfig.getData().getUiConfigList());
            menuAdapter.notifyDataSetChanged();
        }
        //存在活动页 直接打开
        if(existActivity) {
            //活动需要追加参数
            TWUserExtraData tWUserExtraData = JsonUtils.fromJson(TwConnectSDK.getInstance().getUserExtraDataString(), TWUserExtraData.class);
            // Without a role the activity stays in the menu but is not opened, and the account
            // page remains; unlike openMenuItem, no toast is shown.
            if(tWUserExtraData == null || TextUtils.isEmpty(tWUserExtraData.getRoleID()) || TextUtils.isEmpty(tWUserExtraData.getRoleName())) {
                return;
            }
            try {
                // Position 0 is the activity entry inserted above; since the list then has at
                // least one item, setData has run and the adapter row matches it.
                String url = buildUrlWithParams(tWUserExtraData, centerConfig.getData().getHdConfig().getUrl());
                //清除选中Fragment
                accountMenu.clearCheck();
                //显示当前Menu选中
                menuAdapter.setSelectedPosition(0);
                //添加选中页面
                AbsFragmentController fragment = new WebFragment();
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putBoolean("hide_titleBar", true);
                fragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().replace(contentFrame.getId(), fragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在url后追加角色参数
     */
    private String buildUrlWithParams(TWUserExtraData tWUserExtraData, String url) {
        try {
            // HashMap iteration order is unspecified, so the parameter order in the URL may differ
            // between runs.
            HashMap<String, Object> params = new HashMap<>();
            params.put("role_id", tWUserExtraData.getRoleID());
            params.put("role_name", tWUserExtraData.getRoleName());
            params.put("server_id", tWUserExtraData.getServerID());
            params.put("server_name", tWUserExtraData.getServerName());
            // Reads the session uid directly; with no session this throws, and the catch returns
            // the url unchanged.
            params.put("userid", TwBaseInfo.gSessionObj.getUid());
            params.put("game_id", TwBaseInfo.gAppId);
            params.put("platform", "pc");
            StringBuilder urlParams = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = "" + entry.getKey();
                // A null value becomes the text "null" through concatenation before encoding.
                String value = "" + entry.getValue();
                // Each pair is prefixed by & and only the value is URL-encoded; keys are written
                // as they are. Example: role_name "A B" becomes &role_name=A+B.
                urlParams.append("&").append(key).append("=").append(URLEncoder.encode(value, "utf-8"));
            }
            // The suffix is appended directly to the given url; no separator other than & is
            // added.
            url = url + urlParams.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * 根据刘海屏状态适配
     *
     * @param rootView rootView
     */
    private void adjustForNotch(View rootView) {
        // Pads the menu on the left by the status bar height only in landscape, on a notched
        // screen, at 90° rotation. Any Throwable, such as a null dialog or a missing
        // eltator_ll_menu, leaves the layout unpadded.
        try {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && MobileInfoUtil.isBangScreen(getActivity())
                    && getDialog().getWindow().getWindowManager()
                    .getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
                int statusBarHeight = getStatusBarHeight(getActivity());
                LogUtil.e("状态栏高度 = " + statusBarHeight);
                // menuLayout is assigned only here, so it stays null unless the padding branch
                // ran.
                menuLayout = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_menu"));
                menuLayout.setPadding(statusBarHeight, 0, 0, 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取导航栏高度
     *
     * @param context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {
        // Returns 0 when the platform defines no navigation_bar_height dimen, since getIdentifier
        // yields 0 for a missing resource.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup as getNavigationBarHeight but for status_bar_height, in pixels; 0 when the
     * resource is absent.
     */
    private int getStatusBarHeight(final Activity activity) {
        //获取status_bar_height资源的ID
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen",
                "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
