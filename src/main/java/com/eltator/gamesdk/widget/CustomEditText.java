/*
 * An EditText that watches its own text and calls its DeleteTextListener when an edit removes
 * characters and leaves the field empty. The listener is optional and may be set at any time after
 * construction; all three constructors install the same watcher.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that tells its DeleteTextListener when the user has deleted all of its text.
 */
public class CustomEditText extends EditText {
    private DeleteTextListener deleteTextListener;

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before > 0 means characters were removed, so emptying an already empty field
                // does not fire. Deleting the only 'a' of "a" gives before 1 and length 0, and
                // fires; setText("") on non-empty text fires too.
                if (before > 0 && s.length() == 0 && deleteTextListener != null) {
                    deleteTextListener.onDeleteText();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setDeleteTextListern(DeleteTextListener listener) {
        this.deleteTextListener = listener;
    }

    public interface DeleteTextListener {
        void onDeleteText();
    }
}
