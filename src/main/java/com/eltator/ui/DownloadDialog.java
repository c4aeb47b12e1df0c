/*
 * Shows download progress for an update package. Once the download is reported complete, it hides
 * the progress row and shows a confirm button that asks DownloadManagerUtils to install the APK.
 * Progress arrives as DownLoadBean events on the greenrobot EventBus, and the dialog registers in
 * initView, unregisters in onDestroy and cannot be cancelled. setHint must be called before the
 * view is built for the hint to appear.
 */
package com.eltator.ui;

import android.app.DownloadManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.versionupdates.DownloadManagerUtils;
import com.eltator.gamesdk.widget.TwLoadingProgress;
import com.eltator.mobile.eventbus.DownLoadBean;
import de.greenrobot.event.EventBus;

public class DownloadDialog extends BaseDialogFragment implements View.OnClickListener {

    public TextView confirmButton;
    public TwLoadingProgress progressBar;
    public TextView hintView;
    public String hint;
    public TextView percentView;
    public TextView sizeView;
    public LinearLayout progressLayout;

    public void setHint(String value) {
        this.hint = value;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_download_update";
    }



    @Override
    public void initView(View view) {
        EventBus.getDefault().register(this);
        progressLayout = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_progress"));
        progressBar = view.findViewById(TwUtils.addRInfo("id", "eltator_progress"));
        confirmButton = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_confirm"));
        hintView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_hint"));
        percentView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_percent"));
        sizeView = view.findViewById(TwUtils.addRInfo("id", "eltator_zise"));
        hintView.setText(hint);
        confirmButton.setOnClickListener(this);
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            DownloadManagerUtils.getInstance().installApk();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus delivers each posted DownLoadBean to this method on the main thread, chosen by the
     * method's name, so the views can be updated directly here.
     */
    public void onEventMainThread(DownLoadBean downLoadBean) {
        if (progressBar != null && null != downLoadBean) {
            progressBar.setProgress(downLoadBean.getUpdateProgress());
            percentView.setText(downLoadBean.getUpdateProgress() + "%");
            // 已下载大小（MB，保留两位小数），不超过总大小
            float downLoadedFloat = (float) (downLoadBean.getDownloadBytes() * 100 / 1024 / 1024);
            float realDownLoadFloat = downLoadedFloat / 100;
            // The total is cut to whole megabytes, so a 10.8 MB package shows as 10M and the
            // downloaded figure is capped at 10 to match.
            Integer totalSize = (int) (downLoadBean.getTotalBytes() / 1024 / 1024);
            if (realDownLoadFloat > totalSize) {

                realDownLoadFloat = totalSize;
            }
            sizeView.setText(realDownLoadFloat + "M/" + totalSize + "M");
            // Either a successful DownloadManager status or a progress of 100 counts as done.
            if (downLoadBean.getStatus() == DownloadManager.STATUS_SUCCESSFUL || downLoadBean.getUpdateProgress() == 100) {
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
