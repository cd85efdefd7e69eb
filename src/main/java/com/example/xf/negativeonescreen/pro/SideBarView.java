/*
 * Floating round button in its own overlay window that turns taps, double taps, flings and
 * long-press drags into global actions on a host that must be a MainService. Each touch goes
 * through onTouchEvent, which feeds the GestureDetector and moves the window: up to maxDistance
 * along the drag or, after a long press, freely with the finger. On release it starts a
 * ValueAnimator that springs the window back. Gesture callbacks call performAction, which runs
 * most actions at once but stores LEFT_WINDOW, RIGHT_WINDOW or RECENTS in gestureState for the
 * animator's end listener to run. Settings are read from preferences in the constructor, show adds
 * or refreshes the window, and the Runnable side drives breathing or idle fade-out alpha.
 */
package com.example.xf.negativeonescreen.pro;

import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.service.MainService;

/**
 * @Description 侧边栏视图
 */
public class  SideBarView extends ImageView implements ValueAnimator.AnimatorUpdateListener, Runnable {

    /**
     * Values of gestureState: WINNIE_THE_POOH is the free-drag mode entered by a long press, while
     * LEFT_WINDOW, RIGHT_WINDOW and RECENTS are actions held until the return animation ends;
     * onAnimationEnd then puts the state back to NORMAL.
     */
    static final int NORMAL = 0;
    static final int WINNIE_THE_POOH = 1;
    static final int LEFT_WINDOW = 2;
    static final int RIGHT_WINDOW = 3;
    static final int RECENTS = 4;

    /**
     * Every performAction branch that reaches the host, and the animator's end listener, casts it
     * to MainService, so any other SideBarHost implementation fails there with ClassCastException.
     */
    public SideBarHost host;

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public int screenHeight;

    /**
     * Touch-down point in screen coordinates with y measured upward from the bottom, matching the
     * bottom-gravity window offsets.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * Window position when the finger went down; both the clamped drag and the return animation
     * are offsets from it.
     */
    public int startWindowX;
    public int startWindowY;

    public float maxDistance;/** 允许最大的拖拽距离 */
    public int gestureState;/** 手势状态 0=NORMAL 1=WINNIE_THE_POOH 2=LEFT_WINDOW 3=RIGHT_WINDOW */
    /**
     * Drag direction in radians from atan2 with y pointing up, so 0 is right and PI/2 is up; also
     * read by onFling and the return animation.
     */
    public float angle;
    public float pressScale;/** 点击时按压动画的 缩放尺寸 */

    /** 初始化 侧边栏设置 */
    public Paint paint;

    /**
     * Radius in pixels: it makes the window a 2*radius square and sets the clearing stroke width
     * used in onDraw.
     */
    public int radius;
    public float idleAlpha;
    public boolean customBackground;
    public String backgroundPath;
    public boolean breathMode;
    public int breathFrequency;
    public boolean fadeOut;
    public int waitTime;

    public String singleClickAction;
    public String doubleClickAction;
    public String slideLeftAction;
    public String slideRightAction;
    public String slideUpAction;
    public String slideDownAction;

    public boolean vibrate;

    /** 呼吸效果 向上or向下 */
    public boolean breathingUp;

    /**
     * Return animation; its int value is the remaining offset in pixels from the start position
     * along angle.
     */
    public ValueAnimator animator;

    public GestureDetector gestureDetector;

    /** 屏幕水平中线在可见屏幕中的比例 */
    public float vWidthRatio;

    /** 屏幕垂直中线在可见屏幕中的比例 */
    public float vHeightRatio;

    public SideBarView(Context context, SideBarHost host, boolean vibrate) {
        super(context);

        this.host = host;
        // This flag only governs feedback after actions; the long-press vibration happens
        // regardless.
        this.vibrate = vibrate;

        radius = DensityUtil.getPreferences().getInt("sb_radius", 45);
        // sb_alpha is a transparency percentage, so 30 gives an idle alpha of 0.7.
        idleAlpha = 1 - (float) DensityUtil.getPreferences().getInt("sb_alpha", 0) / 100;
        customBackground = DensityUtil.getPreferences().getBoolean("sb_self_define", false);
        backgroundPath = DensityUtil.getPreferences().getString("sb_bg_path", null);
        breathMode = DensityUtil.getPreferences().getBoolean("sb_breath_mode", false);
        breathFrequency = DensityUtil.getPreferences().getInt("sb_breath_frequency", 2);
        fadeOut = DensityUtil.getPreferences().getBoolean("sb_fade_out", false);
        waitTime = DensityUtil.getPreferences().getInt("sb_wait_time", 10);
        singleClickAction = DensityUtil.getPreferences().getString("sb_single_click", "back");
        doubleClickAction = DensityUtil.getPreferences().getString("sb_double_click", "none");
        slideLeftAction = DensityUtil.getPreferences().getString("sb_slide_left", "right_open_nos");
        slideRightAction = DensityUtil.getPreferences().getString("sb_slide_right", "left_open_nos");
        slideUpAction = DensityUtil.getPreferences().getString("sb_slide_up", "home");
        slideDownAction = DensityUtil.getPreferences().getString("sb_slide_down", "notification");
        vWidthRatio = DensityUtil.getPreferences().getFloat("sb_v_width_ratio", 0.5F);
        vHeightRatio = DensityUtil.getPreferences().getFloat("sb_v_height_ratio", 0.5F);
        maxDistance = DensityUtil.dpToPx(20);// 将20dp转成px(实际像素)

        // 初始化画笔对象
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);// 空心
        paint.setColor(Color.WHITE);// 画笔颜色 用于绘制图片的透明背景
        // CLEAR mode makes the stroke erase pixels instead of painting white, which is how onDraw
        // trims the square image to a circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // 手势监听器
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            // With doubleClickAction "none" the tap acts on release without waiting for a possible
            // double tap; otherwise onSingleTapConfirmed acts instead, and because the two
            // conditions are opposite only one of them runs singleClickAction.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 单击
                // 如果不需要检测是否为双击，就立即执行单击动作
                if ("none".equals(doubleClickAction))
                    performAction(SideBarView.this, singleClickAction);

                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // 经过官方验证确定是单击
                // 如果需要检测是否为双击，就需要在这里执行单击动作
                if (!"none".equals(doubleClickAction))
                    performAction(SideBarView.this, singleClickAction);

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // 双击
                performAction(SideBarView.this, doubleClickAction);

                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 滑动
                String what;
                // Maps the angle from the last ACTION_MOVE to a direction: [-PI/4, PI/4) is right
                // and [PI/4, 3PI/4) is up. The first test already takes everything below PI/4, so
                // the third only receives [-3PI/4, -PI/4), which is down, and the rest is left.
                // E.g. angle 1.2 rad picks slideUpAction.
                if (angle >= -Math.PI / 4 && angle < Math.PI / 4)
                    what = slideRightAction;
                else if (angle >= Math.PI / 4 && angle < 3 * Math.PI / 4)
                    what = slideUpAction;
                else if (angle >= -3 * Math.PI / 4 && angle < Math.PI / 4)
                    what = slideDownAction;
                else
                    what = slideLeftAction;

                performAction(SideBarView.this, what);

                return true;
            }

            // Switches to free-drag mode: ACTION_MOVE then centres the window on the finger, and
            // ACTION_UP in portrait stores the new position.
            @Override
            public void onLongPress(MotionEvent e) {
                // 长按
                gestureState = WINNIE_THE_POOH;
                // 震动
                DensityUtil.vibrate();
            }

        });

        // 创建动画
        animator = ValueAnimator.ofInt(0).setDuration(50);
        // The view itself moves the window and restores the press scale on every frame.
        animator.addUpdateListener(this);
        animator.addListener(new AnimatorListenerAdapter() {
            // 动画结束侦听器
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs actions that performAction deferred so they start after the window has
                // sprung back; a state set after the animation already ended, such as from a
                // delayed single-tap confirmation, waits for the next animation end.
                if (gestureState==LEFT_WINDOW) {
                    ((MainService) host).showAtPosition(-1);
                }else if (gestureState==RIGHT_WINDOW){
                    ((MainService) host).showAtPosition(+1);
                }else if (gestureState==RECENTS){
                    // 动画结束后 执行最近任务查看
                    ((MainService) host).performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                    // Puts back the default 50 ms duration that the "last_app" action raised to
                    // 150 ms.
                    animator.setDuration(50);
                }

                // Resetting here also ends free-drag mode, so a long press applies to one touch
                // sequence.
                gestureState = NORMAL;
            }

        });

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Bottom-left gravity makes x and y offsets from the left and bottom edges, which is why
        // touch y is flipped against screenHeight.
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;

        // 获取实际显示屏的高度(包含虚拟按键和刘海)
        Point point = new Point();
        // getRealSize includes the system bars, so screenHeight matches the raw touch coordinates
        // used to flip y.
        windowManager.getDefaultDisplay().getRealSize(point);
        screenHeight = point.y;

        setScaleType(ScaleType.CENTER_CROP);

        // 不向无障碍服务暴露此视图
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

    }

    /**
     * Runs one configured action string on the view's host; unknown strings do nothing but still
     * vibrate, while "none" returns before vibrating.
     */
    public static void performAction(SideBarView view, String action){
        switch (action){
            case "none":
                return;
            // The window actions only record a state; the animator's end listener opens the side
            // window once the button is back in place.
            case "left_open_nos":
                view.gestureState = LEFT_WINDOW;
                break;
            case "right_open_nos":
                view.gestureState = RIGHT_WINDOW;
                break;
            case "back":
                ((MainService) view.host).performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case "home":
                ((MainService) view.host).hideTriggerIfShown();
                ((MainService) view.host).performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                break;
            // No break: "last_app" lengthens the return animation to 150 ms, marks RECENTS and
            // falls into "recent", so recents opens now and the end listener opens it a second
            // time after the animation.
            case "last_app":
                view.animator.setDuration(150);
                view.gestureState = RECENTS;
            case "recent":
                ((MainService) view.host).hideTriggerIfShown();
                ((MainService) view.host).performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case "notification":
                ((MainService) view.host).performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case "quick_settings":
                ((MainService) view.host).performGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
                break;
            case "lock":
                // 先隐藏其他悬浮窗
                ((MainService) view.host).hideTriggerIfShown();
                ((MainService) view.host).lockScreen();
                break;
            case "power":
                ((MainService) view.host).hideTriggerIfShown();
                ((MainService) view.host).performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            default:
                break;
        }

        if (view.vibrate)
            DensityUtil.vibrate();

    }

    /** 显示侧边栏 */
    public void show(int windowType){
        // 更新window尺寸
        updateLayoutPosition();

        layoutParams.type = windowType;
        // avoid_inputmethod chooses between FLAG_ALT_FOCUSABLE_IM and FLAG_LAYOUT_IN_SCREEN;
        // FLAG_NOT_FOCUSABLE is added in both cases so the window never takes key focus.
        layoutParams.flags = DensityUtil.getPreferences().getBoolean("avoid_inputmethod", true)
                ? WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM : WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // On a second show call the view is already added, so addView throws and the window is
        // updated in place instead.
        try {
            windowManager.addView(this, layoutParams);
        } catch (Exception e) {
            // 捕获异常
            updateWindowLayout();
        }

        // 更新样式
        paint.setStrokeWidth(radius);
        setAlpha(idleAlpha);
        // Removing pending callbacks first keeps repeated show calls from starting a second
        // breathing loop.
        if (breathMode){
            // 根据布尔值breathingUp选择开始呼吸的方向
            // 根据breathFrequency的值单位/5ms修改缓慢度
            removeCallbacks(this);
            post(this);
        }

        // A custom image is loaded from backgroundPath; onDraw clears its corners only when that
        // path is set and does not start with "drawable".
        if (customBackground) {
            ImageLoader.getInstance().load(this, backgroundPath, null);
        } else
            setImageResource(R.drawable.bg_sidebar);

    }

    /**
     * Rotation swaps the display axes, so screenHeight is read again; the animator is ended before
     * the position is recomputed, so no animation frame can move the window off the new spot.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 重新获取屏幕实际高度
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        screenHeight = point.y;

        // 结束动画
        animator.end();

        updateLayoutPosition();
        updateWindowLayout();

    }

    /** 更新布局
     * 更新LayoutParams宽高和位置 */
    public final void updateLayoutPosition(){
        // 获取设备屏幕的显示指标
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;

        // 竖屏
        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            // 只需将x指标根据宽度比例移动
            layoutParams.x = (int) (widthPixels*vWidthRatio);
        }else{
            // In landscape the ratios, which are only saved in portrait, are scaled by
            // heightPixels, the shorter side: the left half keeps its distance from the left edge
            // and the right half from the right edge. E.g. ratio 0.9 on 2340x1080 gives 2340 -
            // 1080*0.1 = 2232.
            if (vWidthRatio<0.5){
                layoutParams.x = (int) (heightPixels*vWidthRatio);
            }else{
                layoutParams.x = (int) (widthPixels-heightPixels*(1-vWidthRatio));
            }
        }

        // The window is a 2*radius square, and x and y are moved back by half its size so the
        // ratios mark its centre. E.g. radius 45 and ratio 0.5 on a 2000-pixel height give y =
        // 1000 - 45 = 955 from the bottom.
        layoutParams.width = layoutParams.height = radius*2;
        layoutParams.x -= layoutParams.width/2;
        layoutParams.y = (int) (heightPixels*vHeightRatio-layoutParams.height/2);
    }

    /** 更新LayoutParams窗口 */
    public final void updateWindowLayout(){
        // updateViewLayout throws if the view is not attached to the window manager, for example
        // before show; the error is logged and ignored.
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        // 不发送无障碍事件
        // 也不回调AccessibilityService.onAccessibilityEvent方法
    }

    @Override
    public void sendAccessibilityEvent(int eventType) {
    }

    /**
     * Each frame places the window at the animated offset along angle from the start position, so
     * it slides back in a straight line, while in free-drag mode it stays where it was dropped.
     * E.g. value 30 with angle PI/2 puts it 30 px above startWindowY.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // 改变窗口位置
        if (gestureState!=WINNIE_THE_POOH) {
            layoutParams.x = (int) (startWindowX + (int) animation.getAnimatedValue() * Math.cos(angle));
            layoutParams.y = (int) (startWindowY + (int) animation.getAnimatedValue() * Math.sin(angle));

            updateWindowLayout();
        }

        // 从按压缩放恢复到原始大小
        setScaleX(pressScale + (1 - pressScale) * animation.getAnimatedFraction());
        // Scale rises linearly from pressScale at fraction 0 to 1 at the end, e.g. 0.95 halfway
        // from 0.9.
        setScaleY(getScaleX());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke of width radius lies on a circle of radius (width + radius)/2, so it clears
        // the band from width/2 to width/2 + radius around the centre. With a 2*radius window that
        // reaches past the corners, about 1.41*radius away, and leaves a round image. E.g. radius
        // 45 clears 45 to 90 px.
        if (!TextUtils.isEmpty(backgroundPath)
                && !backgroundPath.startsWith("drawable")) {
            canvas.drawCircle(getMeasuredWidth()/2, getMeasuredHeight()/2,
                    (getMeasuredWidth()+paint.getStrokeWidth())/2,paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event shrinks the view; scale never exceeds 1 here, so pressScale always
        // comes out as 0.9.
        pressScale = Math.max(0.9f, getScaleX() - 0.2f);
        setScaleX(pressScale);
        setScaleY(pressScale);

        // The detector sees the event before the switch, so on ACTION_UP a fling uses the angle
        // from the last move, and any deferred state is set before the return animation starts.
        gestureDetector.onTouchEvent(event);

        float x = event.getRawX();
        // Flipped so y grows upward from the bottom, matching layoutParams.y under bottom gravity.
        float y = screenHeight - event.getRawY();

        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                // Fade-out applies only without breathing: a pending fade is cancelled and the
                // button stays fully opaque while touched.
                if (fadeOut && !breathMode) {
                    removeCallbacks(this);
                    setAlpha(1.0f);
                }

                // Pausing freezes a running return animation, so the start position saved below is
                // wherever the window stopped.
                animator.pause();
                touchDownX = x;
                touchDownY = y;

                // 保存窗口起始位置
                startWindowX = layoutParams.x;
                startWindowY = layoutParams.y;

                break;
            case MotionEvent.ACTION_MOVE:
                // In free-drag mode the window centre follows the finger.
                if (gestureState==WINNIE_THE_POOH){
                    layoutParams.x = (int) (x - layoutParams.width/2);
                    layoutParams.y = (int) (y - layoutParams.height/2);
                }else {
                    // 移动后的角度
                    angle = (float) Math.atan2(y - touchDownY, x - touchDownX);
                    // Otherwise the window moves along the drag direction by at most maxDistance.
                    // E.g. with maxDistance 60 px, a drag of dx 30, dy 40 moves it 30 right and 40
                    // up, while dx 90, dy 120 moves it only 36 right and 48 up.
                    float distance = (float) Math.min(maxDistance
                            , Math.sqrt(Math.pow(x - touchDownX, 2) + Math.pow(y - touchDownY, 2)));
                    layoutParams.x = startWindowX + (int) (distance*Math.cos(angle));
                    layoutParams.y = startWindowY + (int) (distance*Math.sin(angle));
                }

                //更新window的位置
                windowManager.updateViewLayout(this, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                // Only a portrait drop is saved, as the window centre divided by the display size;
                // e.g. centre x 270 on a 1080-wide screen stores 0.25.
                if (gestureState==WINNIE_THE_POOH
                        && getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
                    // 确定 垂直移动终点 在屏幕中的比例
                    vWidthRatio = (float) (layoutParams.x+layoutParams.width/2)
                            / getResources().getDisplayMetrics().widthPixels;
                    vHeightRatio = (float) (layoutParams.y+layoutParams.height/2)
                            / getResources().getDisplayMetrics().heightPixels;

                    DensityUtil.getEditor().putFloat("sb_v_width_ratio", vWidthRatio).apply();
                    DensityUtil.getEditor().putFloat("sb_v_height_ratio", vHeightRatio).apply();
                }

                // 开始回到起始位置的属性动画
                animator.setIntValues((int) Math.min(maxDistance
                        , Math.sqrt(Math.pow(x - touchDownX, 2) + Math.pow(y - touchDownY, 2)))
                        , 0);
                // The animation runs from the clamped release distance down to 0; in free-drag
                // mode only the scale restore shows.
                animator.start();
                // Schedules run after waitTime seconds to go back to idleAlpha, e.g. the default
                // 10 gives 10000 ms.
                if (fadeOut && !breathMode)
                    postDelayed(this, waitTime * 1000);

                break;
        }

        // Always consuming the touch keeps the whole sequence coming to this view and its
        // detector.
        return true;
    }

    @Override
    public void run() {
        // 处理呼吸效果和淡出
        if (!breathMode) {
            setAlpha(idleAlpha);
            return;
        }
        // The direction flips when alpha reaches 1 while rising or 0 while falling; otherwise it
        // is kept.
        breathingUp = breathingUp && getAlpha() >= 1 ? false
                : !breathingUp && getAlpha() <= 0 ? true : breathingUp;
        // breathingUp==true, alpha++, 反之--
        setAlpha(getAlpha() + (breathingUp ? 0.01f : -0.01f));
        // Alpha moves 0.01 per step every breathFrequency*5 ms, e.g. the default 2 gives 10 ms, so
        // 100 steps take about a second from 0 to 1. The loop keeps re-posting until its callbacks
        // are removed.
        postDelayed(this, breathFrequency * 5);

    }

    /** 侧边栏接口 */
    public interface SideBarHost {
    }

}
