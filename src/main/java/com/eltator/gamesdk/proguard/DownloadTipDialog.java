/*
 * Shows a short download tip whose confirm view only closes it; VersionUpdateDialog adds it after
 * launching the download link.
 */
package com.eltator.gamesdk.proguard;

import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;

public class DownloadTipDialog extends BaseDialogFragment {
    private TextView confirmTextView;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_download_tips";
    }

    @Override
    public void initView(View view) {
        confirmTextView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_confirm"));
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the close go through even after the host has saved
                // its state.
                dismissAllowingStateLoss();
            }
        });
    }

}
