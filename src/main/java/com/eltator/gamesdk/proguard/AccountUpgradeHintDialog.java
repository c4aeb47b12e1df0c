/*
 * Shows a non-cancelable hint with an upgrade button and a close icon, styled according to the
 * channel. The caller can pick TYPE_PRIMARY or TYPE_SECONDARY through setType before the view is
 * built. The type only selects which report code is passed to addViewInflateFinishReport.
 */
package com.eltator.gamesdk.proguard;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Hint dialog offering an account upgrade; the upgrade button hands over to BindPhoneDialog and
 * closes this one.
 */
public class AccountUpgradeHintDialog extends BaseDialogFragment implements View.OnClickListener {
    
    public final static int TYPE_PRIMARY = 101;
    public final static int TYPE_SECONDARY = 102;
    
    private TextView   titleText;
    private ImageView  closeButton;
    private TextView   hintText;
    private Button     upgradeButton;
    
    /**
     * Defaults to TYPE_PRIMARY, so a dialog shown without setType reports code 220.
     */
    private int type = TYPE_PRIMARY;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_account_upgrade_hint";
    }
    
    /**
     * Must be called before the view is created, since initView reads the type only once.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void initView(View view) {
        titleText = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        upgradeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_upgrade_account"));
        upgradeButton.setOnClickListener(this);
        
        // Channels other than "1", "68" and the isEltator case get flat colour backgrounds in place
        // of the layout's drawables.
        if (!(TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68") || ChannelControlManager.isEltator())) {
            titleText.setBackground(null);
            titleText.setBackgroundColor(0xFF3389EC);
            upgradeButton.setBackgroundColor(0xFF3389EC);
        }
        
        closeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(this);
        
        hintText = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_hint"));
        
        // Back presses and outside taps cannot close it, so the two buttons are the only ways out.
        setCancelable(false);
        // Any value other than TYPE_PRIMARY falls into the 270 branch, not just TYPE_SECONDARY.
        if(type == TYPE_PRIMARY) {
            addViewInflateFinishReport(view, new String[]{"220"});
        } else {
            addViewInflateFinishReport(view, new String[]{"270"});
        }
    }
    
    @Override
    public void onClick(View v) {
        if(v == upgradeButton) {
            // The new dialog is shown through the same fragment manager that hosts this one,
            // before this one is dismissed.
            new BindPhoneDialog().show(getFragmentManager(), "twBindingPhoneDialog");
            dismiss();
        } else if(v == closeButton) {
            dismiss();
        }
    }
    
}
