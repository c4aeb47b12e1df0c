/*
 * Turns a plain string into TextView text in which chosen words are tappable links to the
 * agreement web page. bind builds the fixed consent sentence and passes the two words to linkify.
 * linkify finds the first occurrence of each word, spans it with a click handler and link styling,
 * and switches the TextView to LinkMovementMethod so the spans receive taps.
 */
package com.eltator.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.net.service.BaseService;

/**
 * Writes the agreement line of the login pages, with "用户服务协议" and "隐私政策" as links to the
 * agreement page (TwCommonWebActivity with BaseService.XIEYIHTML).
 */
public class AgreementTextHelper {
    public static final String USER_AGREEMENT = "用户服务协议";
    public static final String PRIVACY_POLICY = "隐私政策";

    public static void bind(Context context, TextView textView) {
        linkify(context, textView, "我已阅读并同意" + USER_AGREEMENT + "和" + PRIVACY_POLICY, USER_AGREEMENT, PRIVACY_POLICY);
    }

    /**
     * Shows text in textView with each of the words as a link to the agreement page.
     */
    public static void linkify(final Context context, TextView textView, String text, String... words) {
        if (textView == null || text == null) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        // Only the first occurrence of each word is linked, and a null word or one not found in
        // text is skipped, so the same word list can be passed with any sentence.
        for (String word : words) {
            int start = word == null ? -1 : text.indexOf(word);
            if (start < 0) {
                continue;
            }
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, TwCommonWebActivity.class);
                    intent.putExtra("url", BaseService.XIEYIHTML);
                    intent.putExtra("directLoad", true);
                    // A non-activity context, such as the application context, needs NEW_TASK to
                    // start an activity; an Activity context starts it in its own task.
                    if (!(context instanceof android.app.Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Links use the same fixed highlight colour as MenuAdapter's selected row,
                    // without the default underline.
                    ds.setColor(Color.parseColor("#FFA201"));
                    ds.setUnderlineText(false);
                }
            }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        // Without this movement method the ClickableSpans still draw but never receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
