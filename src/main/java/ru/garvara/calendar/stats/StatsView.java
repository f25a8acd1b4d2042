/*
 * Draws a ring chart of successful against failed goals inside a square view. Both arcs start from
 * the top of the circle: the success arc sweeps clockwise and the failed arc sweeps up to the top
 * from the other side, so together they close the ring. setStats stores the counts and requests a
 * redraw, and onDraw then works in padding-adjusted coordinates.
 */
package ru.garvara.calendar.stats;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ru.garvara.calendar.lite.R;

public class StatsView extends View {

    private static final float CIRCLE_IN_ANGLE = 360;

    /**
     * Canvas angles are in degrees, with 0 at three o'clock and positive angles going clockwise,
     * so -90 is twelve o'clock.
     */
    private static final float START_ANGLE = -90;

    private final Paint mSuccessPaint;
    private final Paint mFailPaint;

    /**
     * The arcs' bounding box is reused on every draw instead of being allocated inside onDraw.
     */
    private final RectF mOvalRecycle;

    private int mSuccessGoalsCount;
    private int mFailedGoalsCount;

    public StatsView(Context context) {
        this(context, null);
    }

    public StatsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();
        mSuccessPaint = createPaint(res, R.color.color_primary_success_default);
        mFailPaint = createPaint(res, R.color.color_primary_fail_default);

        mOvalRecycle = new RectF();
    }

    private static Paint createPaint(Resources res, int colorRes) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(res.getDimension(R.dimen.stat_circle_stroke_width));
        paint.setColor(res.getColor(colorRes));
        paint.setStyle(Paint.Style.STROKE);

        return paint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Forces a square using the smaller measured side, so the ring is a circle rather than an
        // ellipse.
        w = h = Math.min(w, h);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // Moves the origin to the padded corner; doDraw then centres the ring within the padding.
        canvas.translate(getPaddingLeft(), getPaddingTop());

        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        doDraw(canvas, availableWidth, availableHeight);

        canvas.restore();
    }

    private void doDraw(Canvas canvas, float availableWidth, float availableHeight) {
        // The stroke is centred on the path, so half its width lies outside the radius. With 200
        // px available and a 10 px stroke the radius is 95 and the outer edge reaches exactly 100.
        // Both paints use the same stroke dimension.
        float radius = (Math.min(availableWidth, availableHeight) - mSuccessPaint.getStrokeWidth()) / 2.0f;

        float centerX = availableWidth / 2.0f;
        float centerY = availableHeight / 2.0f;

        mOvalRecycle.set(centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius);

        int allGoalCount = mSuccessGoalsCount + mFailedGoalsCount;
        // With no goals nothing is drawn, which avoids dividing by zero.
        if (allGoalCount > 0) {
            float currentStartAngle = START_ANGLE;
            // Uses float arithmetic, so 1 success out of 3 sweeps 120 degrees.
            float angle = CIRCLE_IN_ANGLE * mSuccessGoalsCount / allGoalCount;
            canvas.drawArc(mOvalRecycle, currentStartAngle, angle, false, mSuccessPaint);

            // the failed arc ends at the top of the circle
            angle = CIRCLE_IN_ANGLE * mFailedGoalsCount / allGoalCount;
            // With 2 failures out of 3 the sweep is 240, so the arc runs from -330 to -90 and
            // meets the success arc at the top.
            currentStartAngle = START_ANGLE - angle;
            canvas.drawArc(mOvalRecycle, currentStartAngle, angle, false, mFailPaint);
        }
    }

    public void setStats(int successGoalsCount, int failedGoalsCount) {
        mSuccessGoalsCount = successGoalsCount;
        mFailedGoalsCount = failedGoalsCount;

        invalidate();
    }
}
