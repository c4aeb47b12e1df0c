/*
 * Shows an authentication notice. The authenticate button opens AuthenticationDialog and closes
 * this dialog, while the dismiss button and close icon only close it. The beforePay flag swaps the
 * body text for the before-payment string, and it is read once while the view is built, so it must
 * be set before the dialog is shown. Channels other than the three listed in initView get a blue
 * title bar and blue buttons.
 */
package com.eltator.gamesdk.proguard;

import android.app.Activity;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.AuthenticationDialog;

public class AuthenticationNoticeDialog extends BaseDialogFragment implements View.OnClickListener {
    public static boolean sShown = false;

    //是否在支付前实名认证
    private boolean beforePay = false;

    private Button btnAuthenticate;
    private Button btnDismiss;
    private ImageView closeIcon;
    private TextView contentText;
    private TextView titleText;

    public static void launch(Activity activity) {
    }

    public static boolean canShow(Activity activity) {
        return false;
    }



    public void setBeforePay(boolean isBeforePay) {
        beforePay = isBeforePay;
    }

    public boolean getBeforePay() {
        return beforePay;
    }


    @Override
    public String getLayoutId() {
        return "eltator_dialog_account_authenticationnotice";
    }

    @Override
    public void initView(View rootView) {
        btnAuthenticate = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_authenticate"));
        btnDismiss = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_authenticate_dismiss"));
        closeIcon = rootView.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        contentText = rootView.findViewById(TwUtils.addRInfo("id", "eltator_txt_authentication_content"));
        titleText = rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        if (contentText != null) {
            contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        // Without the flag the layout's own body text stays; with it the string resource is looked
        // up by name through TwUtils.addRInfo and replaces it.
        if (beforePay) {
            contentText.setText(TwUtils.addRInfo("string", "eltator_authentication_beforepay"));
        }

        btnAuthenticate.setOnClickListener(this);
        btnDismiss.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        // Channels other than "1", "68" and the eltator channel get the blue theme; those three
        // keep the layout's own styling.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            if (titleText != null) {
                // setBackground only exists from API 16, one level above ICE_CREAM_SANDWICH_MR1,
                // so older devices clear the title with a transparent colour instead; on either
                // branch the blue colour set just after replaces that background.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    titleText.setBackground(null);
                } else {
                    titleText.setBackgroundColor(getResources().getColor(
                            android.R.color.transparent));
                }
                titleText.setBackgroundColor(0xFF3389EC);
            }
            btnAuthenticate.setBackgroundColor(0xFF3389EC);
            btnDismiss.setTextColor(0xFF3389EC);
        }

        addViewInflateFinishReport(rootView, new String[]{"130"});
    }

    @Override
    public void onClick(View v) {
        // Only the authenticate button leads on; the dismiss button and close icon both fall to
        // the else branch. The next dialog is shown before this one is dismissed, and
        // dismissAllowingStateLoss lets the close go through even after the activity has saved its
        // state.
        if (v == btnAuthenticate) {
            AuthenticationDialog authenticationDialog = new AuthenticationDialog();
            authenticationDialog.setReportPage("350");
            authenticationDialog.show(getFragmentManager(), "twAuthenticationDialog");
            dismissAllowingStateLoss();
        } else {
            dismissAllowingStateLoss();
        }
    }

}
