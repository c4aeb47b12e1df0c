/*
 * A square tap captcha: it draws the characters of verifyText at random, non-overlapping, slightly
 * rotated spots on a stretched background, and the user must tap them in reading order. onDraw
 * places characters and rebuilds hit regions; onTouchEvent matches taps to regions and compares
 * the tap order with the precomputed answer; VerifyHandler then shows the result and, through
 * DismissRunnable, resets the view and calls the listener. The first hit freezes the layout until
 * reset.
 */
package com.eltator.gamesdk.defineview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TapVerificationView extends View {

    /**
     * Hit boxes of the drawn characters, cleared and refilled in each onDraw in drawing order; a
     * character's list index is what a tap records.
     */
    public final List<Region> regions = new ArrayList<>();
    public final Paint bitmapPaint;
    public final Paint charPaint;
    public Bitmap scaledBackground;
    /**
     * Characters are drawn in reverse, so the first character gets the last index: for "abc", c is
     * index 0 and a is index 2.
     */
    public String verifyText = "";
    /**
     * Index sequence expected from a correct tap order, read as a decimal number: the sum of i
     * times 10 to the i for each index i. For three characters that is 0 + 10 + 200 = 210, the
     * digits of tapping a, b, c.
     */
    public int answer = 0;
    public final List<Point> tapPoints = new ArrayList<>();
    /**
     * Region indexes already tapped, in order and without repeats; joined into digits to compare
     * with answer.
     */
    public final List<Integer> tapIndexes = new ArrayList<>();
    public int size;
    public VerifyListener verifyListener;
    public final Bitmap background;
    public final Paint strokePaint;
    public final Paint dotPaint;
    public final Paint numberPaint;
    public final List<Point> charPoints = new ArrayList<>();
    public final List<Integer> charAngles = new ArrayList<>();
    /**
     * True draws a new random layout on each onDraw; the first hit tap clears it so the layout
     * freezes, and reset sets it back.
     */
    public boolean showingCharacters = true;
    public RectF bounds;
    public final Random random;
    public int height;
    /**
     * Created on the thread that builds the view, so its messages and the delayed dismissal run on
     * that thread's looper.
     */
    public final Handler handler = new VerifyHandler(this);

    public TapVerificationView(Context context) {
        this(context, null);
    }

    public static VerifyListener getVerifyListener(TapVerificationView view) {
        return view.verifyListener;
    }

    // AT_MOST and EXACTLY both take the size given by the spec
    private int measureSize(int defaultSize, int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        return mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY ? specSize : defaultSize;
    }

    public TapVerificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public static int dpToPx(float dipValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public TapVerificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background = BitmapFactory.decodeResource(getResources(), TwUtils.addRInfo(context,"drawable","tw_bg_verification"));//绘制背景的bitmap
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);//使用双线性过滤来绘制位图，可以让被放大的图片更清晰

        charPaint = new Paint();
        charPaint.setAntiAlias(true);
        charPaint.setFakeBoldText(true);
        charPaint.setColor(Color.parseColor("#FF080808"));//设置绘制颜色
	    strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#AAFFFFFF"));//设置绘制颜色
        strokePaint.setStrokeWidth(2);
        charPaint.setShadowLayer(5.0f, 2.0f, 2.0f, Color.RED);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.parseColor("#FFFFFFFF"));//点的颜色
        numberPaint = new Paint();
        random = new Random();
        // verifyText is still empty here, so the loop does nothing and answer stays 0 until
        // setVerifyText recomputes it.
        for (int i = verifyText.length() - 1; i > -1; i --)
            answer += i * Math.pow(10, i);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mw = getSuggestedMinimumWidth();//获得最小宽度
        getSuggestedMinimumHeight();
        int w = measureSize(mw, widthMeasureSpec);
        size = w;
        height = w;
        //将bitmap进行拉伸(使用size x size的大小显示bitmap)
        scaledBackground = scaleBitmap(background, size, size);//这里将背景强制处理成了正方形，这样在布局添加这个控件的时候，长宽写成相等的就好
        bounds = new RectF(0,0,size,height);
        // Text size is a sixth of the side in integer math: a 540-pixel view gets 90-pixel
        // characters.
        charPaint.setTextSize(size / 6);//根据size的大小处理文字的大小
        setMeasuredDimension(size, height);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
        regions.clear();
        canvas.drawBitmap(scaledBackground, null, bounds, bitmapPaint);//绘制背景(这里注意背景和画笔)
        if (showingCharacters) {
            charPoints.clear();
            charAngles.clear();
            tapIndexes.clear();
            tapPoints.clear();
            for (int i = 0; i < verifyText.length(); i++) {
                String text = String.valueOf(verifyText.charAt(verifyText.length() - i - 1));//每一个数字对应的文字
                int textHeight = (int) charPaint.measureText(text);//高应该设置的是文字大小
                canvas.save();
                    // The bounds keep the box inside the view and 30 extra pixels off the bottom;
                    // a view too small for that makes nextInt throw, which the catch below logs,
                    // ending the draw.
                    int x = random.nextInt(size - textHeight);
                    int y = random.nextInt(height - textHeight-30);
                while (true) {
                    // Accepts a spot only if none of the box's four corners lies in a region
                    // already placed in this pass; otherwise a new random spot is tried.
                    if (!isCovered(x, y) && !isCovered(x, y + textHeight) && !isCovered(x + textHeight, y) && !isCovered(x + textHeight, y + textHeight)) {
                        charPoints.add(new Point(x, y));
                        canvas.translate(x, y);//移动坐标系，移动到一个位置点，使旋转过程中不对结果产生影响
                        int angle = random.nextInt(30);
                        charAngles.add(angle);
                        canvas.rotate(angle);//旋转
                        canvas.drawText(text, 0, textHeight, charPaint);
                        regions.add(new Region(x, y, x + textHeight, y + textHeight));
                        break;
                    }
                     x = random.nextInt(size - textHeight);
                     y = random.nextInt(height - textHeight-30);
                }
                canvas.restore();//一定将这个恢复，否则就回默认使用的就是恢复过的
            }
        } else {
            for (int i = 0; i < verifyText.length(); i++) {//绘制数字
                String text = String.valueOf(verifyText.charAt(verifyText.length() - i - 1));//每一个数字对应的文字
                int textHeight = (int) charPaint.measureText(text);//高应该设置的是文字大小
                canvas.save();
                    // Reuses the positions and angles saved by the last fresh layout, so region
                    // indexes keep their meaning between taps.
                    int x = charPoints.get(i).x;
                    int y = charPoints.get(i).y;
                    int angle = charAngles.get(i);
                    canvas.translate(x, y);//移动坐标系，移动到一个位置点，使旋转过程中不对结果产生影响
                    canvas.rotate(angle);//旋转
                    canvas.drawText(text, 0, textHeight, charPaint);
                    regions.add(new Region(x, y, x + textHeight, y + textHeight));
                    canvas.restore();//回复上一次图形状态
            }
            for (Point point : tapPoints) {
                String text = (tapPoints.indexOf(point) + 1) + "";
                // Dot radius is a third of the character size: a 540-pixel view gives 90 / 3 = 30.
                int r = (size / 6) / 3;
                numberPaint.setTextSize(r);
                canvas.drawCircle(point.x, point.y, r, dotPaint);
                Rect rect = new Rect();
                //计算绘制文本的宽高，用于将文本对准圆点的中点
                numberPaint.getTextBounds(text, 0, 1, rect);
                int rectWidth = rect.width();
                int rectHeight = rect.height();
                canvas.drawText(text, point.x - (rectWidth / 2), point.y + (rectHeight / 2), numberPaint);
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GameSdk","TapVerificationView  onDraw:"+e.getMessage());
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Only ACTION_DOWN is handled; returning false below means later events of the same
            // gesture are not delivered to this view.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                for (Region region : regions) {
                    if (region.contains(x, y)) {
                        // The first hit freezes the layout, so the next draw keeps the characters
                        // in place and adds dots.
                        showingCharacters = false;
                        int index = regions.indexOf(region);
                        if (!tapIndexes.contains(index)) {//判断选择的文字是否已经被选择过
                            tapIndexes.add(index);
                            tapPoints.add(new Point(x, y));
                        }
                        if (tapIndexes.size() == verifyText.length()) {//判断选择的个数是否符合当前文字的个数
                            // Joins the indexes as decimal digits: tapping a, b, c in "abc" yields
                            // "210", equal to answer; tapping c first yields "012", parsed as 12,
                            // which fails.
                            StringBuilder sb = new StringBuilder();
                            for (int i : tapIndexes) {
                                sb.append(i);
                            }

                            if (Integer.parseInt(sb.toString()) == answer) {
                                TwLogUtils.i("check success!");
                                // what 1 means pass and 0 fail; VerifyHandler turns it into a
                                // toast and a delayed reset.
                                handler.sendEmptyMessage(1);
                            } else {
                                TwLogUtils.i("check fail!");
                                handler.sendEmptyMessage(0);
                            }
                        }
                        invalidate();//清屏，只要对数据改变进行的操作都要进行重新绘制，只不过重新绘制的过程是系统完成的
                    }
                }
            }
        } catch (NumberFormatException e) {
            Log.e("GameSdk","TapVerificationView  onTouchEvent:"+e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    public void setVerifyListener(VerifyListener verifyListener) {
        this.verifyListener = verifyListener;
    }

    /**
     * Recomputes answer for the new text and triggers a redraw; the new layout is random only
     * while showingCharacters is true.
     */
    public void setVerifyText(String text) {
        verifyText = text;
        answer = 0;
        for (int i = verifyText.length() - 1; i > -1; i --)
            answer += i * Math.pow(10, i);
        invalidate();//数据改变会自动刷新
    }

    /**
     * Stretches each axis on its own: a 300 by 200 bitmap scaled to 600 by 600 uses factors 2 and
     * 3, with filtering on.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {

        int oldWidth = bitmap.getWidth();

        int oldHeight = bitmap.getHeight();

        float scaleWidth = ((float)newWidth) / oldWidth;

        float scaleHeight = ((float)newHeight) / oldHeight;

        //初始化矩阵(设置缩放的宽高比例)

        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);//非等比例拉伸

        //生成新的图片

        return Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);

    }

    private boolean isCovered(int x, int y) {
        for (Region region : regions) {
            if (region.contains(x, y))
                return true;
        }
        return false;
    }

    /**
     * 重置验证
     */
    public void reset() {
        charPoints.clear();
        charAngles.clear();
        tapIndexes.clear();
        tapPoints.clear();
        showingCharacters = true;
        invalidate();
    }

    public interface VerifyListener {
        void onResult(boolean result);
    }
}
