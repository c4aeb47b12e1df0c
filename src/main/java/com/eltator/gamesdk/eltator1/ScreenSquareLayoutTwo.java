/*
 * Forces the layout to a square whose side is the shorter screen dimension and ignores the
 * parent's offered size; a 720×1280 portrait screen gives 720×720.
 */
package com.eltator.gamesdk.eltator1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * 以屏幕较短边为边长的正方形布局
 */
public class ScreenSquareLayoutTwo extends LinearLayout {
  public ScreenSquareLayoutTwo(Context context) {
    super(context);
  }

  public ScreenSquareLayoutTwo(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ScreenSquareLayoutTwo(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int side;
    // When width equals height, the else branch takes the width, which is the same value. The cast
    // narrows the screen size to an int.
    if (TwUtils.getScreenWidth(getContext()) > TwUtils.getScreenHeight(getContext())){
      side = (int) TwUtils.getScreenHeight(getContext());
    }else {
      side = (int) TwUtils.getScreenWidth(getContext());
    }
    // One exact spec for both sides, so the layout and its children are measured at the square.
    int squareSpec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
    super.onMeasure(squareSpec, squareSpec);
  }
}
