/*
 * Shows a dialog that cannot be cancelled and asks for consent. Each occurrence of a given link
 * text in its message becomes a tappable span that opens one URL in TwCommonWebActivity.
 * setContent must run before the view is built, because initView reads the four fields it fills.
 * Agreeing stores "install" in SPUtils under INSTALL_TREATY and closes the dialog; refusing closes
 * it and ends the process.
 */
package com.eltator.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Arrays;

public class AgreementDialog2 extends BaseDialogFragment implements View.OnClickListener {
    public TextView titleView;
    public TextView messageView;
    public TextView notAgreeButton;
    public TextView agreeButton;

    public String titleText;
    public String messageText;
    public String linkSeparator;
    public String linkUrl;

    @Override
    public void initView(View view) {
        // Back presses and outside taps cannot close the dialog, so the user has to pick one of
        // the two buttons.
        setCancelable(false);
        titleView = view.findViewById(TwUtils.addRInfo("id", "eltator_agreement_tv_title"));
        messageView = view.findViewById(TwUtils.addRInfo("id", "eltator_agreement_tv_message"));
        notAgreeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_agreement_tv_not_agree"));
        notAgreeButton.setOnClickListener(this);
        agreeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_agreement_tv_agree"));
        agreeButton.setOnClickListener(this);
        titleView.setText(titleText);
        messageView.setText(buildLinkText(messageText, linkSeparator, linkUrl));
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans built
        // above.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns the full text with a span over each match. If splitting throws, the exception is
     * printed and the text is returned with whatever spans were set before the failure.
     */
    private SpannableString buildLinkText(String allText, String linkText, final String url) {
        SpannableString sp = new SpannableString(allText);
        try {
            //按链接文字分割，保留末尾的空段
            String[] contents = allText.split(linkText, -1);
            // split treats linkText as a regular expression. Because of the -1 limit, "Read A and
            // A" split on "A" gives ["Read ", " and ", ""], so a link at the very end still counts
            // as a match.
            Log.e("eltator", Arrays.toString(contents));
            // N pieces mean N-1 matches. With fewer than two pieces nothing matched, and the text
            // stays plain.
            if (contents.length > 1) {
                int start = 0;
                int end = 0;
                // start adds each piece plus one link length, which lands just past the i-th
                // match. For "Read A and A" with "A": i=0 gives start 6 and span [5,6); i=1 adds
                // 5+1, giving 12 and span [11,12).
                for (int i = 0; i < contents.length - 1; i++) {
                    //为每处链接文字添加点击事件
                    start += contents[i].length() + linkText.length();
                    end = start;
                    sp.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // getActivity() is looked up at tap time, and every span opens the
                            // same url.
                            getActivity().startActivity(
                                    new Intent(getActivity(),
                                            TwCommonWebActivity.class).putExtra("url", url));
                        }
                    }, end - linkText.length(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sp;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_agreement";
    }

    @Override
    public void onClick(View view) {
        if (view == agreeButton) {
            // Consent is recorded only on this branch; a refusal writes nothing.
            SPUtils.put(getActivity(), "INSTALL_TREATY", "install");
            dismiss();
        } else if (view == notAgreeButton) {
            dismiss();
            // Refusing ends the whole process right after the dialog is dismissed.
            System.exit(0);
        }

    }

    /**
     * Must be called before the dialog's view is created. link is the text to make clickable and
     * url is the page it opens.
     */
    public void setContent(String title, String content, String link, String url) {
        titleText = title;
        messageText = content;
        linkSeparator = link;
        linkUrl = url;
    }


}
