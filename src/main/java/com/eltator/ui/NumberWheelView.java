/*
 * A WheelView whose items can only be set as a numeric range. Both setRange overloads order the
 * bounds, build every value from the lower bound up to the upper bound in fixed steps, and hand
 * the list to WheelView's setData. The public setData is blocked outside the layout editor, so
 * setRange is the only way to fill the wheel at runtime. In the editor, the wheel shows 1 to 10.
 */
package com.eltator.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.eltator.gamesdk.internal.usercenter.view.wheelview.widget.WheelView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays a column of numbers from start to end by step intervals.
 */
public class NumberWheelView extends WheelView {
    public NumberWheelView(Context context) {
        super(context);
    }

    public NumberWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set the range of numbers to be displayed.
     *
     * @param start Marks the beginning of the range.
     * @param end   Marks the end of the range.
     * @param step  Defines the step between values.
     */
    public void setRange(int start, int end, int step) {
        // Bounds may be given in either order, because the walk always starts at the smaller one.
        // For example, start 10, end 0, step 3 gives 0, 3, 6, 9. The upper bound is included only
        // when the step lands on it.
        int lowest = Math.min(start, end);
        int highest = Math.max(start, end);
        int range = highest - lowest;
        // The step must be positive. Zero throws ArithmeticException here. The quotient only sizes
        // the list and does not limit the loop.
        int steps = range / step;
        List<Integer> list = new ArrayList<>(steps);
        while (lowest <= highest) {
            list.add(lowest);
            lowest += step;
        }
        super.setData(list);
    }

    /**
     * @see #setRange(int, int, int)
     */
    public void setRange(float start, float end, float step) {
        // Bounds may be given in either order. Start 1.5, end 0.5, step 0.25 yields 0.5, 0.75,
        // 1.0, 1.25, 1.5. Each value is built from the float's decimal text.
        float lowest = Math.min(start, end);
        float highest = Math.max(start, end);
        float range = highest - lowest;
        int steps = (int) (range / step);
        List<Float> list = new ArrayList<>(steps);
        // Counted in decimals, so steps of 0.1 reach 1.0 exactly, without float rounding.
        BigDecimal value = new BigDecimal(String.valueOf(lowest));
        BigDecimal last = new BigDecimal(String.valueOf(highest));
        while (value.compareTo(last) <= 0) {
            list.add(value.floatValue());
            value = value.add(new BigDecimal(String.valueOf(step)));
        }
        // Calls WheelView's setData directly, which skips the override below that throws.
        super.setData(list);
    }

    @Deprecated
    @Override
    public void setData(List<?> list) {
        // In the layout editor, sample numbers are shown instead. At runtime, any direct call is
        // refused.
        if (isInEditMode()) {
            super.setData(getDefaultData());
        } else {
            throw new UnsupportedOperationException("Use setRange instead");
        }
    }

    @Override
    public List<?> getDefaultData() {
        // The sample data is the integers 1 to 10 inclusive.
        List<Integer> numbers = new ArrayList<>();
        for (int index = 1; index <= 10; index++) {
            numbers.add(index);
        }
        return numbers;
    }
}
