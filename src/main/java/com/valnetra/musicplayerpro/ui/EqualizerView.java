package com.valnetra.musicplayerpro.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Small level meter: a few bars whose heights rise and fall while it is animating.
 */
public class EqualizerView extends View {
    private static final int BAR_COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float phase = 0f;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF03A9F4);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * @param duration length of one cycle of the bar movement in milliseconds
     */
    public void setAnimationDuration(long duration) {
        animator.setDuration(duration);
    }

    /**
     * Rows are rebound often; a running animation is left as it is.
     */
    public void animateBars() {
        if (!animator.isStarted()) animator.start();
    }

    public void stopBars() {
        animator.cancel();
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1);
        for (int i = 0; i < BAR_COUNT; i++) {
            // Bar i rises and falls 4 + 3i times per cycle, so the bars move out of step.
            float level = (float) Math.abs(Math.sin(Math.PI * (4 + 3 * i) * phase));
            float top = getHeight() * (0.8f - 0.8f * level);
            canvas.drawRect(2 * i * barWidth, top, (2 * i + 1) * barWidth, getHeight(), paint);
        }
    }
}
