/*
 * Shows a confirmation dialog for deleting an account, with an agree and a disagree button that
 * both close it. Agree also calls the registered listener. The layout and view IDs are looked up
 * by resource name through TwUtils.addRInfo. setListener has to be called before the user taps
 * agree, or that tap only closes the dialog.
 */
package com.eltator.gamesdk.proguard;

import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;

public class DeleteAccountTipsDialog extends BaseDialogFragment implements View.OnClickListener{

    private TextView disagreeButton;
    private TextView agreeButton;

    private DeleteAccountListener listener;

    /**
     * Callback for the agree choice only; disagree reports nothing to the caller.
     */
    public interface DeleteAccountListener {

        void onAgree();
    }

    public void setListener(DeleteAccountListener listener) {
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_delete_account_tips";
    }

    @Override
    public void initView(View rootView) {
        disagreeButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_delete_account_tv_not_agree"));
        agreeButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_delete_account_tv_agree"));
        disagreeButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == agreeButton) {
            // The listener runs before dismiss.
            if (listener != null) listener.onAgree();
            dismiss();
        }else if (v == disagreeButton) {
            dismiss();
        }

    }
}
