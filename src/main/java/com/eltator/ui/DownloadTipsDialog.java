/*
 * Shows a download tips dialog whose single confirm view closes it; dismissAllowingStateLoss lets
 * that close go through even after the host activity has saved its state.
 */
package com.eltator.ui;

import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;

public class DownloadTipsDialog extends BaseDialogFragment {

    public TextView confirmView;

    @Override
    public void initView(View view) {
        confirmView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_confirm"));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();

            }
        });
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_download_tips";
    }
}
