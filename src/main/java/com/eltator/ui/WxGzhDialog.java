/*
 * Reads the cached init answer from shared preferences, loads its customer image URL into the
 * image view with Glide, and closes when the close label is tapped.
 */
package com.eltator.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * The WeChat official account's code (the init answer's customer gzh_url), for password help.
 */
public class WxGzhDialog extends BaseDialogFragment {

    @Override
    public String getLayoutId() {
        return "eltator_dialog_wx_gzh";
    }

    @Override
    public void initView(View view) {
        ImageView codeView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_wx_gzh"));
        // The init answer is parsed from the cached string on each open, so it reflects the last
        // saved init.
        InitBean initBean = JsonUtils.fromJson((String) SPUtils.get(getActivity(), "INITLOGINDATA", ""), InitBean.class);
        // Any level may be missing; with no URL the image view stays as the layout draws it, and
        // the dialog still opens.
        if (initBean != null && initBean.getData() != null && initBean.getData().getCustomer() != null
                && !TextUtils.isEmpty(initBean.getData().getCustomer().getGzh_url())) {
            Glide.with(getActivity()).load(initBean.getData().getCustomer().getGzh_url()).into(codeView);
        }
        view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_wx_gzh_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
