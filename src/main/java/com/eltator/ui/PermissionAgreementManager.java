/*
 * Runs a launch-time agreement check and a sequential runtime-permission walk, both driven by the
 * InitBeforeBean passed to the constructor. The constructor builds one PermissionItem per server
 * entry and restores saved results from SPUtils, clearing stored denials once a week has passed
 * since the last one. checkAgreement compares the saved accepted key with one built from the
 * agreement update date. It then either shows a non-cancelable AgreementDialog or calls the
 * listener at once; accepting saves the key and refusing ends the process. startPermissionCheck
 * asks for one item at a time, and every grant, denial or rationale answer triggers the search for
 * the next unhandled item; setListener must precede checkAgreement for the success callback to
 * arrive.
 */
package com.eltator.ui;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.twpermissions.Permission;
import com.eltator.gamesdk.twpermissions.Permissions;
import com.eltator.gamesdk.twpermissions.PermissionsObserver;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动权限申请和协议展示
 */


public class PermissionAgreementManager {

    public static final String LOG_TAG = "log";

    public final InitBeforeBean initBean;

    /**
     * Together with 20500, a request code that makes onActivityResult resume the permission walk.
     */
    public static final int REQUEST_CODE_PERMISSION = 200;
    public static final int REQUEST_CODE_PERMISSION_SETTINGS = 201;
    public static final String FIRST_RUN_KEY = "first";

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, well inside int range; compared against
     * elapsedMillis.
     */
    public final int weekMillis = 7 * 24 * 60 * 60 * 1000;
    // 距上次拒绝权限的时长
    public long elapsedMillis;

    // 需要申请的权限列表

    public List<PermissionItem> permissionItems;


    // 协议版本号，默认为空


    public String agreementKey = "";

    /**
     * Called only from notifySuccess, that is after the agreement step; the permission walk never
     * calls it.
     */
    public PermissionCheckListener listener;

    public PermissionAgreementManager(InitBeforeBean initBean) {
        super();
        // initBean is assigned before loadPermissionState, which reads it to build
        // permissionItems.
        this.initBean = initBean;
        loadPermissionState();
    }

    /**
     * 权限申请项
     */

    public class PermissionItem {

        /**
         * 对话框标题
         */

        public String title;


        /**
         * Used as the rationale dialog content and also as the tip shown in the popup during the
         * system request.
         */
        public String text;


        public String extra;


        /**
         * Only the first entry drives the granted check, the rationale check, the dialog tag and
         * the persisted asked flag; the whole array goes to the request.
         */
        public String[] permissions;


        /**
         * Set only for items that include READ_PHONE_STATE or READ_EXTERNAL_STORAGE; every other
         * item keeps null here and grantState -100.
         */
        public String storageKey;


        /**
         * requestNextPermission only considers items whose value is 1.
         */
        public int permissionSwitch;

        /**
         * 为 true 表示尚未申请过该权限
         */

        public boolean requested = true;
        /**
         * 权限结果：-100 未处理，1 允许，-1 拒绝
         */
        public int grantState = -100;
        /**
         * 对话框开关, 1显示，0不显示
         */

        public int dialogSwitch = 1;
    }

    private void loadPermissionState() {

        try {
            // 上次拒绝权限的时间，超过一周则重置权限状态

            Object timeCache = SPUtils.get(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_INTERVAL_TIME, 0l);
            if (timeCache != null) {
                // With the default 0 as stored time, elapsedMillis equals the current epoch time,
                // far above weekMillis, so a first run always resets both states; a denial 8 days
                // ago gives 691,200,000 ms and resets, one 3 days ago does not.
                long time = (long) timeCache;
                elapsedMillis = System.currentTimeMillis() - time;
                if (elapsedMillis > weekMillis) {
                    // The reset comes before the loop below reads these keys, so the items load
                    // -100 and become eligible to be asked again.
                    SPUtils.put(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_STORAGE_STATE, -100);
                    SPUtils.put(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_DEVICE_STATE, -100);
                }
            }

            // The list is created before parsing, so a failure partway through the loop keeps the
            // items already added.
            permissionItems = new ArrayList<>();
            // Without usable init data the list stays empty and the permission walk finds nothing
            // to ask.
            if (initBean != null && initBean.getData() != null) { // 如果权限返回正常的话
                List<InitBeforeBean.DataDTO.Permissions> arrayPermissions = initBean.getData().getPermissions();
                for (int i = 0; i < arrayPermissions.size(); i++) {
                    InitBeforeBean.DataDTO.Permissions bean = arrayPermissions.get(i);
                    PermissionItem permissionItem = new PermissionItem();
                    permissionItem.title = bean.getDialog().getTitle();
                    permissionItem.text = bean.getDialog().getText();
                    permissionItem.dialogSwitch = bean.getDialog().getWinSwitch();
                    permissionItem.permissions = bean.getPermission().toArray(new String[]{});

                    if (bean.getPermission().contains("android.permission.READ_PHONE_STATE")) {
                        permissionItem.storageKey = SPUtils.PERMISSION_DEVICE_STATE;
                        Object result = SPUtils.get(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_DEVICE_STATE, -100);
						if (result != null) {
							permissionItem.grantState = (int) result;
						}
                    }
                    // 读取存储权限已保存的状态
                    if (bean.getPermission().contains("android.permission.READ_EXTERNAL_STORAGE")) {
                        // Checked after phone state, so an item listing both permissions ends up
                        // with the storage key and the storage state.
                        permissionItem.storageKey = SPUtils.PERMISSION_STORAGE_STATE;
                        Object result = SPUtils.get(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_STORAGE_STATE, -100);
                        if (result != null) {
                            permissionItem.grantState = (int) result;
                        }
                    }
                    // A non-empty value stored under the first permission name, written by
                    // requestPermission, marks the item as asked before.
                    if (!TextUtils.isEmpty((String) SPUtils.get(TwConnectSDK.getInstance().getActivity(), permissionItem.permissions[0], ""))) {
                        permissionItem.requested = false;
                    }
                    permissionItem.permissionSwitch = bean.getWinSwitch();
                    permissionItems.add(permissionItem);
                }
            }
        } catch (Exception e) {
            // Any parsing or casting error, such as a missing dialog block, stops loading here
            // with only a log entry.
            LogUtil.e("init_before权限信息错误 -> " + e.toString());
            e.printStackTrace();
        }
    }

    public void checkAgreement() {
        String savedAgreement = (String) SPUtils.get(TwConnectSDK.getInstance().getActivity(), "agreement", "");
        if (initBean != null && initBean.getData() != null && initBean.getData().getUserOnceDetail() != null) {
            // The key has the form agreement_ plus the update date, the same format saveAgreement
            // writes, so an accepted version matches on the next launch while a new update date
            // brings the dialog back.
            agreementKey = "agreement_" + initBean.getData().getUserOnceDetail().getUpdateDate();
        }
        // Without UserOnceDetail the key stays empty; it then matches an empty saved value, and
        // otherwise showAgreementDialog meets the missing detail and succeeds anyway.
        if (!agreementKey.equals(savedAgreement)) {// 不是同意的字符串
            showAgreementDialog();
        } else {
            notifySuccess();
        }

    }

    private void showAgreementDialog() {
        // Missing data or a winSwitch other than 1 means no dialog: the listener is called and
        // nothing is saved, so the same check repeats on the next launch.
        if (initBean == null || initBean.getData() == null || initBean.getData().getUserOnceDetail() == null || initBean.getData().getUserOnceDetail().getWinSwitch() != 1) {// 需要先查询弹窗开关是否被关闭
            notifySuccess();
        } else {
            Fragment fragment = TwConnectSDK.getInstance().getActivity().getFragmentManager().findFragmentByTag("TwAgreementDialog");
            // A visible dialog with the same tag blocks a second copy; one that exists but is not
            // visible does not.
            if (fragment == null || !fragment.isVisible()) {
                AgreementDialog dialog = new AgreementDialog();
                dialog.setInitBean(initBean);
                dialog.setListener(new AgreementDialog.AgreementListener() {
                    @Override
                    public void onAccept() {
                        // Reads the update date again at accept time and saves it; saveAgreement
                        // also calls the listener.
                        saveAgreement(initBean.getData().getUserOnceDetail().getUpdateDate());
                    }

                    @Override
                    public void onRefuse() {
                        // finishAffinity closes this activity's task stack, then System.exit(0)
                        // ends the process, so the listener is never called on refusal.
                        TwConnectSDK.getInstance().getActivity().finishAffinity();
                        System.exit(0);
                    }
                });

                // Non-cancelable, so accept and refuse are the only ways out.
                dialog.setCancelable(false);
                dialog.show(TwConnectSDK.getInstance().getActivity().getFragmentManager(), "TwAgreementDialog");
            }
        }
    }

    // 协议检查完成，回调监听

    private void notifySuccess() {
        if (listener != null) {
            listener.onPermissionManagerSuccess();
        }
    }

    /**
     * 保存已同意的协议版本
     */

    private void saveAgreement(String agreement) {
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), "agreement", "agreement_" + agreement);
        notifySuccess();
    }

    public void setListener(PermissionCheckListener listener) {
        this.listener = listener;
    }

    /**
     * 根据启动前初始化的数据判断权限申请的顺序和内容
     */

    public void startPermissionCheck() {

        // Runtime permissions start at API 23; below that nothing is requested and no callback
        // follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 最低版本判断
            requestNextPermission();
        }

    }

    private void requestNextPermission() {
        PermissionItem permissionItem = null;
        int index = -1;
        // 查找第一个需要申请且尚未处理的权限
        for (int i = 0; i < permissionItems.size(); i++) {
            LogUtil.e("查看权限  =  " + permissionItems.get(i).title);
            // An item qualifies when its switch is 1, its first permission is not granted and its
            // grantState is still -100; every handled item gets 1 or -1, so each is taken at most
            // once and the recursion ends after one pass per item.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionItems.get(i).permissionSwitch == 1 && ActivityCompat.checkSelfPermission(TwConnectSDK.getInstance().getActivity(), permissionItems.get(i).permissions[0]) != PackageManager.PERMISSION_GRANTED && permissionItems.get(i).grantState == -100) {
                permissionItem = permissionItems.get(i);
                index = i;
                break;
            }
        }
        // With no qualifying item the walk simply stops.
        if (permissionItem != null) {
            LogUtil.e("当前申请的权限是 = " + permissionItem.title + "   result = " + permissionItem.grantState);
            // A never-asked item, or one the system still allows a rationale for, takes the
            // rationale path; an item asked before whose rationale the system declines, as after
            // "don't ask again", is marked denied without prompting.
            if (permissionItem.requested || ActivityCompat.shouldShowRequestPermissionRationale(TwConnectSDK.getInstance().getActivity(), permissionItem.permissions[0])) {
                showPermissionRationale(permissionItem, index);
            } else {
                markPermissionDenied(index);
            }
        }
    }

    private void requestPermission(PermissionItem permissionItem, final int index) {
        // The asked flag is cleared in memory and persisted before the request, so even an
        // interrupted request counts as asked on the next launch.
        permissionItems.get(index).requested = false;
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), permissionItem.permissions[0], "request");// 标记该权限已申请过
        LayoutInflater mLayoutInflater = LayoutInflater.from(TwConnectSDK.getInstance().getActivity());
        View mContentView = mLayoutInflater.inflate(TwUtils.addRInfo(TwConnectSDK.getInstance().getActivity(), "layout", "eltator_dialog_popupwindow_permission_tips"), null);
        final PopupWindow popup = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        popup.setContentView(mContentView);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setClippingEnabled(true);
        popup.setBackgroundDrawable(new ColorDrawable());
        TextView tvTips = popup.getContentView().findViewById(TwUtils.addRInfo(TwConnectSDK.getInstance().getActivity(), "id", "eltator_tv_permission_tips"));
        tvTips.setText(permissionItem.text);
        // The tip popup stays at the top of the screen during the system request and is dismissed
        // in both onGranted and onDenied.
        popup.showAtLocation(TwConnectSDK.getInstance().getActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);
        Permissions permissions = new Permissions(TwConnectSDK.getInstance().getActivity());
        permissions.ensureEach(new PermissionsObserver() {
            @Override
            public void onNext(Permission permission) {

            }

            @Override
            public void onComplete(String s) {

            }

            @Override
            public void onGranted() {
                // A grant is kept only in memory and the stored state key is untouched; for the
                // phone-state item Util.setUUID is also called before the walk moves on.
                permissionItems.get(index).grantState = 1;
                LogUtil.e(permissionItems.get(index).title + "  权限允许");
                popup.dismiss();
                if (permissionItem.permissions[0].contains("READ_PHONE_STATE")) {
                    Util.setUUID("");
                }
                requestNextPermission();
            }

            @Override
            public void onDenied() {
                popup.dismiss();
                // Denial saves -1 and the timestamp, then continues the walk from inside
                // markPermissionDenied.
                markPermissionDenied(index);
            }
        }, permissionItem.permissions);
    }

    /**
     * 标记权限为拒绝
     */

    private void markPermissionDenied(int index) {
        permissionItems.get(index).grantState = -1;
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), permissionItems.get(index).storageKey, -1);
        // The timestamp is one shared key, so any later denial restarts the one-week wait for both
        // stored states.
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_INTERVAL_TIME, System.currentTimeMillis());// 记录拒绝时间，超过一周后重新申请
        LogUtil.e(permissionItems.get(index).title + "  权限已拒绝");
        requestNextPermission();
    }

    /**
     * 显示权限的说明对话框
     */

    private void showPermissionRationale(final PermissionItem item, final int index) {
        // dialogSwitch 1 shows the dialog and 0 requests directly; any other value does neither,
        // and the walk stops at this item.
        if (item.dialogSwitch == 1) {

            final TwCommomDialog dialog = new TwCommomDialog();
            // The right button requests the permission and the left records a denial; both dismiss
            // the dialog before acting.
            dialog.setTitle(item.title).setContent(item.text).setDiaCancelable(false).setRightBtnText("同意").setLeftBtnText("拒绝").setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    requestPermission(item, index);
                }
            }).setLiftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(false);
                    markPermissionDenied(index);
                }
            });
            // Tagged with the first permission name of this item.
            dialog.show(TwConnectSDK.getInstance().getActivity().getFragmentManager(), permissionItems.get(index).permissions[0]);
        } else if (item.dialogSwitch == 0) {
            // 不显示说明对话框，直接申请
            requestPermission(item, index);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes resume the walk from the next unhandled item; any other code is ignored.
        if (requestCode == REQUEST_CODE_PERMISSION || requestCode == 20500) {
            requestNextPermission();
        }
    }

    /**
     * Implemented by the caller to learn that the agreement step is finished.
     */
    public interface PermissionCheckListener {

        void onPermissionManagerSuccess();
    }

}
