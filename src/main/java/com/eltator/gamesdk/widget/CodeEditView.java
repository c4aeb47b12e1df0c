/*
 * Adapts the library's code view to the interface the ui pages use. setOnInputEndCallBack wraps an
 * InputEndCallback in the library's listener, and clear forwards to clearText. setInputMode walks
 * the direct children and sets each EditText's keyboard type and length limit; it does not touch
 * anything else in the view.
 */
package com.eltator.gamesdk.widget;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * The six-box code input of the ui pages. It is the lkx code view (which the gamesdk pages use)
 * with the ui names: InputEndCallback (onInput on every change, onInputEnd once six characters are
 * in), clear() and setInputMode (1: the last six characters of an ID card, letters allowed;
 * 2: digits).
 */
public class CodeEditView extends com.lkx.library.CodeEditView {

    public CodeEditView(Context context) {
        super(context);
    }

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnInputEndCallBack(final InputEndCallback callback) {
        setOnInputEndCallBack(new inputEndListener() {
            @Override
            public void input(String content) {
                callback.onInputEnd(content);
            }

            @Override
            public void afterTextChanged(String content) {
                callback.onInput(content);
            }
        });
    }

    public void clear() {
        clearText();
    }

    public void setInputMode(Activity activity, int mode) {
        // Only direct children are visited, so EditTexts nested inside inner layouts keep their
        // input type.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setInputType(mode == 1
                        ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                        : InputType.TYPE_CLASS_NUMBER);
                ((EditText) child).setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            }
        }
    }

    public interface InputEndCallback {
        void onInputEnd(String code);

        void onInput(String code);
    }
}
