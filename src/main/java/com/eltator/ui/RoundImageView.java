/*
 * Draws its image clipped to a rounded rectangle filling the view, with a fixed 15-pixel corner
 * radius on both axes; every constructor sets strokePaint to an anti-aliased stroke.
 */
package com.eltator.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

    public final Paint strokePaint = new Paint();

    public RoundImageView(Context context) {
        super(context);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Path roundedPath = new Path();
        final int width = getWidth();
        final int height = getHeight();
        roundedPath.addRoundRect(new RectF(0, 0, width, height), 15, 15, Path.Direction.CW);
        // The clip is set before super.onDraw so the image is drawn inside it, and the path is
        // rebuilt each draw from the current size; a 100×60 view gets 15 px corners on a 100×60
        // rectangle.
        canvas.clipPath(roundedPath);
        super.onDraw(canvas);

    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAntiAlias(true);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAntiAlias(true);
    }

}
