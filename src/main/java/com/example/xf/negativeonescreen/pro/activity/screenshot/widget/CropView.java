/*
 * Draws a dimmed overlay outside a movable crop rectangle, with eight round handles on its corners
 * and edge midpoints, and lets the user reshape or move the rectangle by touch. onSizeChanged
 * resets the rectangle to the centre half of the view. onTouchEvent picks a handle on ACTION_DOWN
 * and, on each ACTION_MOVE, adds the pointer step to the matching edges. onDraw repaints from
 * cropRect after every event, and lastX/lastY carry the previous pointer position between events.
 */
package com.example.xf.negativeonescreen.pro.activity.screenshot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.xf.negativeonescreen.pro.DensityUtil;

public class CropView extends View {
    public Paint paint;
    public RectF cropRect = new RectF();
    /**
     * Radius of each drawn handle in pixels, 5dp converted once in the constructor; a touch within
     * twice this distance of a handle centre selects that handle.
     */
    public float handleRadius;

    /**
     * Pointer position of the previous event; ACTION_MOVE subtracts it to get the step and then
     * overwrites it, so each step is counted once.
     */
    public float lastX;
    public float lastY;
    // 0-7: handles clockwise from top-left, 8: inside the rect, 9: nothing
    public int touchHandle;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(0xffffffff);
        handleRadius = DensityUtil.dpToPx(5.0f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        final float left = Math.min(cropRect.left, cropRect.right);
        final float top = Math.min(cropRect.top, cropRect.bottom);
        final float right = Math.max(cropRect.left, cropRect.right);
        final float bottom = Math.max(cropRect.top, cropRect.bottom);
        // The dimming is one thick stroked rectangle drawn on the crop bounds grown by
        // borderRadius, with a stroke 2*borderRadius wide, so its inner edge lies exactly on the
        // crop bounds and its outer edge reaches past the largest gap to a view edge. Example: a
        // 1000x2000 view with bounds 250,500,750,1500 has gaps 250,500,250,500, so borderRadius is
        // 250 and the stroke spans x -250..1250 and y 0..2000.
        final float borderRadius = Math.max(left,
                Math.max(top, Math.max(getMeasuredWidth() - right,
                        getMeasuredHeight() - bottom))) / 2.0f;
        final float strokeWidth = borderRadius * 2;

        // The shared paint becomes a translucent black stroke here and is set back to a white fill
        // below, so the handles draw filled white.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0x77000000);
        canvas.drawRect(left - borderRadius, top - borderRadius,
                right + borderRadius, bottom + borderRadius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);

        // Half the rectangle height, so i = 0, 1, 2 gives the top, middle and bottom; the loop
        // draws six side handles and the next two lines add the top and bottom midpoints, at the
        // same eight positions the touch test checks.
        final float itemHeight = cropRect.height() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(cropRect.left, cropRect.top + i * itemHeight, handleRadius, paint);
            canvas.drawCircle(cropRect.right, cropRect.top + i * itemHeight, handleRadius, paint);
        }
        final float centerX = cropRect.centerX();
        canvas.drawCircle(centerX, cropRect.top, handleRadius, paint);
        canvas.drawCircle(centerX, cropRect.bottom, handleRadius, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division in pixels: a 1081x2001 view gives left 270, top 500, right 810, bottom
        // 1500. Every size change, including the first layout, discards an earlier drag.
        cropRect.left = w / 4;
        cropRect.top = h / 4;
        cropRect.right = w * 3 / 4;
        cropRect.bottom = h * 3 / 4;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Drags can push one edge past the opposite one, so the inside test uses sorted
                // bounds, as onDraw does.
                RectF inside = new RectF(cropRect);
                inside.sort();
                // Handles are tested in order 0 to 7 and the first one within 2*handleRadius wins,
                // so on a small rectangle with overlapping hit areas the lower index takes the
                // touch. The test uses the raw, possibly unsorted edges, which is where onDraw
                // puts the circles.
                double distance = Math.sqrt(Math.pow(lastX - cropRect.left, 2) +
                        Math.pow(lastY - cropRect.top, 2));
                if (distance <= handleRadius * 2) {
                    touchHandle = 0;
                } else {
                    distance = Math.sqrt(Math.pow(lastX - cropRect.centerX(), 2) +
                            Math.pow(lastY - cropRect.top, 2));
                    if (distance <= handleRadius * 2) {
                        touchHandle = 1;
                    } else {
                        distance = Math.sqrt(Math.pow(lastX - cropRect.right, 2) +
                                Math.pow(lastY - cropRect.top, 2));
                        if (distance <= handleRadius * 2) {
                            touchHandle = 2;
                        } else {
                            distance = Math.sqrt(Math.pow(lastX - cropRect.right, 2) +
                                    Math.pow(lastY - cropRect.centerY(), 2));
                            if (distance <= handleRadius * 2) {
                                touchHandle = 3;
                            } else {
                                distance = Math.sqrt(Math.pow(lastX - cropRect.right, 2) +
                                        Math.pow(lastY - cropRect.bottom, 2));
                                if (distance <= handleRadius * 2) {
                                    touchHandle = 4;
                                } else {
                                    distance = Math.sqrt(Math.pow(lastX - cropRect.centerX(), 2) +
                                            Math.pow(lastY - cropRect.bottom, 2));
                                    if (distance <= handleRadius * 2) {
                                        touchHandle = 5;
                                    } else {
                                        distance = Math.sqrt(Math.pow(lastX - cropRect.left, 2) +
                                                Math.pow(lastY - cropRect.bottom, 2));
                                        if (distance <= handleRadius * 2) {
                                            touchHandle = 6;
                                        } else {
                                            distance = Math.sqrt(Math.pow(lastX - cropRect.left, 2) +
                                                    Math.pow(lastY - cropRect.centerY(), 2));
                                            if (distance <= handleRadius * 2) {
                                                touchHandle = 7;
                                            } else if (inside.contains(lastX, lastY)) {
                                                touchHandle = 8;
                                            } else {
                                                touchHandle = 9;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                switch (touchHandle) {
                    case 0:
                        cropRect.left += dx;
                        cropRect.top += dy;
                        break;
                    case 1:
                        cropRect.top += dy;
                        break;
                    case 2:
                        cropRect.right += dx;
                        cropRect.top += dy;
                        break;
                    case 3:
                        cropRect.right += dx;
                        break;
                    case 4:
                        cropRect.right += dx;
                        cropRect.bottom += dy;
                        break;
                    case 5:
                        cropRect.bottom += dy;
                        break;
                    case 6:
                        cropRect.left += dx;
                        cropRect.bottom += dy;
                        break;
                    case 7:
                        cropRect.left += dx;
                        break;
                    case 8:
                        cropRect.offset(dx, dy);
                        break;
                    default:
                        break;
                }

                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Redraws after every event type, including ACTION_UP; returning true keeps the rest of
        // the gesture coming to this view after ACTION_DOWN.
        invalidate();
        return true;
    }
}
