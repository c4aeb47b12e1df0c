/*
 * Shows a page for the option that hides the floating ball when the device sensor is triggered,
 * with an animated demo and one toggle button. The on or off state is kept in SPUtils under
 * SUPPORTSENSOR, so it persists across visits. onCreateView reads that flag only to pick the
 * button label. onClick flips the flag and also starts or stops the sensor through
 * TurnHideSensorUtils or FloatingBallWindow. No view model is used; the back button pops the
 * fragment back stack.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TurnHideSensorUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.FloatingBallWindow;

public class HiddenFloatFragment extends AbsFragmentController implements View.OnClickListener {

    private ImageView backButton;

    private ImageView gifView;

    private Button hideToggleButton;

    @Override
    protected AbsViewModel provide() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        } else if (v == hideToggleButton) {
            // On devices without the needed sensor, the tap only shows a toast and the stored flag
            // is left as it was.
            if (TurnHideSensorUtils.getInstance().isSupportSensor(getActivity())) {
                // The stored flag decides the direction. When it is on, the tap turns it off and
                // unregisters the sensor. When it is off, the tap turns it on and has the floating
                // ball window configure the sensor. Either way, the label is then switched to the
                // opposite action.
                if ((Boolean) SPUtils.get(getActivity(), SPUtils.SUPPORTSENSOR, false)) {//隐藏功能已开启
                    SPUtils.put(getActivity(), SPUtils.SUPPORTSENSOR, false);
                    TurnHideSensorUtils.getInstance().unRegisterSensor();
                    ToastUtils.toastShow(getActivity(), "关闭隐藏悬浮球功能");
                    hideToggleButton.setText("开启隐藏");
                } else {
                    SPUtils.put(getActivity(), SPUtils.SUPPORTSENSOR, true);
                    FloatingBallWindow.getInstance().configureSensor(true);
                    ToastUtils.toastShow(getActivity(), "开启隐藏悬浮球功能");
                    hideToggleButton.setText("取消隐藏");
                }
            } else {
                ToastUtils.toastShow(getActivity(), "设备尚不支持该功能");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_hidden_float"), container, false);
        backButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        gifView = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_gif"));
        hideToggleButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_start_hide"));
        backButton.setOnClickListener(this);
        hideToggleButton.setOnClickListener(this);
        // The demo animation is a drawable found by name, passed to Glide as a resource id and
        // decoded as a GIF. The SOURCE disk cache strategy keeps the original data cached rather
        // than resized frames.
        Glide.with(getActivity()).load(Integer.valueOf(TwUtils.addRInfo(getActivity(), "drawable", "eltator_gif_hide_float"))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifView);
        // The label comes from the stored flag so it matches whatever state an earlier visit left
        // behind.
        if ((Boolean) SPUtils.get(getActivity(), SPUtils.SUPPORTSENSOR, false)) {
            hideToggleButton.setText("取消隐藏");
        } else {
            hideToggleButton.setText("开启隐藏");
        }
        return root;
    }
}
