/*
 * Builds the panel as a full-screen overlay window: a scrolling column of rows over a backdrop
 * that catches clicks. One ValueAnimator drives progress between 1 and 0. Each frame scrolls the
 * page, applies the optional AnimationBase transform and sets the backdrop alpha, and the end
 * listener makes the view GONE once progress is back at 1. MainService supplies config, listener,
 * items, widget host and the window type. updateLayout adds the window, and setVisibility keeps
 * its touchable flag in step with visibility.
 */
package com.example.xf.negativeonescreen.pro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.service.MainService;

import java.util.List;

/**
 * The side panel: a full-screen window with a dimmed backdrop and a page of items at the left or
 * right. setVisibility(VISIBLE) slides it in, hide() slides it out; a tap on the backdrop goes to
 * the listener.
 */
public class TriggerView extends FrameLayout implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener {
    /**
     * Read on every slide for duration, side, mask alpha and status-bar cover, so it must be set
     * before updateLayout or any slide.
     */
    public HandleConfig config;
    public TriggerListener listener;
    public AnimationBase animation;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    /** How far the page is already pulled in when it opens, in px. */
    public int offset;
    public ScrollView page;
    public LinearLayout itemList;
    /**
     * The list last bound, compared by reference, so rows are rebuilt only when the service swaps
     * in a new list.
     */
    public List<IconItem<?>> shownItems;
    /** 1 hidden at the side, 0 shown. */
    public float progress = 1;
    /**
     * slideTo replaces its values each time; 1 to 0 is only the starting pair.
     */
    public ValueAnimator animator = ValueAnimator.ofFloat(1, 0);

    public TriggerView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        page = new ScrollView(context);
        page.setBackgroundColor(0xF0FAFAFA);
        page.setClickable(true); // taps between the items don't close the panel
        itemList = new LinearLayout(context);
        itemList.setOrientation(LinearLayout.VERTICAL);
        page.addView(itemList);
        // The page is 280 dp wide; this width is both the scroll distance and the divisor for
        // offset.
        addView(page, new LayoutParams((int) DensityUtil.dpToPx(280), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        setOnClickListener(this);
        animator.addUpdateListener(this);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // A cancelled slide also ends here, so progress decides whether the panel hides,
                // not the end alone.
                if (progress == 1) {
                    setVisibility(GONE);
                }
            }
        });
        // Starts hidden. Through the override this also sets FLAG_NOT_TOUCHABLE, so the
        // full-screen window lets touches through once added.
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Showing also lets the window take touches, and starts the slide in; hidden, touches pass
     * through to the app below.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        // Before the window is added there is nothing to update; updateLayout later builds the
        // flags from isShowing.
        if (getParent() != null) {
            windowManager.updateViewLayout(this, layoutParams);
        }
        if (visibility == VISIBLE) {
            bindItems();
            // E.g. offset 70 px on a 280 px page gives 1 - 0.25 = 0.75, so a closed panel opens
            // from three quarters out. A panel already further in keeps its progress.
            progress = Math.min(progress, 1 - (float) offset / page.getLayoutParams().width);
            slideTo(0);
        }
    }

    public void hide() {
        slideTo(1);
    }

    public final void slideTo(float target) {
        // Cancelling first makes a reversal start where the page is now, mid-way if needed.
        animator.cancel();
        animator.setFloatValues(progress, target);
        // The full duration is used even when the slide covers only part of the way.
        animator.setDuration(config.animationDuration);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator a) {
        progress = (float) a.getAnimatedValue();
        // E.g. progress 0.5 at position -1 gives -0.5, so scrollTo(140) on a 280 px page moves the
        // page 140 px past the left edge.
        float position = progress * config.position;
        // The page slides like a ViewPager page at this position; an animation transforms it on top.
        scrollTo((int) (-position * page.getLayoutParams().width), 0);
        if (animation != null) {
            animation.transformPage(page, position);
        }
        // The backdrop darkens as the page comes in: maskAlpha 200 at progress 0.25 gives alpha
        // 150.
        setBackgroundColor(Color.argb((int) (config.maskAlpha * (1 - progress)), 0, 0, 0));
    }

    /** Puts the page at the left (-1) or right (+1) edge. */
    public void updatePosition(int position) {
        ((LayoutParams) page.getLayoutParams()).gravity = position < 0 ? Gravity.LEFT : Gravity.RIGHT;
        // Gravity takes effect only on the next layout.
        page.requestLayout();
    }

    /** Clears what an animation left on the page. */
    public void resetAnimation() {
        // Needed when the animation is swapped or removed, because each transform resets only its
        // own properties, and only outside (-1, 1).
        page.setTranslationX(0);
        page.setTranslationY(0);
        page.setAlpha(1);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setRotation(0);
        page.setRotationY(0);
    }

    /**
     * Adds the window with the given type, or updates it when it is already there.
     */
    public void updateLayout(int windowType) {
        layoutParams.type = windowType;
        // The flags are rebuilt whole: never focusable, so keys stay with the app below;
        // untouchable while hidden; laid out over the status bar only when coverStatusBar is set.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | (isShowing() ? 0 : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                | (config.coverStatusBar ? WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS : 0);
        try {
            // Once the window manager holds the view it has a parent, so a second call only
            // updates it.
            if (getParent() == null) {
                windowManager.addView(this, layoutParams);
            } else {
                windowManager.updateViewLayout(this, layoutParams);
            }
        } catch (Exception e) {
            // Not on screen, e.g. an accessibility overlay before the service is connected: type 0
            // makes the service's refresh on connect add the windows again.
            layoutParams.type = 0;
            e.printStackTrace();
        }
    }

    /** Rebuilds the rows when the service has loaded other items. */
    public final void bindItems() {
        // With no service or no list yet, the rows stay as they are.
        List<IconItem<?>> items = MainService.instance == null ? null : MainService.instance.iconItems;
        if (items == shownItems || items == null) {
            return;
        }
        shownItems = items;
        itemList.removeAllViews();
        // 40 dp icons, with padding of a third sideways and a quarter vertically; e.g. a 120 px
        // icon gets 40 px and 30 px.
        int size = (int) DensityUtil.dpToPx(40);
        for (IconItem<?> item : items) {
            if (item.data instanceof Integer) { // a widget, made by the service's widget host
                int id = (Integer) item.data;
                itemList.addView(MainService.instance.appWidgetHost.createView(getContext(), id,
                        AppWidgetManager.getInstance(getContext()).getAppWidgetInfo(id)));
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.title);
            row.setTextColor(Color.BLACK);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablePadding(size / 3);
            row.setPadding(size / 3, size / 4, size / 3, size / 4);
            if (item.icon != null) {
                // setCompoundDrawables draws with the bounds as given, so they are set here.
                item.icon.setBounds(0, 0, size, size);
                row.setCompoundDrawables(item.icon, null, null, null);
            }
            // onClick finds the item through this tag; widget views get no tag or listener here.
            row.setTag(item);
            row.setOnClickListener(this);
            itemList.addView(row);
        }
    }

    /** A row opens its item and closes the panel; the backdrop closes it. */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // A row whose item holds no Intent is handled like a backdrop tap.
        if (tag instanceof IconItem && ((IconItem<?>) tag).data instanceof Intent) {
            DensityUtil.launchActivity(null, (Intent) ((IconItem<?>) tag).data, true);
        } else {
            listener.onClick(this);
        }
    }

    /** The service that owns the panel; a backdrop tap reaches its onClick. */
    public interface TriggerListener extends View.OnClickListener {
    }
}
