/*
 * Keeps one draggable floating ball, built from a layout resolved by name at runtime, in a
 * PopupWindow over the activity given to attach. The finger drags the ball. A short tap opens a
 * web page or the home menu dialog. A longer drag snaps the ball to the nearer side edge on
 * release. About three seconds after release a Timer swaps in the smaller edge icon, and the next
 * touch restores the full icon. Server config, the TurnHideSensorUtils sensor and the session user
 * name control visibility. destroy tears everything down so that a later attach rebuilds it.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.bumptech.glide.Glide;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.AntiOauthContent;
import com.eltator.gamesdk.net.model.AuthenticationEvent;
import com.eltator.gamesdk.net.model.GameEventBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.DisplayUtil;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TurnHideSensorUtils;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows one floating ball as a PopupWindow over the attached activity. Positions are raw screen
 * pixels. When screenX equals the screen width the ball is docked at the right edge, and isRight is
 * true.
 */
public class FloatingBallWindow extends PopupWindow implements View.OnTouchListener {
    /**
     * Created lazily by getInstance. It has no activity or views until attach is called.
     */
    public static FloatingBallWindow instance = null;
    public View parentView, popupView;
    /**
     * 按钮的位置
     */
    public int screenX = 0;
    public int screenY = 0;
    //拖动中的位置
    public int currentX;
    /**
     * Follows the finger during ACTION_MOVE. On ACTION_UP only the Y value is kept, in screenY,
     * because snapToEdge recomputes X.
     */
    public int currentY;
    public ImageButton floatButton;
    public Activity activity;
    /**
     * Each startTimer cancels the previous Timer and makes a new one. The task runs off the UI
     * thread, so it changes views only through floatButton.post.
     */
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Counts 100 ms ticks since the last release and is reset to 0 by cancelTimers.
     */
    public int count = 0;
    /**
     * Set on tick 28, about 2.7 s after release, so the next ACTION_DOWN restores the full icon
     * instead of acting as a plain press. startTimer clears it again.
     */
    public boolean isAddIcon = false;//浮点图标是否添加, true已添加
    public boolean isRight;//贴边改变图标

    public int useMixSdk;
    public String sdkUrl;
    /**
     * True when the stored init config has showBuoy 0. It then stops showFloatButton and
     * hideFloatButtonIfAllowed from changing visibility.
     */
    public boolean isHideBtn;//后台控制
    public int downX;
    public int downY;
    /**
     * onClick acts only while this is false, and ACTION_DOWN sets it to false.
     */
    public boolean isFloatViewClickable;
    public String floatIconUrl = "";//悬浮球图标地址
    /**
     * If this holds event data with a non-empty address, ACTION_DOWN skips the icon-restore
     * branch.
     */
    public GameEventBean eventBean;//活动数据

    /**
     * Runs asynchronously after initView. A failure, or config without an icon, leaves
     * floatIconUrl empty, so the timer and touch code fall back to the packaged drawables.
     */
    private void getFloatIcon() {
        BusinessRepository.provide().loadPersonalCenterConfig(new Contract.GetPersonalCenterConfigCallback() {
            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                floatIconUrl = "";
            }

            @Override
            public void onPersonalCenterConfigSuccess(PersonalCenterConfig personalCenterConfig) {
                if (personalCenterConfig.getData() != null && personalCenterConfig.getData().getHdConfig() !=null&& !TextUtils.isEmpty(personalCenterConfig.getData().getHdConfig().getIcon())) {
                    floatIconUrl = personalCenterConfig.getData().getHdConfig().getIcon();
                    //设置自定义图标
                    Glide.with(activity).load(floatIconUrl).asGif().override(DisplayUtil.dip2px(activity, 55.0F), DisplayUtil.dip2px(activity, 55.0F)).fitCenter().into(floatButton);
                    // The GIF is loaded as the button's image, so the drawable background is
                    // removed to keep it from showing underneath.
                    floatButton.setBackground(null);
                } else {
                    floatIconUrl = "";
                }

            }
        });
    }

    private void startTimer() {
        //用以区分是否为点击事件
        isAddIcon = false;
        count = 0;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first run is immediate and later runs come every 100 ms. Count 28 is reached at 2700
        // ms and count 30 at 2900 ms, when the edge icon is applied.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                count++;
                if (count == 28) {
                    isAddIcon = true;
                }
                if (count >= 30) {
                    floatButton.post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(floatIconUrl)) {
                                floatButton.setBackgroundResource(TwUtils.addRInfo(FloatingBallWindow.this.getContentView().getContext(), "drawable", getLeftButtonDrawableName()));
                            } else {
                                // A custom icon is drawn at 35 dp in the shrunk state and at 55 dp
                                // when restored.
                                Glide.with(activity).load(floatIconUrl).asGif().override(DisplayUtil.dip2px(activity, 35.0F), DisplayUtil.dip2px(activity, 35.0F)).fitCenter().into(floatButton);
                            }
                            // A smaller icon changes the window width. When the ball is docked
                            // right, the window is moved so its right edge stays on the screen
                            // edge: the screen width minus the newly measured width.
                            if (isRight) {
                                FloatingBallWindow.this.getContentView().measure(0, 0);
                                FloatingBallWindow.this.update(TwUtils.getRealScreenWidth(activity) - floatButton.getMeasuredWidth(), screenY,
                                        -1,
                                        -1);
                            }
                        }
                    });
                    // The timer is stopped after the shrink is posted, so the icon is swapped once
                    // per release.
                    cancelTimers();
                }

            }
        };
        timer.schedule(timerTask, 0, 100);
    }

    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        count = 0;
    }

    public void showFloatButton() {
        // Stays hidden while sensor-driven hiding is on or the server config hid the ball.
        if (floatButton != null && !isSupportSensor() && !isHideBtn) {
            floatButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the device supports the sensor and the stored SUPPORTSENSOR
     * preference is true. A supported sensor alone is not enough.
     */
    private boolean isSupportSensor() {
        boolean isSupport = false;
        if (TurnHideSensorUtils.getInstance().isSupportSensor(activity)) {
            isSupport = (boolean) SPUtils.get(activity, SPUtils.SUPPORTSENSOR, false);
        }
        return isSupport;
    }

    /**
     * 初始化
     */
    private void initView() {
        // The isRegistered guard keeps repeated initView calls from registering this object with
        // EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //创建自定义弹窗View
        popupView = LayoutInflater.from(activity).inflate(TwUtils.addRInfo(activity, "layout", "eltator_service_floatwindow"), null, false);
        //悬浮球
        floatButton = popupView.findViewById(TwUtils.addRInfo(activity, "id", "img_floatwindows"));
        floatButton.setBackgroundResource(TwUtils.addRInfo(activity, "drawable", getButtonDrawableName()));
        //父 View
        parentView = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        floatButton.setOnTouchListener(this);
        //点击监听(设置 setOnTouchListener 后 onClick 无效时，可以查看 onTouch 方法中是否有 "return true;"
        // 导致了有时onTouch会返回true事件直接被拦截,请谨慎小心思忖)
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogReportUtils.getDefault().onIntervalReport("150");
                if (!isFloatViewClickable) {
                    // useMixSdk 1 opens TwCommonWebActivity with sdkUrl. Any other value shows
                    // HomeMenuDialog.
                    if (useMixSdk == 1) {//游戏 web界面
                        activity.startActivity(new Intent(activity, TwCommonWebActivity.class).putExtra("url", sdkUrl));
                    } else {//游戏 主界面
                        new HomeMenuDialog().show(activity, "HomeMenuDialogFragment");
                    }
                }
            }
        });
        // The init data is read as JSON from preferences. If parsing yields null, the ball keeps
        // its layout visibility and useMixSdk stays 0.
        String json = (String) SPUtils.get(activity, "INITLOGINDATA", "");
        InitBean initBean = JsonUtils.fromJson(json, InitBean.class);
        if (initBean != null) {
            useMixSdk = initBean.getData().getUiConfig().getUseMixSdk();
            sdkUrl = initBean.getData().getUiConfig().getMixSdkUrl();
            int showBuoy = initBean.getData().getUiConfig().getShowBuoy();
            if (showBuoy == 0) {//必须要处突的 不显示
                isHideBtn = true;
                floatButton.setVisibility(View.INVISIBLE);
            } else {//默认值  为1 、传 0/1 之外的数字 也作 显示处理
                floatButton.setVisibility(View.VISIBLE);
            }
        }
        //设置弹窗参数
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(popupView);
        setLayoutInScreen(true);
        // On API 28 and later, clipping is turned off only for the short-edges and always cutout
        // modes, so the popup can be placed over the cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int mode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
            //除了短边可以延伸进刘海以外其他边不可以延伸过刘海 就是不显示异形屏，setClippingEnabled 属性设置为false,
            // 使该布局可以延伸到屏幕以外，意思说弹窗布局大小超越了屏幕大小，也可以看到布局.在暂不支持刘海屏中可以显示
            if (mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES || mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS) {
                setClippingEnabled(false);//悬浮球已可以点击到
            }
        }
        // initView ends by showing the popup, so the layout and parentView must be set before this
        // call.
        showPopup();
    }

    /**
     * 解决异形屏界面不显示的问题（不常用）
     *
     * @param enable 是否使用异形屏
     */
    public void setLayoutInScreen(boolean enable) {
        // Sets PopupWindow's private mLayoutInScreen field by reflection. If the field is missing
        // or cannot be accessed, the exception is printed and the default stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                field.setAccessible(enable);
                field.set(this, enable);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    public String getButtonDrawableName() {
        String drawableName = "";
        // Resource names are resolved at runtime, so each one must exist as a drawable. A
        // gEltatorLogo of "1" selects the _qudao variant.
        if (!"1".equals(TwBaseInfo.gEltatorLogo)) {
            drawableName = "eltator_toolbar_normalbtn";
        } else {
            drawableName = "eltator_toolbar_normalbtn_qudao";
        }
        return drawableName;
    }

    public String getLeftButtonDrawableName() {
        String drawableName = "";
        if (!"1".equals(TwBaseInfo.gEltatorLogo)) {
            drawableName = "eltator_toolbar_normalbtn_left";
        } else {
            drawableName = "eltator_toolbar_normalbtn_left_qudao";
        }
        return drawableName;
    }

    /**
     * 单例
     */
    public static FloatingBallWindow getInstance() {
        // Has no lock. Every caller shares the one instance until something else replaces it.
        if (instance == null) {
            instance = new FloatingBallWindow();
        }
        return instance;
    }

    public void showPopup() {
        Log.i("GameSdk", "showPop");
        // Returning when already showing keeps a second attach or call from showing the window
        // twice.
        if (parentView == null || isShowing()) {
            return;
        }
        // The FLOATVIEWSTATE manifest metadata picks the start position by substring. top puts Y
        // at 0. bottom puts Y at 4/5 of the screen height, e.g. 1920 / 5 * 4 = 1536. Anything else
        // uses 2/3, e.g. 1920 / 3 * 2 = 1280. right docks the ball at the right edge, otherwise it
        // starts at the left.
        String type = TWHttpUtils.getStringFromMetaData(activity, "FLOATVIEWSTATE");
        if (type.contains("top")) {
            screenY = 0;
            currentY = 0;
        } else if (type.contains("bottom")) {
            currentY = screenY = TwUtils.getScreenHeight(activity) / 5 * 4;
        } else {
            currentY = screenY = TwUtils.getScreenHeight(activity) / 3 * 2;
        }
        if (type.contains("right")) {
            screenX = TwUtils.getRealScreenWidth(activity);
            isRight = true;
        } else {
            screenX = 0;
        }
        // 将弹窗 PopupWindow 添加到 parentView上 放在界面的 坐标
        showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, screenX, screenY);
        LogUtil.e("悬浮球 showPop");
        LogUtil.e("mScreenX = " + screenX);
        LogUtil.e("mScreenY = " + screenY);
        LogUtil.e("悬浮球是否展示 = " + (floatButton.getVisibility() == View.VISIBLE));
    }

    /**
     * Monitor that serializes onEventMainThread.
     */
    public final Object obj = new Object();

    //账号实名认证
    public void onEventMainThread(AuthenticationEvent event) {
        synchronized (obj) {
            if (activity.getFragmentManager().findFragmentByTag("authenticationDialog") == null) {
                AntiOauthContent antiOauthContent = event.getAntiOauthContent();
                if (antiOauthContent != null && !TextUtils.isEmpty(antiOauthContent.getNameFcm())) {
                    AuthenticationDialog authenticationDialog = AuthenticationDialog.newInstance("");
                    authenticationDialog.show(activity.getFragmentManager(), "authenticationDialog");
                } else {
                    AntiOauthDialog.showAntiOauthDialog(activity, antiOauthContent, event.getMsg());
                }
            }
        }
    }

    // 用户触屏事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        boolean eventConsumed = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN://按下
                // A new press stops any pending shrink, so a ball being touched is never swapped
                // to the edge icon mid-gesture.
                cancelTimers();
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                if (eventBean != null && eventBean.getData().getEventInfo() != null && !TextUtils.isEmpty(eventBean.getData().getEventInfo().getAddress())) {
                    isFloatViewClickable = false;
                } else if (isAddIcon) {
                    if (TextUtils.isEmpty(floatIconUrl)) {
                        floatButton.setBackgroundResource(TwUtils.addRInfo(FloatingBallWindow.this.getContentView().getContext(), "drawable", getButtonDrawableName()));
                    } else {//设置自定义图标
                        Glide.with(activity).load(floatIconUrl).asGif().override(DisplayUtil.dip2px(activity, 55.0F), DisplayUtil.dip2px(activity, 55.0F)).fitCenter().into(floatButton);
                    }
                    // Returning true on the press of a shrunk ball keeps the View's own click
                    // handling from getting the down event. That tap only restores the full icon.
                    eventConsumed = true;
                    isFloatViewClickable = false;
                    if (isRight) {
                        FloatingBallWindow.this.getContentView().measure(0, 0);
                        int realScreenWidth = TwUtils.getRealScreenWidth(activity);
                        FloatingBallWindow.this.update(realScreenWidth - floatButton.getMeasuredWidth(), screenY,
                                -1,
                                -1);
                    }
                }
                //getX()是对于View控件来说的，是触摸点相对与其所在组件坐标系的坐标.
                //getRawX()是对于整个屏幕来说，是绝对的，即触摸点相对于屏幕左上角的坐标值.
                break;
            case MotionEvent.ACTION_MOVE://移动
                // The drag offset is added to the last resting position. When the ball is docked
                // right, screenX is the screen width, so the ball width is taken off. Example:
                // width 1080, ball 150, finger moved -200 gives 1080 - 200 - 150 = 730. The -1
                // sizes tell update to keep the current size.
                currentX = (int) event.getRawX() - downX + screenX;
                if (isRight) {
                    currentX -= FloatingBallWindow.this.getContentView().getWidth();
                }
                currentY = (int) event.getRawY() - downY + screenY;
                update(currentX, currentY, -1, -1);
                break;
            case MotionEvent.ACTION_UP://提起
                screenY = currentY;
                startTimer();
                // A movement under 10 px on both axes counts as a tap. Returning false lets
                // onClick run, and the ball is not re-snapped.
                if (Math.abs((int) event.getRawX() - downX) < 10 && Math.abs((int) event.getRawY() - downY) < 10) {
                    eventConsumed = false;
                } else {
                    //触摸按键抬起时设置贴边
                    eventConsumed = true;
                    snapToEdge();
                }
                break;
        }
        return eventConsumed;
    }

    public void snapToEdge() {
        // Returns if the ball or activity is already released or finishing. isDestroyed is only
        // queried above API 17.
        if (popupView == null || activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT > 17 && activity.isDestroyed())) {
            // 显示之前已经被释放
            return;
        }
        int[] pos = new int[2];
        getContentView().getLocationOnScreen(pos);
        int screenWidth = TwUtils.getRealScreenWidth(activity);
        // Compares the window's left edge with half the real screen width. Example: width 1080,
        // half 540, a left edge at 600 docks right.
        boolean left = pos[0] < ((screenWidth) >> 1);
        if (left) {
            screenX = 0;
            update( screenX, screenY, -1, -1);
            isRight = false;
        } else {
            FloatingBallWindow.this.getContentView().measure(0, 0);
            screenX = TwUtils.getRealScreenWidth(activity);
            // For the right edge, screenX is set to the screen width and the window is placed at
            // width minus its own width, following the class's right-docking rule.
            update(screenX - FloatingBallWindow.this.getContentView().getWidth(), screenY, -1, -1);
            isRight = true;
        }
    }


    public void destroy() {
        if (activity != null) {
            if (isShowing()) {
                // Dismiss is posted to the UI thread, and its exceptions are only printed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            cancelTimers();
            // Clearing popupView makes the next attach run initView again.
            popupView = null;
            activity = null;
        }
        if (TurnHideSensorUtils.getInstance().isSupportSensor(activity)) {
            TurnHideSensorUtils.getInstance().unRegisterSensor();
        }
        EventBus.getDefault().unregister(this);
    }

    public void hideFloatButton() {
        if (floatButton != null) {
            floatButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the ball only while the session has no user name and sensor-driven hiding is off.
     * Unlike showFloatButton, it does not check isHideBtn.
     */
    public void showIfNoUser() {
        if (TextUtils.isEmpty(TwBaseInfo.gSessionObj.getUname())) {
            if (!isSupportSensor() && floatButton != null) {
                floatButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideFloatButtonIfAllowed() {
        if (floatButton != null && !isSupportSensor() && !isHideBtn) {
            floatButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The activity is replaced on every call, but the view, timer, sensor and icon are set up only
     * when no popupView exists. Order matters: initView needs the activity and creates
     * floatButton, which the timer and icon loader then use.
     */
    public void attach(Activity act){
        activity = act;
        LogUtil.e("悬浮球创建");
        if(popupView == null){
            initView();
            startTimer();
            configureSensor(false);
            getFloatIcon();
        }
    }

    /**
     * Does anything only when the sensor is supported and enabled in preferences. The callback
     * hides the ball on isHide. Otherwise it shows the ball only if a session user name is set.
     * When force is true, the ball is also hidden at once.
     */
    public void configureSensor(boolean force) {
        if (TurnHideSensorUtils.getInstance().isSupportSensor(activity)) {
            if ((boolean) SPUtils.get(activity, SPUtils.SUPPORTSENSOR, false)) {
                TurnHideSensorUtils.getInstance().registerSensor(new TurnHideSensorUtils.SensorCallback() {
                    @Override
                    public void onReverseUp(boolean isHide) {
                        Log.e("GameSdk", "isHide:" + isHide);
                        if (isHide && floatButton != null) {
                            floatButton.setVisibility(View.INVISIBLE);
                        } else if (!TextUtils.isEmpty(TwBaseInfo.gSessionObj.getUname()) && floatButton != null) {
                            floatButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                TurnHideSensorUtils.getInstance().setHideValue(force);
                if (force) {
                    if (floatButton != null) {
                        floatButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

}
