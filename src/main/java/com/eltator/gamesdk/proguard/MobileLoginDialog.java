/*
 * Hosts a PhoneLoginView inside a LinearLayout container and reacts to LoginEvent on the main
 * thread. It registers on EventBus in initView and unregisters both in its dismiss override and in
 * onDestroy, so events stop as soon as the user closes it and also when it is torn down another
 * way. onStart sizes the window to a square and stops outside touches from closing it.
 */
package com.eltator.gamesdk.proguard;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.ui.PhoneLoginView;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

/**
 * This dialog hosts a single PhoneLoginView. LoginEvent code 1 closes the dialog and code 2
 * rebuilds the view.
 */
public class MobileLoginDialog extends BaseDialogFragment implements View.OnClickListener {

    private LinearLayout container;

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getLayoutId() {
        return "eltator_login_mobile";
    }

    @Override
    public void initView(View view) {
        EventBus.getDefault().register(this);
        container = view.findViewById(TwUtils.addRInfo("id", "eltator_linearlayout_logincontrol"));
        addLoginView();
    }

    private void addLoginView() {
        PhoneLoginView view = new PhoneLoginView(mContext);
        container.addView(view, createLayoutParams());
    }

    /**
     * A new params object is built each time a login view is added.
     */
    private LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoginEvent event) {
        if (event.getCode() == 1) {
            dismiss();
        } else if (event.getCode() == 2) {
            // Removing the old view first keeps exactly one login view in the container.
            container.removeAllViews();
            PhoneLoginView view = new PhoneLoginView(mContext);
            container.addView(view, createLayoutParams());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        if (getDialog() != null && getDialog().getWindow() != null) {
            // The square's side is 80% of the shorter screen side. Landscape 1920x1080 gives 0.8 ×
            // 1080 = 864, so 864x864; portrait uses the width.
            if (metrics.widthPixels > metrics.heightPixels) {
                getDialog().getWindow().setLayout((int) (metrics.heightPixels * 0.8), (int) (metrics.heightPixels * 0.8));
            } else {
                getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.8), (int) (metrics.widthPixels * 0.8));
            }
        }

        getDialog().setCanceledOnTouchOutside(false);
    }
}
