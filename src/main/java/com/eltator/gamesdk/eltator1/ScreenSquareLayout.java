package com.eltator.gamesdk.eltator1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * 以屏幕较短边为边长的正方形布局
 */
public class ScreenSquareLayout extends LinearLayout {
  public ScreenSquareLayout(Context context) {
    super(context);
  }

  public ScreenSquareLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ScreenSquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (TwUtils.getScreenWidth(getContext()) > TwUtils.getScreenHeight(getContext())){
      setMeasuredDimension((int) TwUtils.getScreenHeight(getContext()),(int) TwUtils.getScreenHeight(getContext()));
    }else {
      setMeasuredDimension((int) TwUtils.getScreenWidth(getContext()),(int) TwUtils.getScreenWidth(getContext()));
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
