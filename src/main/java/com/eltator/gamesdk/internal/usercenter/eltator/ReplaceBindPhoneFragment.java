/*
 * Drives the phone-rebinding page from the currentStep field. onCreateView looks up the header and
 * step views, then showCurrentStep builds the view for the saved step. VerifyCodeView's success
 * sets step two and rebuilds. BindPhoneView's success tells the SDK plugin to refresh login info
 * and sets step three, which marks the progress header and swaps the step area for the done panel.
 * The view model comes from createViewModel through provide.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.os.Bundle;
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
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.internal.usercenter.eltator1.BindPhoneViewModel;
import com.eltator.gamesdk.internal.usercenter.view.BindPhoneView;
import com.eltator.gamesdk.internal.usercenter.view.VerifyCodeView;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Three-step phone rebinding: verify the code, bind the new phone, then done. The step only
 * advances from the success listeners.
 */
public class ReplaceBindPhoneFragment extends AbsFragmentController implements View.OnClickListener{

    private ImageView backButton;
    private FrameLayout stepContent;
    private RelativeLayout step3Content;

    private CheckBox step2CheckBox;
    private CheckBox step3CheckBox;

    private View line2;
    private View line3;

    private Button okButton;

    /**
     * currentStep only ever takes these values; any other value would make showCurrentStep show
     * nothing.
     */
    private final int stepOne = 1;
    private final int stepTwo = 2;
    private final int stepThree = 3;

    /**
     * Lives on the fragment rather than the view, so a recreated view shows the step already
     * reached.
     */
    int currentStep = stepOne;

    /**
     * 显示当前步骤的内容
     */
    final void showCurrentStep() {
        // Trace: a new fragment starts at 1 and shows the verify view. A verify success sets 2 and
        // calls back in here for the bind view, and a bind success sets 3 and shows the done
        // panel.
        if (currentStep == stepOne) {
            showVerifyStep();
        } else if (currentStep == stepTwo) {
            showBindPhoneStep();
        } else if (currentStep == stepThree) {
            showDoneStep();
        }
    }

    /**
     * 显示验证步骤
     */
    private void showVerifyStep() {
        stepContent.setVisibility(View.VISIBLE);
        // Each step builds a fresh view and replaces the single child of stepContent. Nothing
        // typed in the previous step's view is kept.
        VerifyCodeView verifyCodeView = new VerifyCodeView(getActivity());
        verifyCodeView.setType("3");
        verifyCodeView.setOnVerifyCodeListener(new VerifyCodeView.OnVerifyCodeListener() {
            @Override
            public void onVerifySuccess() {
                // currentStep is updated before showCurrentStep so the dispatch picks the new
                // step. The old verify view is then removed, and its detach cancels its countdown.
                currentStep = stepTwo;
                showCurrentStep();
            }
        });
        // MATCH_PARENT makes the step view fill stepContent.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stepContent.removeAllViews();
        stepContent.addView(verifyCodeView, lp);
    }

    /**
     * 显示绑定手机步骤
     */
    private void showBindPhoneStep() {
        stepContent.setVisibility(View.VISIBLE);
        // The checked box and the line background mark step two as reached in the progress header.
        step2CheckBox.setChecked(true);
        // The background is resolved by resource name through addRInfo. The same drawable marks
        // line3 at step three.
        line2.setBackgroundResource(TwUtils.addRInfo(getActivity(),"mipmap","eltator_ic_dotted_line"));
        final BindPhoneView bindPhoneView = new BindPhoneView(getActivity());
        bindPhoneView.setType("4");
        bindPhoneView.setOnBindPhoneSuccessListener(new BindPhoneView.OnBindPhoneSuccessListener() {
            @Override
            public void onBindPhoneSuccess() {
                // The plugin is told to refresh login info once, before the done screen is shown.
                SDKPlugin.getInstance().getPluginResultListener().onUpdateLoginInfo();
                // As in the verify step, the step changes first. The bind view is then removed in
                // showDoneStep, and its detach cancels any countdown it still runs.
                currentStep = stepThree;
                showCurrentStep();
            }
        });
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stepContent.removeAllViews();
        stepContent.addView(bindPhoneView, lp);
    }

    /**
     * 显示完成步骤
     */
    private void showDoneStep() {
        // A view recreated at this step marks step two as well.
        step2CheckBox.setChecked(true);
        line2.setBackgroundResource(TwUtils.addRInfo(getActivity(),"mipmap","eltator_ic_dotted_line"));
        // Step three marks both its checkbox and the line after step two's, so the header shows
        // every step as reached.
        step3CheckBox.setChecked(true);
        line3.setBackgroundResource(TwUtils.addRInfo(getActivity(),"mipmap","eltator_ic_dotted_line"));
        // The step area is emptied and hidden, and step3Content with the OK button takes its
        // place.
        stepContent.removeAllViews();
        // GONE rather than INVISIBLE, so the empty step area takes no layout space next to
        // step3Content.
        stepContent.setVisibility(View.GONE);
        step3Content.setVisibility(View.VISIBLE);
    }

    /**
     * provide delegates here, so overriding this method is the one place to supply another view
     * model.
     */
    protected BindPhoneViewModel createViewModel() {
        return new BindPhoneViewModel(this);
    }

    @Override
    public void onClick(View v) {
        // Back and OK both pop the back stack, so the flow can be left at any step.
        if (v == backButton || v == okButton) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container without attaching, so the container's layout params apply and
        // the fragment manager adds the view.
        View contentView = inflater.inflate(TwUtils.addRInfo(getActivity(),"layout","eltator_fragment_replace_bind_phone"), container, false);
        backButton = contentView.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_iv_back"));
        stepContent = contentView.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_frame_layout_step_content"));
        step3Content = contentView.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_rl_step3_content"));

        step2CheckBox = contentView.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_cb_step2"));
        step3CheckBox = contentView.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_cb_step3"));

        line2 = contentView.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_line_2"));
        line3 = contentView.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_line_3"));

        okButton = contentView.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_btn_step3_ok"));

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Must run after the views above are looked up, since every step uses them.
        showCurrentStep();

        return contentView;
    }

    @Override
    protected AbsViewModel provide() {
        return createViewModel();
    }
}
