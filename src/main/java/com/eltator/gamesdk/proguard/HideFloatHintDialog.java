/*
 * Lets the user switch on or off the sensor-driven hiding of the floating ball, with an animated
 * gesture image as a guide. The on/off state lives in preferences under SUPPORTSENSOR and picks
 * the action text. Tapping the text flips that flag and either unregisters the sensor or enables
 * FloatingBallWindow's sensor, but only where TurnHideSensorUtils reports the device supports it.
 */
package com.eltator.gamesdk.proguard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.bumptech.glide.Glide;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.ui.FloatingBallWindow;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TurnHideSensorUtils;
import com.eltator.gamesdk.utils.TwUtils;

public class HideFloatHintDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView hideFloatImageView;
    private ImageView closeImageView;
    private TextView hideFloatTextView;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_float_hide_hint";
    }

    @Override
    public void initView(View view) {
        hideFloatImageView = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_hide_float"));
        closeImageView = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeImageView.setOnClickListener(this);
        hideFloatTextView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_hide_float"));
        hideFloatTextView.setOnClickListener(this);
        // The drawable is looked up by name and passed to Glide as an Integer resource id, so
        // Glide loads that resource into the image.
        Glide.with(getActivity()).load(Integer.valueOf(TwUtils.addRInfo("drawable", "eltator_gif_gesture"))).into(hideFloatImageView);
        // Defaults to false when nothing is stored, so on first use the text offers to turn hiding
        // on.
        boolean support = (boolean) SPUtils.get(mContext, SPUtils.SUPPORTSENSOR, false);
        if (support) {
            hideFloatTextView.setText("取消隐藏");
        } else {
            hideFloatTextView.setText("确认隐藏");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeImageView) {
            dismiss();
        }
        if (view == hideFloatTextView) {
            // On a device without sensor support the tap does nothing and the dialog stays open.
            if (TurnHideSensorUtils.getInstance().isSupportSensor(getActivity())) {
                // Read again here instead of reusing the value from initView, so the toggle
                // follows whatever is currently stored.
                boolean support = (boolean) SPUtils.get(mContext, SPUtils.SUPPORTSENSOR, false);
                if (support) {
                    // Turning off clears the flag and unregisters the sensor. Turning on sets the
                    // flag and enables FloatingBallWindow's flip sensor.
                    SPUtils.put(mContext, SPUtils.SUPPORTSENSOR, false);
                    TurnHideSensorUtils.getInstance().unRegisterSensor();
                    ToastUtils.toastShow(getActivity(),"关闭隐藏悬浮球功能");
                } else {
                    SPUtils.put(mContext, SPUtils.SUPPORTSENSOR, true);
                    FloatingBallWindow.getInstance().configureSensor(true);
                    ToastUtils.toastShow(getActivity(),"开启隐藏悬浮球功能");
                }
                dismiss();
            }
        }
    }
}
