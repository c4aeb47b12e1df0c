package com.eltator.adv;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.utils.TwUtils;

public class AdvCountdownDialog extends DialogFragment implements View.OnClickListener {

    public Button closeButton;
    public TextView countdownText;
    /**
     * Counts ticks rather than reading millisUntilFinished. The first tick comes right at start,
     * so 15 becomes 14 at once and reaches 10 on the fifth tick, about 4 s in. It passes 10 only
     * once per run, so onTenSecondsLeft fires once.
     */
    public int secondsLeft = 15;
    public CountDownTimer countdownTimer;
    public CountdownListener listener;

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * 倒计时监听
     */
    public interface CountdownListener {

        /**
         * 关闭
         */
        void onClose();

        /**
         * 倒计时剩余10s
         */
        void onTenSecondsLeft();

    }

    // 处理按钮点击事件
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // 取消倒计时
            if (countdownTimer != null) {
                // Cancelled before dismiss so no tick writes to the text after the dialog closes.
                countdownTimer.cancel();
                countdownTimer = null;
            }
            dismiss(); // 关闭弹窗
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // The transparent window background is set only on API 29 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                    window.setBackgroundDrawable(colorDrawable);
                }
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View v = inflater.inflate(TwUtils.addRInfo(TwConnectSDK.getInstance().getActivity(), "layout", "layout_dialog_adv_test"), container, false);
        // 获取倒计时文本
        countdownText = v.findViewById(TwUtils.addRInfo(TwConnectSDK.getInstance().getActivity(), "id", "eltator_tv_countdown"));

        // 关闭按钮
        closeButton = v.findViewById(TwUtils.addRInfo(TwConnectSDK.getInstance().getActivity(), "id", "eltator_btn_close"));

        // 绑定关闭按钮点击事件
        closeButton.setOnClickListener(this);

        // 启动倒计时
        countdownTimer = new CountDownTimer(15 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                secondsLeft--;
                countdownText.setText("广告播放剩余：" + secondsLeft + "s");

                if (secondsLeft == 10) {
                    if (listener != null) {
                        listener.onTenSecondsLeft();
                    }
                }
            }

            @Override
            public void onFinish() {
                // 倒计时结束后，重置秒数，倒计时文本显示为“广告播放结束”
                secondsLeft = 15;
                countdownText.setText("广告播放结束");
            }
        };
        countdownTimer.start();

        // Back key and outside touches no longer dismiss, leaving the close button as the only way
        // out.
        setCancelable(false); // 弹窗无法通过按返回键关闭
        return v;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 停止倒计时
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Fires on every dismissal, including the one from the close button.
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        }
    }

}
