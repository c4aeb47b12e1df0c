/*
 * A three-step flow for replacing the bound phone. Step one is code verification (VerifyCodeView
 * type "3"), step two is binding the new phone (BindPhoneView type "4"), and step three is a
 * success panel. currentStep holds the step. Each step view's success callback advances it and
 * calls showCurrentStep, which replaces the contents of stepContent. Reaching success tells the
 * plugin result listener to update login info. The back and OK buttons both pop the back stack.
 */
package com.eltator.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.internal.usercenter.eltator1.BindPhoneViewModel;
import com.eltator.gamesdk.internal.usercenter.view.BindPhoneView;
import com.eltator.gamesdk.internal.usercenter.view.VerifyCodeView;
import com.eltator.gamesdk.utils.TwUtils;

public class ReplaceBindPhoneFragment extends AbsFragmentController<BindPhoneViewModel> implements View.OnClickListener {

    public ImageView backButton;
    public FrameLayout stepContent;
    public RelativeLayout step3Layout;
    public CheckBox step2Check, step3Check;
    public View line2, line3;
    public Button okButton;

    public final int stepVerifyCode = 1, stepBindPhone = 2, stepSuccess = 3;
    /**
     * Held on the fragment instance, so a recreated view resumes at the step it had reached.
     */
    public int currentStep = stepVerifyCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_replace_bind_phone"), container, false);
        backButton = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        stepContent = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_frame_layout_step_content"));
        step3Layout = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_step3_content"));
        step2Check = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_step2"));
        step3Check = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_step3"));
        line2 = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_line_2"));
        line3 = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_line_3"));
        okButton = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_step3_ok"));

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        showCurrentStep();

        return mView;
    }

    // 按当前步骤显示对应内容
    private void showCurrentStep() {
        // Any value other than the three step constants shows nothing.
        if (currentStep == stepVerifyCode) {
            showVerifyCodeStep();
        } else if (currentStep == stepBindPhone) {
            showBindPhoneStep();
        } else if (currentStep == stepSuccess) {
            showSuccessStep();
        }
    }

    private void showVerifyCodeStep() {
        stepContent.setVisibility(View.VISIBLE);
        VerifyCodeView verifyCodeView = new VerifyCodeView(getActivity());
        verifyCodeView.setType("3");
        verifyCodeView.setOnVerifyCodeListener(new VerifyCodeView.OnVerifyCodeListener() {
            @Override
            public void onVerifySuccess() {
                currentStep = stepBindPhone;
                showCurrentStep();
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The frame is emptied first so it holds only the current step's view.
        stepContent.removeAllViews();
        stepContent.addView(verifyCodeView, layoutParams);
    }

    private void showBindPhoneStep() {
        stepContent.setVisibility(View.VISIBLE);
        // Marks step 2 in the indicator by checking its box and switching line2 to the dotted-line
        // image.
        step2Check.setChecked(true);
        line2.setBackgroundResource(TwUtils.addRInfo(getActivity(), "mipmap", "eltator_ic_dotted_line"));
        BindPhoneView bindPhoneView = new BindPhoneView(getActivity());
        bindPhoneView.setType("4");
        bindPhoneView.setOnBindPhoneSuccessListener(new BindPhoneView.OnBindPhoneSuccessListener() {
            @Override
            public void onBindPhoneSuccess() {
                currentStep = stepSuccess;
                showCurrentStep();
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stepContent.removeAllViews();
        stepContent.addView(bindPhoneView, layoutParams);
    }

    private void showSuccessStep() {
        // Runs before the UI change, and it needs the plugin result listener to be non-null.
        SDKPlugin.getInstance().getPluginResultListener().onUpdateLoginInfo();
        step3Check.setChecked(true);
        line3.setBackgroundResource(TwUtils.addRInfo(getActivity(), "mipmap", "eltator_ic_dotted_line"));
        stepContent.removeAllViews();
        // The content frame is hidden, and step3Layout, which holds the OK button, is shown in its
        // place.
        stepContent.setVisibility(View.GONE);
        step3Layout.setVisibility(View.VISIBLE);
    }

    @Override
    public BindPhoneViewModel provide() {
        return new BindPhoneViewModel(this);
    }

    @Override
    public void onClick(View v) {
        // Back and OK do the same thing, so leaving mid-flow keeps whatever step was already
        // completed on the server.
        if (v == backButton || v == okButton) {
            getFragmentManager().popBackStack();
        }
    }
}
