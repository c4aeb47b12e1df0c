/*
 * Shows a one-time authorization dialog built from server data that setData stores. setData must
 * be called before the view is built, because initView reads that data. initView picks one of two
 * texts depending on whether an "agreement" preference is stored. The first occurrence of each of
 * two keywords in the text becomes a link that opens TwCommonWebActivity with the matching URL.
 * Either button closes the dialog and then calls the listener. onStart sizes the window from the
 * shorter screen side.
 */
package com.eltator.gamesdk.proguard;

import android.content.Intent;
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

/**
 * 单次授权弹窗
 */
public class TemporaryAgreementDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView contentText;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Holds whatever setData stored until initView reads it.
     */
    private InitBeforeBean.DataDTO data;
    private InitBeforeBean.DataDTO.UserOnceDetailDTO userOnceDetail;

    /**
     * Links only the first occurrence of each keyword to the URL at the same index. A keyword
     * missing from the text gets no link. Any exception returns null instead of a partly linked
     * string.
     */
    private SpannableString linkifyByIndex(final String text, String[] keywords, final String[] urls) {
        try {
            SpannableString spanStr = new SpannableString(text);
            for (int i = 0; i < keywords.length; i++) {
                int start = text.indexOf(keywords[i]);
                if (start == -1) {
                    continue;
                }
                int end = start + keywords[i].length();
                final int finalI = i;
                spanStr.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", urls[finalI]));
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spanStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private SpannableString linkifySplit(final String text, String[] keywords, final String[] urls) {
        try {
            SpannableString spanStr = new SpannableString(text);
            for (int i = 0; i < keywords.length; i++) {
                String[] split = text.split(keywords[i]);
                LogUtil.e(Arrays.toString(split));
                if (split.length > 1) {
                    int start = 0;
                    for (int j = 0; j < split.length - 1; j++) {
                        int end = split[j].length();
                        start += end + keywords[i].length();
                        final int finalI = i;
                        spanStr.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", urls[finalI]));
                            }
                        }, start - keywords[i].length(), start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            return spanStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setData(InitBeforeBean.DataDTO data) {
        this.data = data;
    }

    private AgreementListener listener;

    public interface AgreementListener {

        void onLeftButtonClick();

        void onRightButtonClick();
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_temporary_agreement";
    }

    @Override
    public void initView(View view) {
        // If the data or its once-detail is missing, initView returns before finding any views, so
        // neither button gets a click listener.
        userOnceDetail = data == null ? null : data.getUserOnceDetail();
        if (userOnceDetail == null) {
            LogUtil.e("协议数据为 null");
            return;
        }

        // These IDs are resolved by name at runtime through TwUtils.addRInfo with the activity,
        // not through generated R constants.
        contentText = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_content"));
        leftButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_lift"));
        rightButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_right"));

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        String text;
        // An empty stored value, which is also the default when the key is absent, selects the
        // first text and shows both buttons. Any stored value selects the second text, hides the
        // left button and relabels the right one, so only a single acknowledge button remains.
        if (TextUtils.isEmpty((String) SPUtils.get(getActivity(), "agreement", ""))) {
            text = userOnceDetail.getGameText();
        } else {
            text = userOnceDetail.getGameText2();
            leftButton.setVisibility(View.GONE);
            rightButton.setText("我知道了");
        }

        // Only the first two keyword entries are used, and the list needs at least two. Keyword i
        // is linked to url i, so the name and url arrays are built in the same order.
        String[] keywords = {userOnceDetail.getKeyword().get(0).getName(), userOnceDetail.getKeyword().get(1).getName()};
        String[] urls = {userOnceDetail.getKeyword().get(0).getUrl(), userOnceDetail.getKeyword().get(1).getUrl()};
        // An empty or null text clears the view instead of being passed to linkifyByIndex.
        if (TextUtils.isEmpty(text)) {
            contentText.setText("");
        } else {
            contentText.setText(linkifyByIndex(text, keywords, urls));
        }

        // LinkMovementMethod lets taps reach the ClickableSpan objects; without it the keywords
        // would show but not respond.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        // Each button calls dismiss first and only then notifies the listener, so the callback
        // runs after the dialog has been asked to close.
        if (v == leftButton) {
            dismiss();
            if (listener != null) listener.onLeftButtonClick();
        } else if (v == rightButton) {
            dismiss();
            if (listener != null) listener.onRightButtonClick();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized in onStart because the dialog window is available at that point.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The shorter screen side drives both dimensions: 80% of it for the width and 83% for
            // the height. For example, a 1080x2400 portrait screen gives 864 by 896
            // (1080*0.83=896.4, truncated). A 2400x1080 landscape screen gives the same 864 by
            // 896.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.8), (int) (dm.heightPixels * 0.83));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.80), (int) (dm.widthPixels * 0.83));
            }
        }
    }
}
