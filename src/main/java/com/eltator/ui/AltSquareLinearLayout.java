/*
 * Sizes a LinearLayout as a square whose side is the shorter screen dimension, whatever size the
 * parent offers. Both measure specs passed on to LinearLayout's own measuring are EXACTLY that
 * side, so the children are laid out inside the square.
 */
package com.eltator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.eltator.gamesdk.utils.TwUtils;

public class AltSquareLinearLayout extends LinearLayout {
    public AltSquareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AltSquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AltSquareLinearLayout(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side;
        // Takes the smaller screen side. On a 1080 by 1920 portrait screen, side is 1080 and the
        // layout becomes 1080 by 1080. Equal sides take the else branch, which gives the same
        // value.
        if(TwUtils.getScreenWidth(getContext())>TwUtils.getScreenHeight(getContext())){
            side = TwUtils.getScreenHeight(getContext());
        }else{
            side =  TwUtils.getScreenWidth(getContext());
        }
        int squareSpec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
    }
}
