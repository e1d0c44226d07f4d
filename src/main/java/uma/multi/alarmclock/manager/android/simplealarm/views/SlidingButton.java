/*
 * Draws a horizontal slide control: a thin rounded track with a round thumb marked by a cross,
 * which the user drags with a finger. The touch listener set up in init moves thumbX while
 * dragging and, on release, either calls performClick when the thumb comes near an edge or
 * animates the thumb back to the centre. Two reused ValueAnimators write thumbX, thumbAlpha and
 * currentTextColor, which onDraw reads on each frame. onMeasure must run before touches or
 * drawing, since it sets the width, height, radius and limits that both rely on.
 */
package uma.multi.alarmclock.manager.android.simplealarm.views;

import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import uma.multi.alarmclock.manager.android.simplealarm.R;
import app.util.ParcelHelper;

public class SlidingButton extends View {

    public Context context;

    public Paint trackPaint;
    public Paint strokePaint;
    public Paint thumbPaint;
    public Paint crossPaint;

    public RectF trackRect;

    public float strokeWidth;
    public float radius;
    public float crossStrokeWidth;
    public float maxWidth;
    public float pressedAlpha;
    public float crossSize;
    public float trackHeightRatio; //height = measured height * ratio, default: 15%
    public float trackAlpha; //default: 40%
    /**
     * -1 means no position has been set yet, so onDraw uses defaultX; the recentring animation
     * later stores the centre explicitly.
     */
    public float thumbX = -1;
    public float defaultX;
    public float centerY;
    /**
     * Distance from each edge within which a release counts as a switch; derived in onMeasure.
     */
    public float rightLimit;

    public int width, height;
    /**
     * Alpha of the onColor overlay on the thumb: 0 at rest, 255 while pressed; the color animator
     * moves it between these.
     */
    public int thumbAlpha = 0;
    public int onColor;
    public int thumbColor;
    public int crossColor;
    /**
     * 0 makes onDraw fall back to crossColor for the cross.
     */
    public int currentTextColor;
    public int textColor;
    public int animDuration; //ms

    public boolean dragging = false;

    public final ValueAnimator colorAnimator = new ValueAnimator(); //for fade in/out animation
    public final ValueAnimator positionAnimator = new ValueAnimator(); //for moving the thumb back to the center

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SlidingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public SlidingButton(Context context) {
        super(context);
        init(context, null);
    }

    private void setAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingButton);

        onColor = a.getColor(R.styleable.SlidingButton_onColor, Color.WHITE);
        thumbColor = a.getColor(R.styleable.SlidingButton_slideThumbColor, Color.BLACK);
        crossColor = a.getColor(R.styleable.SlidingButton_crossColor, Color.BLACK);
        textColor = a.getColor(R.styleable.SlidingButton_labelColor, Color.WHITE);
        maxWidth = a.getDimension(R.styleable.SlidingButton_maxTrackWidth, ParcelHelper.DensityUtils.dpToPx(-1));
        strokeWidth = a.getDimension(R.styleable.SlidingButton_outlineWidth, ParcelHelper.DensityUtils.dpToPx(4));
        crossStrokeWidth = a.getDimension(R.styleable.SlidingButton_crossStrokeWidth, ParcelHelper.DensityUtils.dpToPx(3));
        pressedAlpha = a.getFloat(R.styleable.SlidingButton_pressedAlpha, .95f);
        crossSize = a.getFloat(R.styleable.SlidingButton_crossSize, .7f);
        trackHeightRatio = a.getFloat(R.styleable.SlidingButton_trackHeightRatio, .15f);
        trackAlpha = a.getFloat(R.styleable.SlidingButton_trackAlpha, .4f);
        animDuration = a.getInt(R.styleable.SlidingButton_animationDuration, 300);

        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = (int) ParcelHelper.DensityUtils.dpToPx(275);
        int minHeight = (int) ParcelHelper.DensityUtils.dpToPx(90);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //EXACTLY: 	when layout_width is set to match_parent, fill_parent or exact value
        //AT_MOST: 	when layout_width is wrap_content
        //UNSPECIFIED: 	the default size is used
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // With wrap_content the view takes the 275 dp minimum unless the parent offers less.
            width = Math.min(minWidth, widthSize);
        } else {
            width = minWidth;
        }

        // Only a non-negative maxWidth caps the width.
        if (maxWidth >= 0 && width > maxWidth) {
            width = (int) maxWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(minHeight, heightSize);
        } else {
            height = minHeight;
        }

        // height / 2 is integer division before half the stroke is added; e.g. height 201 px and
        // stroke 8 px give radius 100 + 4 = 104.
        radius = height / 2 + strokeWidth / 2;

        // Example: width 1000 px with pressedAlpha .95 gives rightLimit 1000 - 950 = 50 px, so a
        // release must reach within 50 px of either edge.
        rightLimit = width - width * pressedAlpha;
        defaultX = width / 2;
        centerY = height / 2;

        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float acX = thumbX == -1 ? defaultX : thumbX;

        // Clamp so the whole thumb stays inside the view even when the finger passes an edge;
        // ACTION_MOVE stores the raw x.
        acX = Math.max(Math.min(acX, width - radius), radius);

        //draw track
        trackRect.left = 0;
        // The track is centred vertically and trackHeightRatio of the height tall, e.g. 15% of 200
        // px gives 30 px.
        trackRect.top = centerY - height * trackHeightRatio / 2;
        trackRect.right = width;
        trackRect.bottom = centerY + height * trackHeightRatio / 2;
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(onColor);
        trackPaint.setAlpha((int) (trackAlpha * 255));
        // Corner radii far above half the track height make both ends fully round.
        canvas.drawRoundRect(trackRect, 9999, 9999, trackPaint);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(onColor);
        strokePaint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(acX, centerY, radius - strokeWidth, strokePaint);

        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(thumbColor);
        // setColor also resets the paint's alpha from the color, clearing the overlay alpha left
        // by the previous frame.
        canvas.drawCircle(acX, centerY, radius - strokeWidth, thumbPaint);

        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(onColor);
        // Alpha must follow setColor, which would otherwise overwrite it; at 0 the thumbColor fill
        // shows, at 255 it is fully covered by onColor.
        thumbPaint.setAlpha(thumbAlpha);
        canvas.drawCircle(acX, centerY, radius - strokeWidth, thumbPaint);

        crossPaint.setStyle(Paint.Style.STROKE);
        int textColor = currentTextColor == 0 ? crossColor : currentTextColor;
        crossPaint.setColor(textColor);
        crossPaint.setStrokeWidth(crossStrokeWidth);
        // Each line spans a square crossSize times radius wide, centred on the thumb; with
        // crossSize .7 and radius 104 px each end sits 36.4 px from the centre on both axes.
        canvas.drawLine(acX - crossSize / 2 * radius, centerY - crossSize / 2 * radius, acX + crossSize / 2 * radius, centerY + radius * (crossSize / 2), crossPaint);
        canvas.drawLine(acX - crossSize / 2 * radius, centerY + crossSize / 2 * radius, acX + crossSize / 2 * radius, centerY - radius * (crossSize / 2), crossPaint);
    }

    public final void init(Context context, AttributeSet attrs) {
        this.context = context;

        // setAttributes reads this.context, so it must be assigned first.
        setAttributes(attrs);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackRect = new RectF();
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // While dragging, a new down is tested against the thumb's last position;
                        // otherwise against the centre.
                        float cX = dragging ? thumbX : width / 2;
                        boolean intersectLeft = event.getX() >= cX - radius;
                        boolean intersectRight = event.getX() <= cX + radius;

                        if (intersectLeft && intersectRight) {
                            // Stop any recentring so its updates do not overwrite thumbX during
                            // the drag.
                            positionAnimator.cancel();
                            dragging = true;
                            thumbX = event.getX();

                            animateOn();

                            invalidate();
                            break;
                        }
                        // a touch outside the thumb is handled like a release
                    }
                    case MotionEvent.ACTION_UP: {
                        if (!dragging) {
                            break;
                        }

                        // Trace with width 1000, radius 104, stroke 8 and rightLimit 50: a release
                        // at x=850 gives 850+104+4 = 958 >= 950, so it turns on; at x=500 neither
                        // test holds (608 < 950, 392 > 50) and the thumb is sent back.
                        boolean isTurningOn = Math.min(width, event.getX() + radius + strokeWidth / 2) >= width - rightLimit;
                        boolean isTurningOff = Math.max(0f, event.getX() - radius - strokeWidth / 2) <= rightLimit;

                        if (isTurningOn || isTurningOff) {
                            // On this path dragging stays true and the thumb is not recentred, so
                            // it stays at its last position.
                            v.performClick();
                            break;
                        }

                        dragging = false;

                        animateToCenter();
                        animateOff();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        dragging = false;
                        animateToCenter();
                        animateOff();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (!dragging) {
                            break;
                        }

                        // The raw x is kept; onDraw clamps it to the track.
                        thumbX = event.getX();
                        invalidate();
                        break;
                    }
                }

                // Consuming every event, including downs outside the thumb, keeps the whole
                // gesture routed to this listener.
                return true;
            }
        });
    }

    /**
     * Animates the color change of the button.
     */
    public final void animateOn() {
        // Starts from the current alpha and text color, so a fade-out interrupted here reverses
        // from where it stopped.
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofInt("alpha", thumbAlpha, 255);
        PropertyValuesHolder pvhTC = PropertyValuesHolder.ofObject("textColor", new ArgbEvaluator(), currentTextColor, textColor);

        // cancel leaves the values where they are; listeners are removed because the animator is
        // reused and each call adds a new one, which would otherwise stack.
        colorAnimator.cancel();
        colorAnimator.removeAllUpdateListeners();
        colorAnimator.setValues(pvhA, pvhTC);
        colorAnimator.setDuration(animDuration);

        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbAlpha = (int) animation.getAnimatedValue("alpha");
                currentTextColor = (int) animation.getAnimatedValue("textColor");

                invalidate();
            }
        });
        colorAnimator.start();
    }

    /**
     * Animates the color change of the button.
     */
    public final void animateOff() {
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofInt("alpha", 255, 0);
        PropertyValuesHolder pvhTC = PropertyValuesHolder.ofObject("textColor", new ArgbEvaluator(), textColor, crossColor);

        // end, unlike cancel in animateOn, jumps a running fade to its final values before the new
        // fade starts from 255 and textColor.
        colorAnimator.end();
        colorAnimator.removeAllUpdateListeners();
        colorAnimator.setValues(pvhA, pvhTC);
        colorAnimator.setDuration(animDuration);

        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbAlpha = (int) animation.getAnimatedValue("alpha");
                currentTextColor = (int) animation.getAnimatedValue("textColor");

                invalidate();
            }
        });
        colorAnimator.start();
    }

    /**
     * Centers the thumb of the button.
     */
    public final void animateToCenter() {
        // Values are ints, so a fractional thumb position is truncated; the move runs for a fixed
        // 300 ms regardless of animDuration.
        PropertyValuesHolder pvh = PropertyValuesHolder.ofInt("xPosition", (int) thumbX, width / 2);

        positionAnimator.cancel();
        positionAnimator.removeAllUpdateListeners();
        positionAnimator.setValues(pvh);
        positionAnimator.setDuration(300);

        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbX = (float) (int) animation.getAnimatedValue("xPosition");

                invalidate();
            }
        });
        positionAnimator.start();
    }
}
