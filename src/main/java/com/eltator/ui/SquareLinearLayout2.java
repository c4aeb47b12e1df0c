/*
 * A LinearLayout that always measures itself as a square, with the side equal to the shorter
 * screen dimension. The measure specs from its parent are ignored.
 */
package com.eltator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.eltator.gamesdk.utils.TwUtils;

public class SquareLinearLayout2 extends LinearLayout {
    public SquareLinearLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLinearLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayout2(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 以屏幕较短的一边作为宽和高
        int squareSpec;
        // Example: on a 1920×1080 screen, the width is larger, so both sides become 1080 EXACTLY.
        if (TwUtils.getScreenWidth(getContext()) > TwUtils.getScreenHeight(getContext())) {
            squareSpec = MeasureSpec.makeMeasureSpec(TwUtils.getScreenHeight(getContext()), MeasureSpec.EXACTLY);
        } else {
            squareSpec = MeasureSpec.makeMeasureSpec(TwUtils.getScreenWidth(getContext()), MeasureSpec.EXACTLY);
        }
        // The same spec is passed for width and height, so the children are laid out inside that
        // square.
        super.onMeasure(squareSpec, squareSpec);
    }
}
