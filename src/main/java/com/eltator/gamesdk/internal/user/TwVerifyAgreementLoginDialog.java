/*
 * Callers set the texts and the listener before the dialog's view is built. initView then reads
 * those fields to linkify the message and hook both buttons to onClick.
 */
package com.eltator.gamesdk.internal.user;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.AgreementTextHelper;

/**
 * Asks the player to accept the user agreement and privacy policy before logging in or
 * registering. The two link words inside the message open the agreement page; "同意" calls
 * onAgree, "不同意" closes the dialog.
 */
public class TwVerifyAgreementLoginDialog extends BaseDialogFragment implements View.OnClickListener {
    private String message;
    private String userAgreement;
    private String privacyPolicy;
    private OnButtonResultListener listener;
    private Button agreeButton;
    private Button disagreeButton;

    /**
     * These values are only stored. initView is their only reader, so calling this after the view
     * is built leaves the shown text unchanged.
     */
    public void setText(String message, String userAgreement, String privacyPolicy) {
        this.message = message;
        this.userAgreement = userAgreement;
        this.privacyPolicy = privacyPolicy;
    }

    /**
     * A null or unset listener makes the agree button do nothing.
     */
    public void setOnButtonResultListener(OnButtonResultListener listener) {
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_verify_agreement_login";
    }

    @Override
    public void initView(View view) {
        // Ids are looked up by name through TwUtils.addRInfo against the activity, so the layout
        // must declare these names.
        TextView content = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_agreement_content"));
        AgreementTextHelper.linkify(getActivity(), content, message, userAgreement, privacyPolicy);
        agreeButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_agree"));
        disagreeButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_disagree"));
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Agree does not dismiss the dialog itself, so closing it after agreement is left to the
        // listener. Disagree closes it directly.
        if (v == agreeButton) {
            if (listener != null) {
                listener.onAgree();
            }
        } else if (v == disagreeButton) {
            dismiss();
        }
    }

    public interface OnButtonResultListener {
        void onAgree();
    }
}
