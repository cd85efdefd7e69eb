/*
 * Collects finger strokes into one red 10px Path and redraws the whole path after each touch
 * event. Each ACTION_DOWN starts a new subpath at the touch point and each ACTION_MOVE extends it;
 * nothing here clears the path, so strokes accumulate.
 */
package com.example.xf.negativeonescreen.pro.activity.screenshot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PaintView extends View {
    public Paint paint;
    public Path path = new Path();
    public float lastX;
    public float lastY;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(0xffff0000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                path.moveTo(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                // The control point is the previous pointer position, which is also where the path
                // currently ends, so each segment runs straight from the last point to the new
                // one.
                path.quadTo(lastX, lastY, event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                break;
        }

        invalidate();
        return true;
    }
}
