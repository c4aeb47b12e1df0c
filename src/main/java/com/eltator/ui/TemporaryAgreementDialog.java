/*
 * Shows agreement text with keywords turned into tappable links, plus two buttons whose clicks go
 * to an AgreementClickListener. The caller must hand over the InitBeforeBean data through setData
 * before the view is built, since initView reads it once to pick the text, the keyword names and
 * their URLs. Which text and buttons appear depends on whether a value is stored under the
 * agreement key. Tapping a link opens TwCommonWebActivity with the matching URL; tapping a button
 * dismisses first and then calls the listener.
 */
package com.eltator.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Arrays;

public class TemporaryAgreementDialog extends BaseDialogFragment implements View.OnClickListener {


    public TextView contentView;
    public TextView liftView;
    public TextView rightView;
    public AgreementClickListener listener;

    /**
     * Set by setData and read only in initView, so a change after the view exists is not shown.
     */
    public InitBeforeBean.DataDTO data;

    public InitBeforeBean.DataDTO.UserOnceDetailDTO userOnceDetail ;





    private SpannableString linkKeywords(String text, String[] keywords,String[] hrefs) {
        SpannableString sp = null;
        try {

            sp = new SpannableString(text);
            for (int j = 0; j < keywords.length; j++) {
                String[] tempText = text.split(keywords[j]);

                LogUtil.e(Arrays.toString(tempText));
                if (tempText.length > 1) {
                    int mTempLength = 0;
                    for (int i = 0; i < tempText.length - 1; i++) {
                        mTempLength += tempText[i].length() + keywords[j].length();
                        int finalJ = j;
                        sp.setSpan(new ClickableSpan() {

                            @Override
                            public void onClick(@NonNull View widget) {

                                getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url",  hrefs[finalJ]));

                            }

                        }, mTempLength - keywords[j].length(), mTempLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            sp = null;
        }
        return sp;

    }

    public void setData(InitBeforeBean.DataDTO data) {
        this.data = data;
    }

    @Override
    public void initView(View view) {
        // Missing data or missing user-once details end setup before any view is bound or given a
        // listener, so neither button reacts to taps.
        userOnceDetail = data== null ? null:data.getUserOnceDetail();
        if(userOnceDetail==null){
            LogUtil.e("协议数据为 null");
            return;
        }

        contentView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_content"));
        liftView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_lift"));
        rightView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_right"));

        liftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        try {


            String text="";
            // When the stored agreement value is empty, the first text shows with both buttons;
            // otherwise the second text shows, the left button is hidden and the right one gets a
            // fixed label.
            if(TextUtils.isEmpty(((String) SPUtils.get(getActivity(), "agreement", "")))){
                text=userOnceDetail.getGameText();

            }else{
                text=userOnceDetail.getGameText2();
                liftView.setVisibility(View.GONE);
                rightView.setText("我知道了");

            }

            // Only the first two keyword entries are used, name and URL paired by index; a list
            // shorter than two throws here and the catch below leaves the content text unset.
            String[] keyword ={ userOnceDetail.getKeyword().get(0).getName(),userOnceDetail.getKeyword().get(1).getName()};
          String[] url ={ userOnceDetail.getKeyword().get(0).getUrl(),userOnceDetail.getKeyword().get(1).getUrl()};
            if(TextUtils.isEmpty(text)){
                contentView.setText("");
            }else{
                contentView.setText(highlightKeywords(text, keyword,url));
            }
            // LinkMovementMethod makes the TextView pass taps to its ClickableSpans; without it
            // the links would not respond.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());




        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each button dismisses before calling the listener, and with no listener a tap only
        // closes the dialog.
        if (v == liftView) {
            dismiss();
            if (listener != null) {
                listener.onLeftButtonClick();
            }
        } else if (v == rightView) {
            dismiss();
            if (listener != null) {
                listener.onRightButtonClick();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Landscape sizes from the height and portrait from the width, at 0.8 wide by 0.83
            // high; a 1080-wide portrait screen gives 864 by 896.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.8), (int) (dm.heightPixels * 0.83));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.widthPixels * 0.83));
            }
        }
    }

    /**
     * Links only the first occurrence of each keyword. A missing keyword gets no link.
     */
    private SpannableString highlightKeywords(String text, String[] keywords,String[] hrefs) {

        SpannableString sp = null;
        try {


            sp = new SpannableString(text);



            for (int i = 0; i < keywords.length ; i++) {
                // Spans cover start up to start plus the keyword length: in "Read A and B" with
                // keywords A and B, A gets 5 to 6 and B gets 11 to 12. Each span's click reads
                // hrefs at the same index.
                int start = text.indexOf(keywords[i]);
                if (start == -1) {
                    continue;
                }
                int finalI = i;
                sp.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(@NonNull View widget) {

                        getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url",  hrefs[finalI]));

                    }

                }, start, start + keywords[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            }

        } catch (Exception e) {
            // Any failure, such as a null keyword reaching indexOf, returns null instead of a
            // partly linked string.
            e.printStackTrace();
            sp = null;
        }
        return sp;

    }









    public void setListener(AgreementClickListener listener) {
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_temporary_agreement";
    }


    public interface AgreementClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }

}
