/*
 * A page that plays an animated help image and toggles the stored flag under
 * SPUtils.SUPPORTSENSOR, which controls the sensor that hides the floating ball. The button label
 * always mirrors the stored flag: it is read when the view is created and rewritten on every
 * toggle. Each toggle first checks whether the device supports the sensor.
 */
package com.eltator.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class HiddenFloatFragment extends AbsFragmentController
		implements View.OnClickListener {
	public ImageView gifView;
	public ImageView backView;
	public Button startHideButton;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			Bundle savedInstanceState) {
		// Layouts, ids and drawables are looked up by type and name through TwUtils.addRInfo at
		// runtime, not through generated R constants.
		View view = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout",
				"eltator_fragment_hidden_float"), container, false);
		backView = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
		gifView = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_iv_gif"));
		startHideButton = view.findViewById(
				TwUtils.addRInfo(getActivity(), "id", "eltator_btn_start_hide"));
		backView.setOnClickListener(this);
		startHideButton.setOnClickListener(this);
		Glide.with(getActivity())
				.load(Integer.valueOf(TwUtils.addRInfo(getActivity(), "drawable",
						"eltator_gif_hide_float")))
				.asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(gifView);

		// When the flag has never been stored, it reads as false, so the button starts in its
		// "turn on" state.
		boolean isSupportSensor =
				(Boolean) SPUtils.get(getActivity(), SPUtils.SUPPORTSENSOR, Boolean.FALSE);
		if (isSupportSensor) {
			startHideButton.setText("取消隐藏");
		} else {
			startHideButton.setText("开启隐藏");
		}
		return view;
	}

	@Override
	public AbsViewModel provide() {
		// This page uses no view model.
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			getFragmentManager().popBackStack();
		} else if (v == startHideButton) {
			// Device support is checked before the stored flag is read. An unsupported device only
			// gets a toast, and neither the flag nor the label changes.
			if (TurnHideSensorUtils.getInstance().isSupportSensor(getActivity())) {
				boolean isSupportSensor =
						(Boolean) SPUtils.get(getActivity(), SPUtils.SUPPORTSENSOR, Boolean.FALSE);
				if (isSupportSensor) {
					// Turning the feature off stores false and then unregisters the sensor.
					// Turning it on stores true and asks FloatingBallWindow to configure the
					// sensor.
					SPUtils.put(getActivity(), SPUtils.SUPPORTSENSOR, Boolean.FALSE);
					TurnHideSensorUtils.getInstance().unRegisterSensor();
					ToastUtils.toastShow(getActivity(), "关闭隐藏悬浮球功能");
					startHideButton.setText("开启隐藏");
				} else {
					SPUtils.put(getActivity(), SPUtils.SUPPORTSENSOR, Boolean.TRUE);
					FloatingBallWindow.getInstance().configureSensor(true);
					ToastUtils.toastShow(getActivity(), "开启隐藏悬浮球功能");
					startHideButton.setText("取消隐藏");
				}
			} else {
				ToastUtils.toastShow(getActivity(), "设备尚不支持该功能");
			}
		}
	}
}
