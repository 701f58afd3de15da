/*
 * Draws an equalizer curve as a thick polyline through evenly spaced points, with a dashed guide
 * at mid-height. onSizeChanged rebuilds the points from the view size, using a vertical step of
 * height divided by maxProgress. setPoint and setProgress then move single points, counting steps
 * up from the bottom edge. Levels passed to setLoadSettings wait for the next size change, since
 * positions need the view's dimensions.
 */
package com.valnetra.musicplayerpro.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.valnetra.musicplayerpro.styles.ThemeAttrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EqualizerPreview extends View {
    /**
     * stepHeight is the number of pixels per progress unit and is set only in onSizeChanged.
     */
    private int width, height, pointCount, stepHeight, maxProgress;
    private int lineColor = 0xFF101010;
    private int interactedColor = 0xFF101010;
    /**
     * True from setLoadSettings until the next size change applies the saved levels.
     */
    private boolean loadPending;
    private List<Point> points;
    private Paint linePaint, dashPaint;
    private int[] savedSettings;
    private Path path;

    public EqualizerPreview(Context context) {
        super(context);
        init(context, null);
    }

    public EqualizerPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EqualizerPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EqualizerPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Clears the flag that would let the framework skip onDraw for this view.
        setWillNotDraw(false);
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, ThemeAttrs.EqualizerPreview, 0, 0);
            // Indexes follow the order of ThemeAttrs.EqualizerPreview. The defaults of 10 points
            // and 30 steps apply only when attrs are given; otherwise both stay 0 until their
            // setters run.
            lineColor = a.getColor(0, 0xFF101010);
            interactedColor = a.getColor(1, 0xFF101010);
            pointCount = a.getInteger(2, 10);
            maxProgress = a.getInteger(3, 30);
            a.recycle();
        }

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(10);

        dashPaint = new Paint();
        dashPaint.setColor(interactedColor);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 10, 15, 20}, 0));
        path = new Path();
        points = new ArrayList<>();
    }

    private void rebuildPoints() {
        points.clear();

        // pointCount must be above zero. For example, width 1000 with 10 points gives stepX 100
        // and x positions 0 to 900, and every point starts at mid-height.
        long stepX = width /pointCount;
        for (int i = 0; i < pointCount; i++) {
            points.add(new Point(stepX*i, height/2));
        }
        redraw();
    }

    private void applySavedSettings() {
        // Each saved value goes to the point with the same index; setPoint ignores indexes past
        // the last point, and a single redraw follows.
        for (int i = 0; i < savedSettings.length; i++) {
            setPoint(i, savedSettings[i], false);
        }
        redraw();
    }

    private void redraw() {
        invalidate();
        requestLayout();
    }

    public void reset() {
        rebuildPoints();
    }

    public void setProgress(int bandIndex, int percent) {
        setPoint(bandIndex, percent, true);
    }

    public void setPoint(int index, int percent, boolean invalidate) {
        // Indexes outside the point list are ignored.
        if (points.size() > index) {
            // The y position is the height minus steps times stepHeight, so 0 sits on the bottom
            // edge. With height 300 and maxProgress 30, stepHeight is 10 and a value of 15 lands
            // at y 150, the midline.
            this.points.get(index).yPos = stepHeight * percent;
            this.points.get(index).yPos = this.height - this.points.get(index).yPos;

            if (invalidate) redraw();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        int i = 0;
        for (Point point : points) {
            // The first point starts the path, so the lineTo that follows it draws nothing
            // visible.
            if (i == 0) path.moveTo(point.xPos, point.yPos);
            path.lineTo(point.xPos, point.yPos);
            i++;
        }

        canvas.drawPath(path, linePaint);
        // The guide is drawn on every draw, as each redraw starts from a clear view.
        canvas.drawLine(0, height / 2f, width, height / 2f, dashPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;
        // Integer division: a height of 305 with 30 steps still gives 10 pixels per step.
        stepHeight = h / maxProgress;
        // Rebuilding resets every point to mid-height, so pending saved levels are applied on top
        // of fresh points, and only once.
        rebuildPoints();
        if (loadPending){
            applySavedSettings();
            loadPending = false;
        }
    }

    public void setInteraptedColorLine(int color){
        this.interactedColor = color;
        dashPaint.setColor(color);
        invalidate();
    }

    public void setLoadSettings(int [] array){
        // The array is copied so later changes to the caller's array do not move the curve.
        this.savedSettings = Arrays.copyOf(array, array.length);
        loadPending = true;
    }

    public void setMaxProgress(int max){
        // stepHeight is not recomputed here, so a new maximum only takes effect at the next size
        // change.
        this.maxProgress = max;
    }

    public void setNumberOfPonts(int number){
        // Resets the curve to a flat line, losing any levels already set.
        this.pointCount = number;
        rebuildPoints();
    }

    private static class Point {
        /**
         * Coordinates are in pixels, and yPos grows downward as on the Canvas.
         */
        long xPos, yPos;

        Point(long xPos, long yPos) {
            this.xPos = xPos;
            this.yPos = yPos;
        }
    }
}
