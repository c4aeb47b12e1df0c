/*
 * Gives RadioButtons placed at any depth inside this LinearLayout one shared listener. onViewAdded
 * walks each added child recursively and attaches the listener. When a button becomes checked, the
 * listener walks the whole tree and unchecks every other RadioButton, and the updating flag guards
 * against re-entry while that walk fires further change events.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit inside nested layouts: checking one unchecks the
 * others.
 */
public class CustomNestRadioGroup extends LinearLayout {
    /**
     * True while uncheckOthers runs. The unchecks it causes fire the listener with isChecked
     * false, and the flag also stops any nested checked event from starting a second walk.
     */
    private boolean updating;

    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (updating || !isChecked) {
                return;
            }
            updating = true;
            uncheckOthers(CustomNestRadioGroup.this, buttonView);
            updating = false;
        }
    };

    public CustomNestRadioGroup(Context context) {
        super(context);
    }

    public CustomNestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Covers only the views present when the child is added; a RadioButton added later to a
        // nested layout gets no listener.
        listen(child);
    }

    private void listen(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(checkedListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                listen(group.getChildAt(i));
            }
        }
    }

    private void uncheckOthers(View view, View checked) {
        if (view instanceof RadioButton && view != checked) {
            ((RadioButton) view).setChecked(false);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheckOthers(group.getChildAt(i), checked);
            }
        }
    }
}
