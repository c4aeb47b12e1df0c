/*
 * Runs a two-stage startup consent flow on the activity held by TwConnectSDK. The first stage is
 * the agreement: start shows the agreement dialog unless the stored key matches the current update
 * date, then reports success to the PermissionCallback. The second stage walks the permission
 * items built from InitBeforeBean one at a time, offering an optional explanation dialog and then
 * the system request. Each grant or rejection calls checkNextPermission again until no item is
 * left to ask. SPUtils keeps the rejections, the request markers and the accepted agreement, and
 * the asking flag stops onResume from starting a second walk.
 */
package com.eltator.gamesdk.internal.proguard;

import android.Manifest;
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
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.ui.AgreementDialog;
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
 * 权限弹窗
 *
 */
public class PermissionManager {
    /**
     * Request code for a return from the settings screen; onActivityResult rescans the items when
     * it arrives.
     */
    public static final int REQUEST_PERMISSION_SETTINGS = 200;
    public static final int REQUEST_CODE_PERMISSION = 201;
    private List<PermissionItem> permissionItems;
    private final InitBeforeBean initBean;
    private PermissionCallback listener;
    public static final String TAG_LOG = "log";
    public static final String KEY_FIRST = "first";
    /**
     * Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000, which still fits in an int;
     * stored rejections older than this are reset in loadPermissionStates.
     */
    public final int checkIntervalMillis = 1000 * 60 * 60 * 24 * 7;
    /**
     * Holds the elapsed milliseconds since the last stored rejection, not a point in time.
     */
    private long lastCheckTime;
    /**
     * Stored agreement value expected for the current update date, built in start.
     */
    private String agreementKey = "";
    /** True while an item's dialog or system prompt waits for the user's answer. */
    private boolean asking = false;

    public PermissionManager(InitBeforeBean initBean) {
        this.initBean = initBean;
        loadPermissionStates();
    }

    /**
     * 回调状态的key,此局点下：-100代表未申请授权，-1授权不通过
     */
    class PermissionItem {
        public String title;//标题
        public String message;//正文
        public String hint;//二次弹出的正文
        public String[] permissions;//权限
        public String stateKey;//回调状态的key,此局点下：-100代表未申请授权，-1授权不通过
        public int enabled;//权限生效开关  1开
        /**
         * Set to false in memory by requestPermission, and on load when a request marker is stored
         * under the first permission's name.
         */
        public boolean showDialog = true;//此处用来区分是否需要弹出对话窗，如果当初用户点击了禁止再次弹出时，直接弹出手机自带的权限申请对话框
        /**
         * Only -100 lets checkNextPermission pick the item; 1 is set only in memory on grant,
         * while -1 is also persisted under stateKey.
         */
        public int status = -100;//状态  -100未申请授权  -1未授权 1已授权
        public int dialogSwitch = 1;//是否显示自定义的参数弹窗 0关 1开
    }

    /**
     * 处理权限拒绝，权限
     */
    private void onPermissionRejected(int currentPermission) {
        // Clearing asking lets a later onResume rescan. Marking the item -1 stops
        // checkNextPermission from picking it again, so the call below moves on to the next item
        // and the chain ends once none is left. The stored time starts the seven-day window after
        // which loadPermissionStates resets the stored states.
        asking = false;
        permissionItems.get(currentPermission).status = -1;
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), permissionItems.get(currentPermission).stateKey, -1);
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_INTERVAL_TIME, System.currentTimeMillis());
        LogUtil.e(permissionItems.get(currentPermission).title + "  权限已拒绝");
        //弹出拒绝的时候访问下一个权限的
        checkNextPermission();
    }

    /**
     * 显示权限弹窗
     */
    private void showPermissionDialog(final PermissionItem item, final int currentPermission) {
        // A value of 1 shows the custom agree/reject dialog first, and 0 goes straight to the
        // system request; only these two values are handled.
        if (item.dialogSwitch == 1) {
            final TwCommomDialog dialog = new TwCommomDialog();
            // The dialog can't be cancelled, so the user must choose: agree leads to the system
            // request, and reject records a rejection without asking the system.
            dialog.setTitle(item.title).setContent(item.message).setDiaCancelable(false).setRightBtnText("同意").setLeftBtnText("拒绝")
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            requestPermission(item, currentPermission);
                        }
                    }).setLiftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(false);
                    //弹出拒绝的时候访问下一个权限的
                    onPermissionRejected(currentPermission);
                }
            });
            // The first permission name serves as the fragment tag.
            dialog.show(TwConnectSDK.getInstance().getActivity().getFragmentManager(), permissionItems.get(currentPermission).permissions[0]);
        } else if (item.dialogSwitch == 0) {
            requestPermission(item, currentPermission);
        }
    }

    /**
     * 保存协议号
     */
    private void saveAgreement(String agreementDate) {
        // Stored in the same "agreement_" + update date form that start compares against, so a
        // later start skips the dialog until the update date changes.
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), "agreement", "agreement_" + agreementDate);
        notifyPermissionSuccess();
    }


    /**
     * 执行权限申请
     */
    private void requestPermission(final PermissionItem item, final int currentPermission) {
        // The in-memory flag and the stored marker under the first permission name mean the custom
        // dialog is later shown only when the system offers a rationale; the marker carries this
        // across launches through loadPermissionStates.
        permissionItems.get(currentPermission).showDialog = false;
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), item.permissions[0], "request");
        // The tip popup at the top of the window repeats the item's message while the system
        // prompt is up; both result callbacks dismiss it.
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View popupWindowView = LayoutInflater.from(TwConnectSDK.getInstance().getActivity()).inflate(TwUtils.addRInfo(TwConnectSDK.getInstance().getActivity(), "layout", "eltator_dialog_popupwindow_permission_tips"), null);
        popupWindow.setContentView(popupWindowView);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        TextView tipsText = popupWindow.getContentView().findViewById(TwUtils.addRInfo(TwConnectSDK.getInstance().getActivity(), "id", "eltator_tv_permission_tips"));
        tipsText.setText(item.message);
        popupWindow.showAtLocation(TwConnectSDK.getInstance().getActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);
        // All of the item's permissions are requested together; only onGranted and onDenied act,
        // and the per-permission and completion callbacks are empty.
        new Permissions(TwConnectSDK.getInstance().getActivity()).ensureEach(new PermissionsObserver() {
            @Override
            public void onGranted() {
                // Status 1 is not persisted; on a later launch the item is skipped because
                // checkSelfPermission reports its first permission granted.
                permissionItems.get(currentPermission).status = 1;
                asking = false;
                LogUtil.e(permissionItems.get(currentPermission).title + "  权限允许");
                popupWindow.dismiss();
                // A phone-state grant also calls Util.setUUID before the walk moves on.
                if (item.permissions[0].contains("READ_PHONE_STATE")) {
                    Util.setUUID("");
                }
                //允许的时候访问下一个权限的
                checkNextPermission();
            }

            @Override
            public void onDenied() {
                popupWindow.dismiss();
                //再次弹出拒绝的时候访问下一个权限的
                onPermissionRejected(currentPermission);
            }

            @Override
            public void onNext(Permission permission) {
            }

            @Override
            public void onComplete(String missingPermissions) {
            }
        }, item.permissions);
    }

    /**
     * 初始化权限相关数据
     */
    private void loadPermissionStates() {
        try {
            // If no rejection time was ever stored, the default 0L makes the elapsed value equal
            // the current epoch time, so the reset below runs too.
            Object object = SPUtils.get(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_INTERVAL_TIME, 0l);
            if (object != null) {
                long lastTime = (long) object;
                long currentTime = System.currentTimeMillis();
                lastCheckTime = currentTime - lastTime;
                // Example: a rejection stored 8 days ago gives 691,200,000 ms > 604,800,000, so
                // both stored states go back to -100 and those items may be asked again.
                if (lastCheckTime > checkIntervalMillis) {
                    SPUtils.put(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_STORAGE_STATE, -100);
                    SPUtils.put(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_DEVICE_STATE, -100);
                }
            }
            permissionItems = new ArrayList<>();
            // Without init data the list stays empty and checkNextPermission finds nothing to ask.
            if (initBean != null && initBean.getData() != null) {
                List<InitBeforeBean.DataDTO.Permissions> permissions = initBean.getData().getPermissions();
                for (int i = 0; i < permissions.size(); i++) {
                    InitBeforeBean.DataDTO.Permissions permissionBean = permissions.get(i);
                    PermissionItem item = new PermissionItem();
                    item.title = permissionBean.getDialog().getTitle();
                    item.message = permissionBean.getDialog().getText();
                    // dialogSwitch comes from the dialog's switch, while enabled below comes from
                    // the permission entry's own switch.
                    item.dialogSwitch = permissionBean.getDialog().getWinSwitch();
                    item.permissions = permissionBean.getPermission().toArray(new String[0]);
                    // Only phone-state and storage items get a stateKey and a stored status; an
                    // item holding both ends with the storage key, and other items keep status
                    // -100 with no stateKey.
                    if (permissionBean.getPermission().contains(Manifest.permission.READ_PHONE_STATE)) {
                        item.stateKey = SPUtils.PERMISSION_DEVICE_STATE;
                        object = SPUtils.get(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_DEVICE_STATE, -100);
                        if (object != null) {
                            item.status = (int) object;
                        }
                    }

                    if (permissionBean.getPermission().contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        item.stateKey = SPUtils.PERMISSION_STORAGE_STATE;
                        object = SPUtils.get(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_STORAGE_STATE, -100);
                        if (object != null) {
                            item.status = (int) object;
                        }
                    }

                    // A non-empty marker means requestPermission ran for this item in an earlier
                    // session.
                    String request = (String) SPUtils.get(TwConnectSDK.getInstance().getActivity(), item.permissions[0], "");
                    if (!TextUtils.isEmpty(request)) {
                        item.showDialog = false;
                    }

                    item.enabled = permissionBean.getWinSwitch();
                    permissionItems.add(item);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a stored value of an unexpected type in the casts above, is
            // only logged.
            LogUtil.e("init_before权限信息错误 -> " + e.toString());
            e.printStackTrace();
        }
    }

    private void showAgreementDialog() {
        // The agreement is required only when the init data carries user-once details with
        // winSwitch 1; otherwise success is reported at once.
        if (initBean == null || initBean.getData() == null || initBean.getData().getUserOnceDetail() == null || initBean.getData().getUserOnceDetail().getWinSwitch() != 1) {
            notifyPermissionSuccess();
        } else {
            Fragment existingDialog = TwConnectSDK.getInstance().getActivity().getFragmentManager().findFragmentByTag("TwAgreementDialog");
            // A visible dialog with the same tag is already on screen, so a repeated call returns
            // without adding a duplicate.
            if (existingDialog != null && existingDialog.isVisible()) return;
            AgreementDialog agreementDialog = new AgreementDialog();
            agreementDialog.setInitBean(initBean);
            agreementDialog.setListener(new AgreementDialog.AgreementListener() {
                @Override
                public void onRefuse() { //不同意
                    // Refusing ends the whole app: the activity's task is finished and the process
                    // exits.
                    TwConnectSDK.getInstance().getActivity().finishAffinity();
                    System.exit(0);
                }

                @Override
                public void onAccept() {//同意
                    // Accepting stores the key and then reports success.
                    saveAgreement(initBean.getData().getUserOnceDetail().getUpdateDate());
                }
            });
            agreementDialog.setCancelable(false);
            agreementDialog.show(TwConnectSDK.getInstance().getActivity().getFragmentManager(), "TwAgreementDialog");
        }
    }


    /**
     * 访问下一个权限
     */
    private void checkNextPermission() {
        PermissionItem currentPermissionItem = null;
        int currentPermission = -1;
        for (int i = 0; i < permissionItems.size(); i++) {
            LogUtil.e("查看权限  =  " + permissionItems.get(i).title);
            // Runtime permissions begin at Android M (API 23); below it every item is skipped,
            // nothing is asked and the walk ends.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                continue;
            }
            // 4.查看该权限是否有开关
            if (permissionItems.get(i).enabled == 1) {
                // 5.查看该权限是否已经被手动开启
                if (ActivityCompat.checkSelfPermission(TwConnectSDK.getInstance().getActivity(), permissionItems.get(i).permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    //6.只有statue=-100时才弹窗
                    if (permissionItems.get(i).status == -100) {
                        // Picks the first item in list order that is enabled, whose first
                        // permission is not granted, and that is still unanswered (status -100);
                        // only permissions[0] is checked.
                        currentPermission = i;
                        currentPermissionItem = permissionItems.get(i);
                        break;
                    }
                }
            }
        }
        // When no item qualifies, nothing happens and no callback fires.
        if (currentPermissionItem != null) {
            LogUtil.e("当前申请的权限是 = " + currentPermissionItem.title + "   result = " + currentPermissionItem.status);
            //下面判断用来判断当前所申请的权限是否需要再次弹出解释    true 需要再次弹窗
            if (currentPermissionItem.showDialog || ActivityCompat.shouldShowRequestPermissionRationale(TwConnectSDK.getInstance().getActivity(), currentPermissionItem.permissions[0])) {
                // Reached when the item was never requested or the system still offers a
                // rationale; an item already requested whose rationale is no longer offered takes
                // the else branch and is rejected without a prompt, which also advances the walk.
                asking = true;
                showPermissionDialog(currentPermissionItem, currentPermission);
            } else {
                onPermissionRejected(currentPermission);
            }
        }
    }

    private void notifyPermissionSuccess() {
        // Success is reported only from the agreement path; the permission walk never calls it.
        if (listener != null)
            listener.onPermissionManagerSuccess();
    }

    public void start() {
        // Only the agreement is handled here; the permission walk starts from onResume or
        // onActivityResult.
        String agreement = (String) SPUtils.get(TwConnectSDK.getInstance().getActivity(), "agreement", "");
        if (initBean != null && initBean.getData() != null && initBean.getData().getUserOnceDetail() != null) {
            agreementKey = "agreement_" + initBean.getData().getUserOnceDetail().getUpdateDate();
        }
        // Example: a stored "agreement_A" with update date B gives the key "agreement_B", a
        // mismatch, so the dialog is shown again; a matching key reports success at once.
        if (!agreementKey.equals(agreement)) {
            showAgreementDialog();
        } else {
            notifyPermissionSuccess();
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both handled request codes rescan the items, so any permission granted meanwhile is
        // skipped; other codes are ignored.
        if (requestCode == REQUEST_PERMISSION_SETTINGS) {
            checkNextPermission();
        } else if (requestCode == 20500) {
            checkNextPermission();
        }
    }

    public void setListener(PermissionCallback listener) {
        this.listener = listener;
    }

    public void onResume() {
        // Each resume rescans, unless an item still waits for its answer (the resume after a
        // system prompt, whose result has already led to the next item). A permission granted
        // meanwhile now passes checkSelfPermission and is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !asking) {
            checkNextPermission();
        }
    }

    /**
     * The single callback fires once the agreement step passes, not after the permissions are
     * settled.
     */
    public interface PermissionCallback {
        void onPermissionManagerSuccess();
    }
}
