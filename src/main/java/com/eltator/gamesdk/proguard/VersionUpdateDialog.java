/*
 * Shows an update notice built from argument values stored under the KEY_ constants. On confirm it
 * either opens the download link through a VIEW intent or starts TwDownLoadService: download type
 * "1" opens the link, and any other value starts the service. Update type "3" hides the close icon
 * and keeps the dialog open after the link opens. Types "2" and "3" also add a DownloadDialog
 * carrying the update tip before the service starts. The dialog is not cancellable and sizes
 * itself to a square in onStart.
 */
package com.eltator.gamesdk.proguard;

import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.service.TwDownLoadService;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.DownloadDialog;

public class VersionUpdateDialog extends BaseDialogFragment {
    private TextView versionTextView;
    private TextView confirmTextView;
    private ImageView closeImageView;
    /**
     * Argument keys read by initView and the download methods; each value is read back with
     * getString.
     */
    public static final String KEY_UPDATE_TIP = "UpdateTip";
    public static final String KEY_DOWNLOAD_PATH = "downloadPath";
    public static final String KEY_VERSION_NAME = "versionName";
    public static final String KEY_UPDATE_TYPE = "UpdateType";
    public static  String KEY_DOWNLOAD_TYPE = "downloadType";

    /**
     * Any exception, such as having no activity to handle the link, is caught and printed. Because
     * startActivity comes first, the tip dialog is then not added.
     */
    private void openDownloadPage(){
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(getArguments().getString(KEY_DOWNLOAD_PATH));
            intent.setData(content_url);
            getActivity().startActivity(intent);
            // Added without a container, so it appears as its own dialog on top of this one.
            DownloadTipDialog tipsDialog = new DownloadTipDialog();
            if (!tipsDialog.isAdded() && !tipsDialog.isVisible() && !tipsDialog.isRemoving()) {
                getFragmentManager().beginTransaction().add(tipsDialog, "tipsDialog").commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Types "2" and "3" add the download dialog first, and then every type starts the service.
     */
    public  void startDownload() {
        String updateType = getArguments().getString(KEY_UPDATE_TYPE);
        if ( updateType != null && (updateType.equals("2")
                || updateType.equals("3"))) {
            DownloadDialog downloadUpdateDialog = new DownloadDialog();
            downloadUpdateDialog.setHint(getArguments().getString(KEY_UPDATE_TIP));
            if (!downloadUpdateDialog.isAdded() && !downloadUpdateDialog.isVisible() && !downloadUpdateDialog.isRemoving()) {
                getFragmentManager().beginTransaction().add(downloadUpdateDialog, "downLoadDialog").commitAllowingStateLoss();
            }
        }
        Intent i = new Intent(mContext, TwDownLoadService.class);
        // The service gets the download path as the task id and the update type as the task type.
        i.putExtra("downloadTaskId", getArguments().getString(KEY_DOWNLOAD_PATH));
        i.putExtra("downloadTaskType",getArguments().getString(KEY_UPDATE_TYPE));
        mContext.startService(i);
    }
    @Override
    public String getLayoutId() {
        return "eltator_dialog_version_update";
    }

    @Override
    public void initView(View view) {
        setCancelable(false);
        versionTextView = view.findViewById(TwUtils.addRInfo("id","eltator_tv_version_upgrade"));
        versionTextView.setText(getArguments().getString(KEY_UPDATE_TIP));

        confirmTextView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_confirm"));

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
					// If the download type is missing, getString returns null and the equals call
					// throws; the catch absorbs it, so confirm then does nothing.
					if(getArguments().getString(KEY_DOWNLOAD_TYPE).equals("1")){
                        openDownloadPage();
                        // For type "3" the dialog stays up after the link opens, and with its
                        // close icon hidden this view is the only control left.
                        if ( !getArguments().getString(KEY_UPDATE_TYPE).equals("3")){
                            dismissAllowingStateLoss();
                        }
                    }else {
                        // On the service path the dialog closes for every update type, including
                        // "3".
                        startDownload();
                        dismissAllowingStateLoss();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        closeImageView = view.findViewById(TwUtils.addRInfo("id",  "eltator_iv_close_dia"));
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        // Requires the update type in the arguments; for type "3" only the confirm view remains.
        if (getArguments().getString(KEY_UPDATE_TYPE).equals("3")) {
            closeImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics(); //获取屏幕信息
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Same 85% square as the verification dialog, for example 0.85 × 1080 = 918 px on a
            // 1080x2340 portrait screen.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.85), (int) (dm.heightPixels * 0.85));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), (int) (dm.widthPixels * 0.85));
            }
        }
    }

}
