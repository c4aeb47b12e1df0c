/*
 * Shows a notice that leads the user to identity verification. initView binds the views by
 * resource name and uses a pre-payment text when beforePay is set. For channels other than "1",
 * "68" and the one ChannelControlManager.isEltator() recognises, it also recolours the title and
 * buttons. Pressing the authenticate button opens an AuthenticationDialog with report page "350"
 * and closes this dialog, while any other click only closes it. setBeforePay has to be called
 * before the view is built, because initView reads the flag only once.
 */
package com.eltator.ui;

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

public class AuthenticationNoticeDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Static flag shared by all instances; LoginController sets it to true when an account login
     * with isSave set succeeds.
     */
    public static boolean loginSucceeded;
    public Button authenticateButton;
    public Button dismissButton;
    /**
     * Only initView reads this, so changing it after the view exists does not change the shown
     * text.
     */
    public boolean beforePay = false;
    public ImageView closeButton;
    public TextView contentView;
    public TextView titleView;

    public static void prepare(Activity activity) {

    }

    public static boolean canShow(Activity activity) {
       return false;
    }

    public boolean isBeforePay() {
        return beforePay;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_account_authenticationnotice";
    }

    @Override
    public void initView(View rootView) {
        // Ids are resolved from resource names through TwUtils.addRInfo rather than from generated
        // R constants.
        authenticateButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_authenticate"));
        dismissButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_authenticate_dismiss"));
        closeButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        contentView = rootView.findViewById(TwUtils.addRInfo("id", "eltator_txt_authentication_content"));
        titleView = rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        if (contentView != null) {
            // Scrolling movement lets a long notice scroll inside the TextView's fixed height.
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        if (beforePay) {
            contentView.setText(TwUtils.addRInfo("string", "eltator_authentication_beforepay"));
        }
        authenticateButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Channels "1" and "68" and the isEltator channel keep the layout's own styling; every
        // other channel gets a 0xff3389ec title background, authenticate button fill and dismiss
        // text colour.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            if (titleView != null) {
                // Above API 15 the background is cleared with setBackground, and on older versions
                // it is made transparent; either way, the solid colour set just after replaces it.
                if (Build.VERSION.SDK_INT > 15) {
                    titleView.setBackground(null);
                } else {
                    titleView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                titleView.setBackgroundColor(0xff3389ec);
            }
            authenticateButton.setBackgroundColor(0xff3389ec);
            dismissButton.setTextColor(0xff3389ec);
        }
        // Reports that the view finished inflating, with page code "130".
        addViewInflateFinishReport(rootView, new String[]{"130"});
    }

    @Override
    public void onClick(View v) {
        if (v == authenticateButton) {
            AuthenticationDialog dialog = new AuthenticationDialog();
            dialog.setReportPage("350");
            dialog.show(getFragmentManager(), "twAuthenticationDialog");
            // dismissAllowingStateLoss closes the dialog without throwing if the activity has
            // already saved its state; the new dialog is shown first, so there is no gap between
            // the two.
            this.dismissAllowingStateLoss();
        } else {
            this.dismissAllowingStateLoss();
        }
    }

    public void setBeforePay(boolean beforePay) {
        this.beforePay = beforePay;
    }
}
