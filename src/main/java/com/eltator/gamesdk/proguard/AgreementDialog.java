/*
 * Shows a non-cancelable agreement whose title and text come from setContent, which must be called
 * before the view is built. Each separator occurrence in the text becomes a clickable span that
 * opens linkUrl in TwCommonWebActivity. Agreeing stores INSTALL_TREATY in preferences and closes
 * the dialog; disagreeing closes it and exits the process.
 */
package com.eltator.gamesdk.proguard;

import android.content.Intent;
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

public class AgreementDialog extends BaseDialogFragment implements View.OnClickListener {
    
    private TextView titleText;
    private TextView messageText;
    private TextView disagreeButton;
    private TextView agreeButton;
    
    private String title;
    private String linkSeparator;
    private String message;
    private String linkUrl;
    
    /**
     * 设置协议内容。message 中被 linkSeparator 隔开的分隔符位置会设置为指向 linkUrl 的链接。
     * @param title 标题
     * @param message 协议正文
     * @param linkSeparator 分隔符（按正则拆分）
     * @param linkUrl 点击链接时打开的地址
     */
    public void setContent(String title, String message, String linkSeparator, String linkUrl) {
        this.title = title;
        this.message = message;
        this.linkSeparator = linkSeparator;
        this.linkUrl = linkUrl;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_agreement";
    }

    @Override
    public void initView(View view) {
        setCancelable(false);
        
        titleText = view.findViewById(TwUtils.addRInfo("id", "eltator_agreement_tv_title"));
        messageText = view.findViewById(TwUtils.addRInfo("id", "eltator_agreement_tv_message"));
        disagreeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_agreement_tv_not_agree"));
        disagreeButton.setOnClickListener(this);
        agreeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_agreement_tv_agree"));
        agreeButton.setOnClickListener(this);
        
        titleText.setText(title);
        messageText.setText(buildClickableText(message, linkSeparator, linkUrl));
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /**
     * Spans cover the separator characters themselves, not the text between them. For example,
     * "Read #terms# now" with separator "#" splits into 3 parts: i=0 gives offset 6 and span
     * [5,6), and i=1 gives offset 12 and span [11,12).
     */
    private SpannableString buildClickableText(String message, String linkSeparator, final String linkUrl) {
        
        SpannableString s = new SpannableString(message);
        
        try {
            // split treats linkSeparator as a regex and drops trailing empty parts, so a separator
            // at the very end of the message gets no span.
            String[] links = message.split(linkSeparator);
            Log.e("eltator", Arrays.toString(links));
            if(links.length > 1) {
                int offset = 0;
                // The last part has no separator after it, so the loop stops one part short.
                for(int i=0; i<links.length-1; i++) {
                    // offset accumulates to the end index of the i-th separator, and the span
                    // starts one separator length earlier.
                    offset += links[i].length()+linkSeparator.length();
                    s.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            
                            // Every span opens the same linkUrl, so the separators cannot be told
                            // apart.
                            getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class)
                                    .putExtra("url", linkUrl));
                        }
                    },  offset - linkSeparator.length(), offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            // On failure the text is still returned, with any spans already set.
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        if(v == agreeButton) {
            // This dialog itself never reads the stored flag back.
            SPUtils.put(getActivity(), "INSTALL_TREATY", "install");
            dismiss();
        } else if(v == disagreeButton) {
            dismiss();
            // Ends the whole process right after dismissing, so nothing after this call runs.
            System.exit(0);
        }
    }
}
