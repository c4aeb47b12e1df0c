/*
 * Shows a prompt to bind a phone, built from CheckBindPhoneBean tips passed in the arguments under
 * bindPhoneKey. initView fills the message and button from the tips, and onClick either just
 * closes the dialog or closes it and opens HomeMenuDialog with a bind_phone child_jump argument.
 */
package com.eltator.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.net.model.CheckBindPhoneBean;
import com.eltator.gamesdk.utils.TwUtils;

public class BindPhoneTipsDialog extends AbsDialogFragmentViewController implements View.OnClickListener {
    public ImageView closeIcon;
    public TextView contentText;
    public TextView bindPhoneButton;
    public CheckBindPhoneBean.Data.DataTips tips;
   /**
    * Argument key under which callers store the serialized tips; getArguments() is read unchecked,
    * so the dialog needs an arguments Bundle even when the tips are absent.
    */
   public final static String  bindPhoneKey="check_bind_phone";
    @Override
    public void initView(View v) {
        closeIcon = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_close"));
        contentText = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_content"));
        bindPhoneButton = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_bind_phone"));

        closeIcon.setOnClickListener(this);
        bindPhoneButton.setOnClickListener(this);
        tips = (CheckBindPhoneBean.Data.DataTips) getArguments().getSerializable(bindPhoneKey);
        if (tips != null) {
            contentText.setText(tips.getMsge());

            // The bind button is made visible only when the tips carry non-empty bind-phone text;
            // otherwise it keeps whatever visibility the layout gives it.
            if (tips.getButton() != null && !TextUtils.isEmpty(tips.getButton().getBindPhone())) {
                bindPhoneButton.setText(tips.getButton().getBindPhone());
                bindPhoneButton.setVisibility(View.VISIBLE);
            }
            // A close label of 1 hides the close icon and turns off cancelling, so back presses
            // and outside taps no longer close the dialog.
            if (tips.getClLabel()==1){
                closeIcon.setVisibility(View.GONE);
                setCancelable(false);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == closeIcon) {
            dismiss();
        } else if (v == bindPhoneButton) {
            dismiss();
            AbsDialogFragmentViewController<PersonalCenterViewModel> homeMenuDialog = new HomeMenuDialog();
            Bundle bundle = new Bundle();
            bundle.putString("child_jump","bind_phone");
            homeMenuDialog.setArguments(bundle);
            homeMenuDialog.show(getActivity(), "HomeMenuDialogFragment");


        }
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_bind_phnoe_tips";
    }

    /**
     * No view model is used; everything the dialog shows comes from its arguments.
     */
    @Override
    public AbsViewModel provide() {
        return null;
    }
}
