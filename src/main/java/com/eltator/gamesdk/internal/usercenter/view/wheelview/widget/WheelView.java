/*
 * Wraps the platform NumberPicker as a list wheel. setData stores the items, shows their string
 * forms as labels and sets the picker range to their indices, so the picker value is always an
 * index into data. getCurrentItem maps that value back into the list. The picker's own value and
 * scroll callbacks become OnWheelChangedListener calls. setDefaultValue and getCurrentItem read
 * the stored list, so setData has to come first.
 */
package com.eltator.gamesdk.internal.usercenter.view.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.eltator.ui.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel that shows a list of items and lets the user turn it to one of them (built on the
 * platform's NumberPicker).
 */
public class WheelView extends NumberPicker {
    /**
     * Items in picker order: index i is shown as String.valueOf(item i) and is picker value i.
     */
    private List<?> data = new ArrayList<>();
    /**
     * Null until setOnWheelChangedListener is called; every callback checks it, so with no
     * listener events are dropped.
     */
    private OnWheelChangedListener listener;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Keeps the inner text field from taking focus, so tapping a label does not open it for
        // editing.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // With wrap off, the wheel stops at the first and last item.
        setWrapSelectorWheel(false);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    // Both calls get the same new index. NumberPicker reports only user changes
                    // here, so setValue from code does not reach this listener.
                    listener.onScrollChanged(WheelView.this, newVal);
                    listener.onItemSelected(WheelView.this, newVal);
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (listener != null) {
                    // onScrollStarted fires only when a finger starts dragging. Every state,
                    // including a fling or idle, still goes to onScrollStateChanged.
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        listener.onScrollStarted(WheelView.this);
                    }
                    listener.onScrollStateChanged(WheelView.this, scrollState);
                }
            }
        });
    }

    public void setData(List<?> list) {
        data = list;
        // The old labels are cleared before the range changes, so a new range is never paired with
        // an array of the old length (for example max 4 against 3 labels).
        setDisplayedValues(null);
        setMinValue(0);
        // An empty list still gets the range 0..0, and no labels are set.
        setMaxValue(Math.max(list.size() - 1, 0));
        if (!list.isEmpty()) {
            String[] shown = new String[list.size()];
            for (int i = 0; i < shown.length; i++) {
                shown[i] = String.valueOf(list.get(i));
            }
            setDisplayedValues(shown);
        }
    }

    public List<?> getDefaultData() {
        return new ArrayList<>();
    }

    /**
     * Turns the wheel to the item equal to value; an unknown value leaves it where it is.
     */
    public void setDefaultValue(Object value) {
        // Compares string forms, so the Integer 5 matches the item "5". The first equal item wins.
        for (int i = 0; i < data.size(); i++) {
            if (String.valueOf(data.get(i)).equals(String.valueOf(value))) {
                setValue(i);
                return;
            }
        }
    }

    public void setDefaultPosition(int position) {
        // With wrap off, NumberPicker clamps the value into min..max, so 9 on a 3-item list
        // selects index 2.
        setValue(position);
    }

    public int getCurrentPosition() {
        return getValue();
    }

    public Object getCurrentItem() {
        // Needs a non-empty list: with no data, value 0 is not a valid index and get throws
        // IndexOutOfBoundsException.
        return data.get(getValue());
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }
}
