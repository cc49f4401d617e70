/*
 * Draws a circular progress ring: an optional grey track for the unfilled part and a round-capped
 * coloured arc for the filled part. The constructor reads the XML attributes and builds both
 * paints. onLayout then sizes the ring to fit the view. onDraw paints from the cached sweep angle,
 * which setProgress recomputes before it asks for a redraw.
 */
package dalsanex.ixrovik.elder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.res.ids.StyleableIds;

public class CircleProgressBar extends View {
    private int trackColor = Color.parseColor("#878787");
    private int progressColor = Color.parseColor("#f39c11");
    private int strokeWidth = 3;
    private boolean drawTrack;
    private int maxProgress = 100;
    private int progress = 30;
    private Paint progressPaint;
    private Paint trackPaint;
    private Point center;
    private RectF arcBounds;
    private int radius;
    private float sweepAngle;

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.circleProgressBarAttrs, defStyleAttr, 0);
        // Styleable indices map as 4 track toggle, 0 track colour, 1 progress colour, 3 stroke
        // width and 2 max progress; each falls back to the field's initial value when the
        // attribute is absent.
        drawTrack = typedArray.getBoolean(4, false);
        trackColor = typedArray.getColor(0, trackColor);
        progressColor = typedArray.getColor(1, progressColor);
        strokeWidth = typedArray.getDimensionPixelSize(3, strokeWidth);
        maxProgress = typedArray.getInteger(2, maxProgress);
        typedArray.recycle();
        // The sweep is progress as a share of the full circle: the initial 30 of 100 gives 30 *
        // 360 / 100 = 108 degrees. maxProgress must be non-zero, because a zero divisor gives an
        // infinite or NaN angle.
        sweepAngle = progress * 360f / maxProgress;

        trackPaint = new Paint();
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        // Only the progress arc gets round caps, so its ends look rounded while the track's ends
        // stay square.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        center = new Point();
        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track covers only the unfilled remainder: it starts where the progress arc ends
        // (sweep - 90) and runs 360 - sweep degrees; at 108 it starts at 18 and covers 252.
        if (sweepAngle < 360 && drawTrack) {
            canvas.drawArc(arcBounds, sweepAngle - 90, 360 - sweepAngle, false, trackPaint);
        }
        // Canvas angle -90 is twelve o'clock, so progress fills clockwise from the top.
        if (sweepAngle > 0) {
            canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Half the stroke is subtracted so the stroke stays inside the view. A 100x80 view with
        // stroke 6 gives radius 40 - 3 = 37 and centre (50, 40), so the bounds run from 13 to 87
        // across and from 3 to 77 down.
        radius = Math.min(getHeight(), getWidth()) / 2;
        radius -= strokeWidth / 2;
        center.set(getWidth() / 2, getHeight() / 2);
        arcBounds.set(
                center.x - radius,
                center.y - radius,
                center.x + radius,
                center.y + radius
        );
    }

    public void setProgress(int progress) {
        // An unchanged value returns early and skips a needless redraw.
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;
        // Values are not clamped: progress above max gives a sweep over 360, which also suppresses
        // the track in onDraw.
        sweepAngle = progress * 360f / maxProgress;
        invalidate();
    }
}
