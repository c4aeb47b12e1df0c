package com.eltator.adv;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

public class FeedbackDialog extends DialogFragment implements View.OnClickListener {

    public TextView noCloseText;
    public TextView contentNoShowText;
    public TextView notInterestedText;
    public TextView report1Text;
    public TextView report2Text;
    public TextView report3Text;
    public TextView report4Text;
    public TextView reportOrderText;

    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    public FeedbackListener listener;

    /**
     * With no listener a click does nothing and the dialog stays open. Otherwise the option order
     * maps to codes 1 to 7, the last text cancels, and the dialog always dismisses.
     */
    @Override
    public void onClick(View view) {
        if (listener == null)
            return;
        if (view == noCloseText) {
            listener.onSubmit(1, "");
        } else if (view == contentNoShowText) {
            listener.onSubmit(2, "");
        } else if (view == notInterestedText) {
            listener.onSubmit(3, "");
        } else if (view == report1Text) {
            listener.onSubmit(4, "");
        } else if (view == report2Text) {
            listener.onSubmit(5, "");
        } else if (view == report3Text) {
            listener.onSubmit(6, "");
        } else if (view == report4Text) {
            listener.onSubmit(7, "");
        } else if (view == reportOrderText) {
            listener.onCancel();
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "layout_dialog_floor_adv_feedback"), container, false);
        // 获取反馈选项文本
        noCloseText = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_no_close"));
        contentNoShowText = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_content_no_show"));
        notInterestedText = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_not_interested"));

        report1Text = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_report_1"));
        report2Text = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_report_2"));
        report3Text = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_report_3"));
        report4Text = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_report_4"));

        reportOrderText = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_report_order"));

        // 绑定点击事件
        noCloseText.setOnClickListener(this);
        contentNoShowText.setOnClickListener(this);
        notInterestedText.setOnClickListener(this);

        report1Text.setOnClickListener(this);
        report2Text.setOnClickListener(this);
        report3Text.setOnClickListener(this);
        report4Text.setOnClickListener(this);
        reportOrderText.setOnClickListener(this);

        return v;

    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Width is 85% of the shorter screen side in either orientation. Example: 1080 × 2340
            // gives 918 px, and 2340 × 1080 gives the same.
            if (dm.widthPixels > dm.heightPixels) {
                // 横屏
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                // 竖屏
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
