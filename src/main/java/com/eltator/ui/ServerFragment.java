/*
 * Shows the customer-service options and opens the one chosen. onCreateView reads the cached init
 * JSON stored under "INITLOGINDATA" and takes the online-service URL, phone number and group key
 * from its customer section. It makes a row visible only for each non-empty value. onClick then
 * opens the URL in TwCommonWebActivity, the number in the dialer, or a group-join URI built from
 * the key. Launch failures of the last two are caught and shown as a toast.
 */
package com.eltator.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

public class ServerFragment extends AbsFragmentController implements View.OnClickListener {

    public static final String TAG = "CustomerServiceFragment";

    public RelativeLayout onlineServiceLayout;
    public RelativeLayout phoneServiceLayout;
    public RelativeLayout qqGroupLayout;

    /**
     * Filled once in onCreateView and read by onClick; they stay null when the cached JSON is
     * empty or cannot be parsed.
     */
    public String onlineServiceUrl;
    public String phoneNumber;
    public String qqGroupKey;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_customer_service"), container, false);
        onlineServiceLayout = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_online_service"));
        phoneServiceLayout = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_phone_service"));
        qqGroupLayout = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_qq_group"));

        onlineServiceLayout.setOnClickListener(this);
        phoneServiceLayout.setOnClickListener(this);
        qqGroupLayout.setOnClickListener(this);

        // Any failure, such as a missing customer section, is caught here; since the visibility
        // checks follow the parse inside the same try, no row is made visible in that case.
        try {
            String initJson = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
            if (!TextUtils.isEmpty(initJson)) {
                InitBean initBean = JsonUtils.fromJson(initJson, InitBean.class);
                if (initBean != null && initBean.getData() != null) {
                    onlineServiceUrl = initBean.getData().getCustomer().getOnkf();
                    phoneNumber = initBean.getData().getCustomer().getKft();
                    qqGroupKey = initBean.getData().getCustomer().getPyqn();
                }
            }
            // Rows are only ever shown here, never hidden, so a row with an empty value keeps the
            // layout's visibility; e.g. when only a phone number is set, just the phone row is
            // shown.
            if (!TextUtils.isEmpty(onlineServiceUrl)) {
                onlineServiceLayout.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneServiceLayout.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(qqGroupKey)) {
                qqGroupLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    @Nullable
    @Override
    public AbsViewModel provide() {
        // No view model: all data comes from the cached init JSON.
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == onlineServiceLayout) {
            Intent intent = new Intent(getActivity(), TwCommonWebActivity.class);
            // This is the same "url" extra key that WebFragment.URL_KEY uses when opening this
            // activity.
            intent.putExtra("url", onlineServiceUrl);
            getActivity().startActivity(intent);
        } else if (v == phoneServiceLayout) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                // The query runs after startActivity has returned, so the report is sent only when
                // the dial screen launched and at least one activity resolves the intent; if
                // startActivity throws, the catch shows the toast and nothing is reported.
                List<ResolveInfo> resolveInfos = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                if (resolveInfos != null && resolveInfos.size() > 0) {
                    //拨号界面可用
                    //上报 唤起拨号界面
                    LogReportUtils.getDefault().onIntervalReport("560");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.toastShow(getActivity(), "该设备暂不支持电话功能");
            }

        } else if (v == qqGroupLayout) {
            try {
                Intent intent = new Intent();
                // The key is appended unescaped as the last part of the fixed URI; when no app
                // handles it, startActivity throws and the toast is shown instead.
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqGroupKey));
                getActivity().startActivity(intent);
            } catch (Exception e) {
                ToastUtils.toastShow(getActivity(), "未安装手Q或安装的版本不支持");
            }
        }

    }

}
