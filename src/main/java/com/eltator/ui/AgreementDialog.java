/*
 * Shows a dialog with a title and agreement text from an InitBeforeBean, and turns named keywords
 * in that text into links that open TwCommonWebActivity with the keyword's URL. The text depends
 * on the stored "agreement" preference. When it equals "agreement_" plus the bean's update date,
 * the second text is shown with only an OK button. Otherwise the first text is shown with accept
 * and refuse buttons. Accept and refuse report to the AgreementListener and then close the dialog,
 * while OK only closes it. setInitBean must be called before the view is built, since initView
 * reads initBean once.
 */
package com.eltator.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

public class AgreementDialog extends AbsDialogFragmentViewController implements View.OnClickListener {

    public TextView titleView;
    public TextView contentView;
    public Button acceptButton;
    public Button noAcceptButton;
    public Button okButton;
    public InitBeforeBean initBean;
    public AgreementListener listener;

    public interface AgreementListener {
        void onAccept();
        void onRefuse();
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_agreement";
    }

    @Override
    public AbsViewModel provide() {
        return null;
    }

    /**
     * Only the first occurrence of each keyword becomes a link. A keyword missing from the text
     * gets no link, and the rest of the text shows as it is.
     */
    private SpannableString linkifyKeywords(String text, List<InitBeforeBean.DataDTO.UserOnceDetailDTO.Keyword> keywords) {
        try {

            // 创建SpannableString
            SpannableString spannableString = new SpannableString(text);

            // 遍历关键词列表，为每个关键词添加ClickableSpan
            for (int i = 0; i < keywords.size(); i++) {
                // A copy of the loop counter is taken because the anonymous ClickableSpan can only
                // capture an effectively final local, and it looks the keyword up again when
                // tapped.
                final int index = i; // 创建局部变量
                int start = text.indexOf(keywords.get(index).getName());
                if (start == -1) {
                    continue;
                }
                // The end index is exclusive, so a keyword of five characters found at 10 spans 10
                // to 15.
                int end = start + keywords.get(index).getName().length();

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // 处理点击事件，使用局部变量index
                        LogUtil.e("点击 = ===  ===");
                        // The URL is read from the keyword list at click time, not when the span
                        // is created.
                        getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", keywords.get(index).getUrl()));
                    }
                };

                // Exclusive-exclusive flags keep text inserted at either edge of the keyword out
                // of the link.
                spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }catch (Exception e){
            e.printStackTrace();
        }
        // This is reached only when an exception was caught, for example for a null text or
        // keyword name, and the caller passes this null straight to setText.
        return null;
    }

    @Override
    public void initView(View view) {
        titleView = view.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_tv_title"));
        contentView = view.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_tv_content"));
        acceptButton = view.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_btn_accept"));
        noAcceptButton = view.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_btn_no_accept"));
        okButton = view.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_btn_ok"));

        acceptButton.setOnClickListener(this);
        noAcceptButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // If any level of the bean is missing, the title and content keep what the layout defines
        // and all three buttons keep their layout visibility.
        if (initBean != null && initBean.getData() != null && initBean.getData().getUserOnceDetail() != null) {
            titleView.setText(initBean.getData().getUserOnceDetail().getGameTitle());

            // With the empty default, a device that has never stored this key always gets the
            // first text.
            String s = (String) SPUtils.get(TwConnectSDK.getInstance().getActivity(), "agreement", "");

            String content = "";
            // A stored value built from the same update date selects the second text, and any new
            // update date makes them differ again, so the first text returns.
            if (!("agreement_" + initBean.getData().getUserOnceDetail().getUpdateDate()).equals(s)) {
                //设置协议1
                content = initBean.getData().getUserOnceDetail().getGameText();
            } else {
                //设置协议2
                content = initBean.getData().getUserOnceDetail().getGameText2();
                //只显示ok按钮
                okButton.setVisibility(View.VISIBLE);
                acceptButton.setVisibility(View.GONE);
                noAcceptButton.setVisibility(View.GONE);
            }

            // Without a keyword list the content view is given no text at all, because setText
            // happens only inside this branch.
            List<InitBeforeBean.DataDTO.UserOnceDetailDTO.Keyword> keywords = initBean.getData().getUserOnceDetail().getKeyword();
            if (keywords != null) {
                contentView.setText(linkifyKeywords(content, keywords));
                // LinkMovementMethod passes taps on the text to the ClickableSpans, and without it
                // the links would not respond.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == acceptButton) {
            if (listener != null) {
                listener.onAccept();
            }
            // The listener runs before dismiss, while the dialog is still showing, and a null
            // listener just closes the dialog.
            dismiss();
        } else if (view == noAcceptButton) {
            if (listener != null) {
                listener.onRefuse();
            }
            dismiss();
        } else if (view == okButton){
            // OK closes without calling the listener, so in the second-text case neither
            // acceptance nor refusal is reported.
            dismiss();
        }
    }

    public void setInitBean(InitBeforeBean initBean) {
        this.initBean = initBean;
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // 横屏按高度计算尺寸，竖屏按宽度计算尺寸
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                getDialog().getWindow().setLayout((int)(displayMetrics.heightPixels * 1.2), (int)(displayMetrics.heightPixels * 0.8));
            } else {
                getDialog().getWindow().setLayout((int)(displayMetrics.widthPixels * 0.9), (int)(displayMetrics.widthPixels * 0.9));
            }
        }
    }
}
