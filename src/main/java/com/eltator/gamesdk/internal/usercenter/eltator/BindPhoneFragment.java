/*
 * Lets the user bind a phone number through a BindPhoneView, and goes back on success or when the
 * back arrow is tapped.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.internal.usercenter.view.BindPhoneView;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

public class BindPhoneFragment
        extends AbsFragmentController implements View.OnClickListener {

    private ImageView backButton;
    private BindPhoneView bindPhoneView;

    @Override
    public void onClick(View v) {
        if (v == this.backButton) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_bind_phone"),
                container, false);
        backButton = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        bindPhoneView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_bind_phone_view"));
        // The back button and the bind view are used without null checks, so both ids must exist
        // in the layout.
        backButton.setOnClickListener(this);
        bindPhoneView.setType("4");
        bindPhoneView.setOnBindPhoneSuccessListener(new BindPhoneView.OnBindPhoneSuccessListener() {
            @Override
            public void onBindPhoneSuccess() {
                // On success the session's bind flag is set to 1 before the screen is popped and
                // the plugin result listener is told to update login info.
                TwBaseInfo.gSessionObj.setBindPhone(1);
                getFragmentManager().popBackStack();
                SDKPlugin.getInstance().getPluginResultListener().onUpdateLoginInfo();
            }
        });
        return rootView;
    }

    @Override
    protected AbsViewModel provide() {
        return null;
    }
}
