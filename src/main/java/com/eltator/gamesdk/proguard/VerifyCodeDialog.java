/*
 * Shows a tap challenge: a random four-character slice of a character pool is shown as text and
 * handed to TapVerificationView, which reports success or failure through VerifyCodeListener. The
 * listener passes the result to the caller's VerificationDialog.VerifyCallback, closes the dialog
 * on success and draws a new slice on failure. The refresh button draws a new slice and resets the
 * view. The dialog cannot be cancelled and sizes itself to a square in onStart.
 */
package com.eltator.gamesdk.proguard;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.defineview.TapVerificationView;
import com.eltator.ui.VerificationDialog;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Random;

public class VerifyCodeDialog extends BaseDialogFragment {
    private TapVerificationView verifyView;
    private TextView verifyTextView;
    private Button refreshButton;
    /**
     * Pool that refreshVerifyText samples from. setVerifyChars replaces it, and the new pool takes
     * effect at the next refresh. It needs at least four characters.
     */
    private String verifyChars = "\u609b\u918d\u8e9e\u7a02\u6019\u6076\u74dc\u6cb1\u72d6\u72ec\u6cd7\u8581\u81e7\u9f89\u9f83\u814c\u5484\u5704\u782d\u9741\u9488\u5949\u9955\u7023\u572d\u5176\u7f5a\u7acb\u8f6d\u7284\u65f6\u5b53\u6c14\u89ce\u9f2f\u7ef5\u9876\u5a1c\u65ee\u9190\u800b\u5b51\u8621\u5a09\u704c\u74de\u81e2\u81ec\u5f0a\u8885\u9f99\u4e3a\u5476\u8004\u8315\u884c\u8e3d\u89ca\u89d2\u65ef\u867a\u8e40\u992e\u6c86\u6d95\u4f11\u965f\u83a0\u8f69\u6ec2\u56f9\u4e0d\u5a77\u5426\u9f98\u55df";
    /**
     * Package-private so VerifyCodeListener can read it. It may stay null, in which case a result
     * only dismisses the dialog or refreshes the challenge.
     */
    VerificationDialog.VerifyCallback resultCallback;

    public void setResultCallback(VerificationDialog.VerifyCallback callback) {
        resultCallback = callback;
    }
    /**
     * Call this before the view is built if the first challenge should come from the new pool,
     * since initView draws that challenge.
     */
    public void setVerifyChars(String chars) {
        verifyChars = chars;
    }
    @Override
    public String getLayoutId() {
        return "eltator_dialog_verification";
    }

    @Override
    public void initView(View view) {
        verifyView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "tapVerificationView"));
        // The listener keeps this dialog so it can reach the callback and redraw the challenge.
        verifyView.setVerifyListener(new VerifyCodeListener(this));

        verifyTextView = view.findViewById(TwUtils.addRInfo(getActivity(), "id",  "tvVerifyText"));
        refreshButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "btnRefreshVerify"));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshVerifyText();
                verifyView.reset();
            }
        });
        setCancelable(false);
        // Draws the first challenge only after both views are bound, because refreshVerifyText
        // writes to both.
        refreshVerifyText();
        LogReportUtils.getDefault().onIntervalReport("680");
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics(); //获取屏幕信息
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The side is 85% of the shorter screen edge, for example 0.85 × 1080 = 918 px on a
            // 1920x1080 landscape screen.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.85), (int) (dm.heightPixels * 0.85));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), (int) (dm.widthPixels * 0.85));
            }
        }
    }


    /**
     * Called by the refresh button and by the listener after a failed attempt.
     */
    final void refreshVerifyText() {
        try {
            // With a pool of length L, the start falls in 0..L-4, so the slice ends at or before
            // L. When L is 3 or less, nextInt throws. The catch then leaves the previous text in
            // place.
            int startIndex = new Random().nextInt(verifyChars.length() - 4 + 1); // 避免数组越界
            // For example, a 10-character pool gives nextInt(7), so start is 0..6; a start of 6
            // takes indices 6 to 9, the last four.
            String newText = verifyChars.substring(startIndex, startIndex +4);
            verifyView.setVerifyText(newText);
            verifyTextView.setText(newText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
