/*
 * Shows a draggable button in a popup window over an activity. Tapping it opens a fixed deep link
 * when a given app is installed; otherwise the tap removes the button. attach builds the popup,
 * hideFloat and showFloat toggle the button's visibility, and dismissFloat removes the popup and
 * resets the drag state. During a drag, handleTouch moves the popup by the finger's travel. On
 * release, snapToEdge docks it to the left or right edge and swaps the background drawable to
 * match. The single shared instance keeps the activity, views and offsets between these calls.
 */
package com.eltator.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.eltator.gamesdk.net.service.SystemService;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Description : 跳转到其他应用的DeeepLink悬浮窗
 */
public class DeepLinkFloatWindow implements View.OnClickListener, View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {
    private static final String DIRECTION_LEFT = "left";
    private static final String DIRECTION_RIGHT = "right";

    private static DeepLinkFloatWindow instance;
    private final String deeplinkUrl = "qqnews://article_9528?act=restore&from=eltator";

    private String className;
    private RelativeLayout floatLayout;
    private ImageButton floatButton;
    private PopupWindow popupWindow;
    private Activity activity;

    /**
     * Read once at attach; snapToEdge uses the width both to pick an edge and to place the button
     * on the right.
     */
    private int screenWidth, screenHeight;
    private int buttonWidth, buttonHeight;
    //停靠的方向，只有LEFT，RIGHT两种,初始值为左
    private String direction = DIRECTION_LEFT;
    //窗口的偏移量
    private int dockOffsetX, dockOffsetY;
    //手指按下时的屏幕坐标
    private int touchDownX, touchDownY;
    //悬浮窗移动时的坐标
    private int windowX, windowY;
    /**
     * shown is true from showFloatButton until hideFloat or dismissFloat, and attach is ignored
     * while it is true. dismissed is set only when dismissFloat removes a showing popup, and it
     * blocks showFloat until attach clears it.
     */
    private boolean shown = false;
    private boolean dismissed = false;

    private DeepLinkFloatWindow() {
    }

    /**
     * Lazily creates the one shared instance, so its state carries over between activities.
     */
    public static DeepLinkFloatWindow getInstance() {
        if(instance == null){
            instance = new DeepLinkFloatWindow();
        }
        return instance;
    }

    /**
     * Description : 测量屏幕尺寸
     */
    private void measureScreen() {
        this.screenWidth = (int) TwUtils.getScreenWidth(activity);
        this.screenHeight = (int) TwUtils.getScreenHeight(activity);
    }

    /**
     * Inflates the layout, registers this object as the touch, click and pre-draw listener, and
     * shows the popup with left gravity at offset (0, 50), anchored to the decor view's first
     * child. The activity must already be set, which attach does first.
     */
    private void showFloatButton() {
        shown = true;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        floatLayout = (RelativeLayout) layoutInflater.inflate(TwUtils.addRInfo("layout", "eltator_deeplink_float"), null, false);
        View rootView = activity.getWindow().getDecorView();
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        View decorChild = rootViewGroup.getChildAt(0);

        floatButton = floatLayout.findViewById(TwUtils.addRInfo("id", "eltator_deeplink_IB"));
        floatButton.setOnTouchListener(this);
        floatButton.setOnClickListener(this);
        floatButton.getViewTreeObserver().addOnPreDrawListener(this);
        popupWindow = new PopupWindow(floatLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(decorChild, Gravity.LEFT, 0, 50);
    }

    /**
     * Ignored while shown. Otherwise it dismisses an earlier popup (one hidden by hideFloat),
     * clears dismissed and builds a new popup for this activity.
     */
    public void attach(Activity activity) {
        if (!this.shown) {
            this.dismissFloat();
            this.dismissed = false;
            this.activity = activity;
            this.className = DeepLinkFloatWindow.class.getSimpleName();
            // The width must be known before any drag so that snapToEdge can split the screen at
            // half width.
            this.measureScreen();
            this.showFloatButton();
        }
    }

    public void hideFloat() {
        // Only the button turns invisible; the popup and its position stay, so showFloat can bring
        // it back.
        if (floatButton != null) {
            floatButton.setVisibility(View.INVISIBLE);
            this.shown = false;
        }
    }

    public void showFloat() {
        // After dismissFloat has removed the popup, this does nothing until the next attach.
        if (!this.dismissed && floatButton != null) {
            floatButton.setVisibility(View.VISIBLE);
            this.shown = true;
        }
    }

    @Override
    public void onClick(View v) {
        Log.d("eltator", "点击了");
        // Without the target app, a tap removes the button until the next attach. With it, a
        // report call is made before the deep link is started.
        if (!CommonFunctionUtils.isAppInstalled(activity, "com.tencent.news")) {
            dismissFloat();
        } else {
            //上报
            SystemService.getInstance().zhtUpdate(CommonFunctionUtils.getAgentId(activity),CommonFunctionUtils.getSiteId(activity),TwBaseInfo.gAppId);
            Intent data = new Intent();
            data.setData(Uri.parse(deeplinkUrl));
            activity.startActivity(data);
        }
    }

    @Override
    public boolean onPreDraw() {
        // Records the measured button size before each draw; returning true lets drawing proceed.
        buttonWidth = this.floatButton.getMeasuredWidth();
        buttonHeight = this.floatButton.getMeasuredHeight();
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == floatButton) {
            return this.handleTouch(v, event);
        }
        return false;
    }

    private boolean handleTouch(View v, MotionEvent event) {
        // Down, move and an up with little movement return false, so the click listener still sees
        // the gesture. Only an up after a drag of 5 pixels or more returns true and consumes it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchDownX = (int) event.getRawX();
                this.touchDownY = (int) event.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // The new position is the finger's travel since touch-down plus the docked offset.
                // For example, docked at (0, 300), down at (20, 400) and now at (80, 450) gives
                // (60, 350). A size of -1 keeps the popup's current size.
                this.windowX = (int) event.getRawX() - this.touchDownX + this.dockOffsetX;
                this.windowY = (int) event.getRawY() - this.touchDownY + this.dockOffsetY;
                this.popupWindow.update(this.windowX, this.windowY, -1, -1);
                return false;
            case MotionEvent.ACTION_UP:
                // Only Y is kept from the drag; snapToEdge replaces X with the chosen edge.
                this.dockOffsetY = this.windowY;
                this.snapToEdge(v, event);
                // 移动距离很小时视为点击
                if (Math.abs((int) event.getRawX() - this.touchDownX) < 5 && Math.abs((int) event.getRawY() - this.touchDownY) < 5) {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void snapToEdge(View v, MotionEvent event) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int anchorX = location[0];
        // Compares the button's on-screen left edge with half the screen width (the shift by 1
        // halves it). For example, with width 1080, x=600 docks right and x=500 docks left.
        if (anchorX < this.screenWidth >> 1) {
            this.dockOffsetX = 0;
            this.direction = DIRECTION_LEFT;
            this.popupWindow.update(this.dockOffsetX, this.dockOffsetY, -1, -1);
        } else {
            this.direction = DIRECTION_RIGHT;
            // A right dock uses the full screen width as the x offset.
            this.dockOffsetX = this.screenWidth ;
            this.popupWindow.update(this.dockOffsetX, this.dockOffsetY, -1, -1);
        }
        this.setDirectionDrawable(this.direction);
    }

    private void setDirectionDrawable(String direction) {
        // The left drawable is the default; only the right direction swaps it.
        int resId = TwUtils.addRInfo("drawable", "eltator_deeplink_left");
        if (direction.equals(DIRECTION_RIGHT)) {
            resId = TwUtils.addRInfo("drawable", "eltator_deeplink_right");
        }

        Resources resources = activity.getResources();
        Drawable drawable = resources.getDrawable(resId);
        floatButton.setBackground(drawable);
    }

    /**
     * With no showing popup, only the drag offsets are reset and dismissed keeps its value. Zeroed
     * offsets make the next drag start from the origin.
     */
    public void dismissFloat() {
        if (this.popupWindow != null && this.popupWindow.isShowing()){
            this.popupWindow.dismiss();
            this.shown = false;
            this.dismissed = true;
        }

        this.touchDownX = 0;
        this.touchDownY = 0;
        this.windowX = 0;
        this.windowY = 0;
        this.dockOffsetX = 0;
        this.dockOffsetY = 0;
    }

}
