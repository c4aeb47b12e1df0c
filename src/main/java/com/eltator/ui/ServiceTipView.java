/*
 * Shows a customer-service button on the forgot-password screen. The link comes from the init
 * response cached as JSON under "INITLOGINDATA", and a click opens it in TwCommonWebActivity. When
 * no link is configured, the click shows a toast instead.
 */
package com.eltator.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

public class ServiceTipView extends FrameLayout implements View.OnClickListener {

    public Button serviceButton;
    public String serviceUrl;

    public ServiceTipView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, TwUtils.addRInfo(context,"layout", "eltator_view_forget_password_sevice_tip"), this);
        serviceButton = findViewById(TwUtils.addRInfo(context,"id", "eltator_btn_service"));
        serviceButton.setOnClickListener(this);

        // A null bean is skipped, and any exception while reading or parsing is caught. In both
        // cases serviceUrl stays null, so a click shows the "not configured" toast.
        try {
            String sp = (String) SPUtils.get(context, "INITLOGINDATA", "");
            LogUtil.e("init json = " + sp);
            InitBean initBean = JsonUtils.fromJson(sp, InitBean.class);
            if (initBean != null)
                serviceUrl = initBean.getData().getCustomer()
                    .getOnkf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == serviceButton) {
            if(TextUtils.isEmpty(serviceUrl)){
                ToastUtils.toastShow(getContext(),"没配置客服链接");
            }else {
                Intent intent = new Intent(getContext(), TwCommonWebActivity.class);
                // The link reaches the web activity through the "url" extra.
                intent.putExtra("url", serviceUrl);
                getContext().startActivity(intent);
            }
        }
    }
}
