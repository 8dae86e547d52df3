/*
 * Shows a countdown as a brown pie that shrinks from a full disc to nothing. startAnimation starts
 * a CountDownTimer whose ticks step angle_value from -360 toward 0 and redraw. onDraw paints a
 * wedge of angle_value degrees starting from the top. The listener gets a remaining-count update
 * every 36 degrees and a finish callback at the end. Detaching the view cancels the timer.
 */
package com.ixvelix.prayer.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvelix.prayer.R;
import com.ixvelix.prayer.helper.Lo;
import com.ixvelix.prayer.interfaces.IOnTimerChanged;

public class TimerImageView extends ImageView {

    private final Lo logger = new Lo(this);

    private CountDownTimer timer;
    /**
     * This is the sweep angle in degrees. At -360 the full disc is drawn, and at 0 nothing is
     * drawn.
     */
    private float angle_value = -360.0f;
    private IOnTimerChanged listener;

    public TimerImageView(Context context) {
        super(context);
    }

    public TimerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * There is only one listener; a later call replaces the earlier one.
     */
    public void addOnTimerChangedListener(IOnTimerChanged listener) {
        this.listener = listener;
    }

    /**
     * A listener must be set before this is called, because the tick and finish callbacks call it
     * without a null check.
     */
    public void startAnimation() {
        angle_value = -360.0f;

        // The timer ticks every 25 ms. With one degree per tick, 360 ticks take about 9 s, which
        // fits inside the 11 s limit. If ticks are missed and zero is not reached in time,
        // onFinish completes the countdown.
        timer = new CountDownTimer(11000, 25) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once the angle reaches zero, the arc is no longer advanced or redrawn, and
                // onTimerFinished is reported on this tick.
                if (Float.compare(angle_value, 0.0f) == 0) {
                    listener.onTimerFinished();
                    return;
                } else {
                    // Angles step by whole degrees, which floats hold exactly, so the modulo test
                    // is exact. At -360 the listener gets 10; at -324 it gets 9; at -36 it gets 1.
                    // Zero is handled by the branch above, so a count of 0 is never sent.
                    if (angle_value % 36 == 0) {
                        listener.onTimerChanged(Math.abs((int) (angle_value / 36)));
                    }
                    angle_value += 1;
                    invalidate();
                }
            }

            @Override
            public void onFinish() {
                logger.g(" # onFinish: " + angle_value);
                // Finish is reported here only if the ticks did not already reach zero. The angle
                // is then forced to 0 so the pie disappears.
                if (Float.compare(angle_value, 0.0f) != 0)
                    listener.onTimerFinished();

                angle_value = 0.0f;
                invalidate();
            }

        };
        timer.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float height = getHeight();
        float width = getWidth();
        float cy, cx, radius;

        // The circle uses the smaller side so it fits the view. For a 200×100 view, the radius is
        // 50 and the centre is (100, 50).
        if (width > height)
            radius = height / 2;
        else
            radius = width / 2;

        cx = width / 2f;
        cy = height / 2f;

        Paint paint = new Paint();
        Path p = new Path();
        p.addCircle(cx, cy, radius, Path.Direction.CW);
        paint.setColor(getResources().getColor(R.color.color_brown));
        paint.setAntiAlias(true);

        RectF oval = new RectF();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // The arc starts at -90 degrees, which is the top of the circle. A negative sweep is drawn
        // counter-clockwise from there. Using the centre makes it a filled wedge.
        canvas.drawArc(oval, -90, angle_value, true, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        logger.ge(" # onDetachedFromWindow.: ");

        // Cancelling stops further ticks, so the listener and invalidate are not called for a view
        // that has been removed.
        if (timer != null) {
            timer.cancel();
        }

        timer = null;

    }
}
