/*
 * Shows a four-character code cut at random from a character pool and lets TapVerificationView
 * judge the taps. initView wires the tap result and the refresh button, makes the dialog
 * non-cancelable, draws the first code and sends an opening report. Each result then goes to the
 * callback that VerificationDialog sets. onStart sizes the window to a square based on the shorter
 * screen side. setVerifyCode affects only codes drawn after it is called.
 */
package com.eltator.ui;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.defineview.TapVerificationView;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Random;

/**
 * 验证码二次验证弹窗
 */

public class TapVerificationDialog extends BaseDialogFragment {

    /**
     * Tap验证view
     */
    public TapVerificationView verifyView;
    /**
     * 设置验证码显示在屏幕上的文本view
     */
    public TextView verifyTextView;
    /**
     * 刷新按钮
     */
    public Button refreshButton;

    /**
     * Character pool the four-character code is cut from; setVerifyCode replaces it.
     */
    public String verifyCode = "\u609b\u918d\u8e9e\u7a02\u6019\u6076\u74dc\u6cb1\u72d6\u72ec\u6cd7\u8581\u81e7\u9f89\u9f83\u814c\u5484\u5704\u782d\u9741\u9488\u5949\u9955\u7023\u572d\u5176\u7f5a\u7acb\u8f6d\u7284\u65f6\u5b53\u6c14\u89ce\u9f2f\u7ef5\u9876\u5a1c\u65ee\u9190\u800b\u5b51\u8621\u5a09\u704c\u74de\u81e2\u81ec\u5f0a\u8885\u9f99\u4e3a\u5476\u8004\u8315\u884c\u8e3d\u89ca\u89d2\u65ef\u867a\u8e40\u992e\u6c86\u6d95\u4f11\u965f\u83a0\u8f69\u6ec2\u56f9\u4e0d\u5a77\u5426\u9f98\u55df";


    @Override
    public String getLayoutId() {
        return "eltator_dialog_verification";
    }


    @Override
    public void initView(View v) {
        // Views are found by name through TwUtils.addRInfo, so the layout must keep these id
        // names.
        verifyView = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "tapVerificationView"));
        verifyView.setVerifyListener(new TapVerificationView.VerifyListener() {
            @Override
            public void onResult(boolean status) {
                // Success: callback, report, then close. Failure: callback, report, then a new
                // code while the dialog stays open. Reports are sent only when a callback is set.
                if (status) {
                    if (verifyCallback != null) {
                        verifyCallback.onVerifySuccess();
                        LogReportUtils.getDefault().onIntervalReport("690");
                    }
                    // dismiss runs even when no callback is set, so a success always closes the
                    // dialog.
                    dismiss();
                } else {
                    if (verifyCallback != null) {
                        verifyCallback.onVerifyFail();
                        LogReportUtils.getDefault().onIntervalReport("700");
                    }
                    refreshCode();
                }
            }
        });
        verifyTextView = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "tvVerifyText"));
        refreshButton = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "btnRefreshVerify"));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual refresh also resets the tap view; a failed result only changes the code.
                refreshCode();
                verifyView.reset();
            }
        });
        // Back presses and outside taps do not close it; in this class only a successful check
        // dismisses it.
        setCancelable(false);
        // The first code is drawn only after both views are found, because refreshCode writes to
        // both.
        refreshCode();
        // Sent on every initView without condition, unlike the result reports.
        LogReportUtils.getDefault().onIntervalReport("680");
    }

    /**
     * 根据屏幕方向设置弹窗大小
     */
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // For example, a 1920x1080 landscape screen gives a 918x918 window (1080 * 0.85), and
            // a 1080x1920 portrait screen gives the same size; a square screen takes the portrait
            // branch.
            if (dm.widthPixels > dm.heightPixels) {
                //横屏宽高取屏幕高度的0.85
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.85), (int) (dm.heightPixels * 0.85));
            } else {
                //竖屏宽高取屏幕宽度的0.85
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), (int) (dm.widthPixels * 0.85));
            }
        }
    }

    //验证结果回调
    public VerificationDialog.VerifyCallback verifyCallback;

    /**
     * Uses the callback type declared in VerificationDialog.
     */
    public void setVerifyCallback(VerificationDialog.VerifyCallback verifyCallback) {
        // Read only when a result arrives, so it can be set at any time before the first tap is
        // judged.
        this.verifyCallback = verifyCallback;
    }

    /**
     * Takes effect at the next refresh, and the code already shown stays; a null pool makes
     * refreshCode throw inside its try, so the old text remains.
     */
    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * 刷新验证码
     */
    private void refreshCode() {
        try {
            //随机从文字库中获取四位验证码
            Random rand = new Random();
            // The start index falls in 0..length-4, so the substring stays in bounds. For example,
            // a length of 10 gives starts 0..6. A pool of fewer than 4 characters makes nextInt
            // throw; the catch then keeps the previous text.
            int i = rand.nextInt(verifyCode.length() - 4 + 1);
            String text = verifyCode.substring(i, i + 4);
            // The same four characters go to the tap view, which judges the taps, and to the text
            // view the player reads.
            verifyView.setVerifyText(text);
            //设置验证码
            verifyTextView.setText(text);
        } catch (Exception e) {
            // Any failure only prints the stack trace; the dialog keeps the code it showed before,
            // or shows none if this was the first draw.
            e.printStackTrace();
        }
    }
}
