/*
 * Draws a horizontal two-thumb range selector over the integers minValue through maxValue and
 * reports changes to optional listeners. onMeasure derives the track geometry (trackStart,
 * trackEnd, trackLength, centerY), which valueToPixel and pixelToValue use to convert between
 * values and x positions, so thumb positions are only valid after measuring. A touch down goes to
 * pressThumb, which picks the nearer thumb, moves it to the touched value and grows its halo.
 * Moves go through moveThumb; up, cancel or loss of focus go through releaseThumb, which shrinks
 * the halo. Drags clamp each thumb against the other, and the value setters push the other value
 * to keep the low value no higher than the high one.
 */
package uma.multi.alarmclock.manager.android.simplealarm.views;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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

public class RangeBar extends View {


    public int minValue = 0;
    public int maxValue = 50;
    /**
     * This is the number of selectable integers, including both ends: 0..100 gives 101. It must be
     * recomputed whenever minValue or maxValue changes, and setAttributes and both range setters
     * do so.
     */
    public int valueCount = maxValue - minValue + 1;
    /**
     * These field defaults are overwritten by setAttributes, whose defaults are 6 and 100.
     */
    public int valueHigh = 44;
    public int valueLow = 6;
    public Paint lowHaloPaint;
    public RectF activeRect;
    public Paint activePaint;
    /**
     * onMeasure caps the width to this value only when it is zero or more; a negative value leaves
     * the width uncapped.
     */
    public float maxBarWidth;
    public float barHeight;
    public Paint highThumbPaint;
    public Paint lowThumbPaint;
    public RectF inactiveRect;
    public Paint inactivePaint;
    public float thumbRadius;
    /**
     * thumbRadius is the idle dot; pressedThumbRadius, truncated to an int, is the radius a halo
     * grows to.
     */
    public float pressedThumbRadius;
    public Paint highHaloPaint;
    public int barColor;
    public boolean allowSameValues;
    public int animationDuration;
    public Context context;
    /**
     * A fraction from 0 to 1, scaled to a paint alpha in onDraw: 0.4 becomes (int) 102.0 = 102.
     */
    public float inactiveAlpha;
    // True if the minimum slider is being pressed
    public boolean lowPressed = false;
    /**
     * Halo radii are animated by haloAnimator; a radius of 0 draws nothing.
     */
    public int lowHaloRadius = 0;
    /**
     * -1 marks a thumb position not yet computed; onDraw then uses the matching track end.
     */
    public float lowThumbX = -1;
    public boolean highPressed = false;
    public int highHaloRadius = 0;
    public float highThumbX = -1;
    public int measuredHeight;
    public int measuredWidth;
    /**
     * Although the name says bar, this is half the view height, and it insets the track from both
     * side edges.
     */
    public float halfBarHeight;
    public float trackStart = 0;
    public float trackEnd = 0;
    public float trackLength = 0;
    public float centerY;
    public final ValueAnimator settleAnimator = new ValueAnimator();
    /**
     * Shared by both halos; growHalo and shrinkHalo reset its values and listener on each call.
     */
    public final ValueAnimator haloAnimator = new ValueAnimator();
    public OnHighValueChangedListener onHighValueChangedListener;
    public OnLowValueChangedListener onLowValueChangedListener;
    public OnValuesChangedListener onValuesChangedListener;

    public OnHighValueFocusedListener onHighValueFocusedListener;
    public OnHighValueUnfocusedListener onHighValueUnfocusedListener;
    public OnLowValueFocusedListener onLowValueFocusedListener;
    public OnLowValueUnfocusedListener onLowValueUnfocusedListener;

    public RangeBar(Context context) {
        super(context);
        init(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The static helpers only forward to the instance methods; the halo setters return the value
     * they assign.
     */
    public static void beginTouch(RangeBar view, MotionEvent event) {
        view.pressThumb(event);
    }

    public static void moveTouch(RangeBar view, MotionEvent event) {
        view.moveThumb(event);
    }

    public static void endTouch(RangeBar view) {
        view.releaseThumb();
    }

    public static int setLowHaloRadius(RangeBar view, int value) {
        return view.lowHaloRadius = value;
    }

    public static int setHighHaloRadius(RangeBar view, int value) {
        return view.highHaloRadius = value;
    }

    /**
     * Reads context, so init must set it first. XML values are not checked against each other
     * here; only valueCount is derived, from the minValue and maxValue just read.
     */
    private void setAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
        barColor = a.getColor(R.styleable.RangeBar_barColor, Color.WHITE);
        maxBarWidth = a.getDimension(R.styleable.RangeBar_maxBarWidth, ParcelHelper.DensityUtils.dpToPx(-1));
        thumbRadius = a.getDimension(R.styleable.RangeBar_idleThumbRadius, ParcelHelper.DensityUtils.dpToPx(3.5f));
        pressedThumbRadius = a.getDimension(R.styleable.RangeBar_pressedThumbRadius, ParcelHelper.DensityUtils.dpToPx(25f));
        barHeight = a.getDimension(R.styleable.RangeBar_barHeight, ParcelHelper.DensityUtils.dpToPx(2));
        inactiveAlpha = a.getFloat(R.styleable.RangeBar_inactiveAlpha, 0.4f);
        animationDuration = a.getInt(R.styleable.RangeBar_animationDuration, 300);
        valueLow = a.getInt(R.styleable.RangeBar_valueLow, 6);
        valueHigh = a.getInt(R.styleable.RangeBar_valueHigh, 100);
        minValue = a.getInt(R.styleable.RangeBar_minValue, 0);
        maxValue = a.getInt(R.styleable.RangeBar_maxValue, 100);
        allowSameValues = a.getBoolean(R.styleable.RangeBar_allowSameValues, true);
        valueCount = maxValue - minValue + 1;
        a.recycle();
    }

    /**
     * Each value step covers trackLength / (valueCount - 1) pixels, and the result is clamped to
     * the track. With trackStart 24, trackLength 252 and the range 0..100, each step is 2.52 px,
     * so value 50 maps to 24 + 126 = 150.
     */
    public final float valueToPixel(int value) {
        float scaledValue = trackLength / (valueCount - 1);
        return Math.max(trackStart, Math.min(trackEnd, trackStart + (value - minValue) * scaledValue));
    }

    /**
     * The minValue and maxValue parameters only bound the result; the offset comes from the field
     * this.minValue. On the track above, pixel 150 gives 0.5 of the length, so 50 steps, value 50;
     * a bound of at most 40 then returns 40. Pixels off the track are clamped to its ends first.
     */
    public final int pixelToValue(float pixel, int minValue, int maxValue) {
        float constrainedPixel = Math.max(trackStart, Math.min(trackEnd, pixel));
        float percentDistance = (constrainedPixel - trackStart) / trackLength;
        float scaledValue = percentDistance * (valueCount - 1);
        return Math.round(Math.max(minValue, Math.min(maxValue, this.minValue + Math.round(scaledValue))));
    }

    /**
     * Draw order: the full track dimmed, the active span between the thumbs, both thumb dots, then
     * both half-transparent halos on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before the first measure, the thumbs fall back to the track ends.
        float lowThumbXPosition = lowThumbX == -1 ? trackStart : lowThumbX;
        float highThumbXPosition = highThumbX == -1 ? trackEnd : highThumbX;

        // Sets the new inactive rect
        inactiveRect.left = trackStart;
        // The bar is barHeight tall and centered vertically; the radius of 9999 rounds its ends
        // fully.
        inactiveRect.top = centerY - barHeight / 2;
        inactiveRect.right = trackEnd;
        inactiveRect.bottom = centerY + barHeight / 2;

        // Sets the inactive rect paint to default settings
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(barColor);
        // setColor also sets alpha from barColor, so the dimming is applied after it.
        inactivePaint.setAlpha((int) (inactiveAlpha * 255));

        // Draws the inactive rect on the canvas
        canvas.drawRoundRect(inactiveRect, 9999, 9999, inactivePaint);
        // Sets the new active rect
        activeRect.left = lowThumbXPosition;
        // The active span runs from the low thumb to the high thumb and is drawn over the dimmed
        // track with barColor's own alpha.
        activeRect.top = centerY - barHeight / 2;
        activeRect.right = highThumbXPosition;
        activeRect.bottom = centerY + barHeight / 2;

        // Sets the active rect paint to default settings
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(barColor);

        canvas.drawRoundRect(activeRect, 9999, 9999, activePaint);

        lowThumbPaint.setStyle(Paint.Style.FILL);
        lowThumbPaint.setColor(barColor);
        canvas.drawCircle(lowThumbXPosition, centerY, thumbRadius, lowThumbPaint);

        highThumbPaint.setStyle(Paint.Style.FILL);
        highThumbPaint.setColor(barColor);

        canvas.drawCircle(highThumbXPosition, centerY, thumbRadius, highThumbPaint);

        lowHaloPaint.setStyle(Paint.Style.FILL);
        lowHaloPaint.setColor(barColor);
        // Alpha 128 is about half opacity, so the thumb dot still shows through its halo.
        lowHaloPaint.setAlpha(128);

        canvas.drawCircle(lowThumbXPosition, centerY, lowHaloRadius, lowHaloPaint);
        highHaloPaint.setStyle(Paint.Style.FILL);
        highHaloPaint.setColor(barColor);
        highHaloPaint.setAlpha(128);
        canvas.drawCircle(highThumbXPosition, centerY, highHaloRadius, highHaloPaint);
    }

    /**
     * Besides sizing the view, this computes the track geometry and places both thumbs. Height 48
     * and width 300 give halfBarHeight 24, a track from 24 to 276, trackLength 252 and centerY 24.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int idealWidth = (int) ParcelHelper.DensityUtils.dpToPx(275);
        int idealHeight = (int) ParcelHelper.DensityUtils.dpToPx(48);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(idealWidth, widthSize);
        } else {
            width = idealWidth;
        }

        // Applied after the mode is resolved, so the cap also overrides an EXACTLY width.
        if (maxBarWidth >= 0 && width > maxBarWidth) width = (int) maxBarWidth;

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(idealHeight, heightSize);
        } else {
            height = idealHeight;
        }

        measuredWidth = width;
        measuredHeight = height;
        // Integer division: a height of 49 gives 24, not 24.5.
        halfBarHeight = measuredHeight / 2;
        trackStart = halfBarHeight;
        trackEnd = measuredWidth - halfBarHeight;
        trackLength = trackEnd - trackStart;
        centerY = measuredHeight / 2;

        // The geometry has just changed, so the pixel positions are rebuilt from the stored
        // values.
        lowThumbX = valueToPixel(valueLow);
        highThumbX = valueToPixel(valueHigh);

        setMeasuredDimension(width, height);
    }

    /**
     * setAttributes needs context, so that assignment comes first. The paints and rects are
     * allocated once and reused on every onDraw.
     */
    public final void init(Context context, AttributeSet attrs) {
        // Sets the context to the one passed in the constructor
        this.context = context;

        // Sets the default values of the different attributes, as well as the ones passed in
        // through XML
        setAttributes(attrs);

        // Sets the rectangle for the inactive part of the bar following the thumb to the default
        // settings
        // Creates the new rectangle to be used for the inactive bar, default constructor
        // sets values to 0, so this will be just an empty rectangle
        inactiveRect = new RectF();
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Sets the rectangle for the active part of the bar following the thumb to the default
        // settings
        // Creates the new rectangle to be used for the active bar, default constructor
        // sets values to 0, so this will be just an empty rectangle
        activeRect = new RectF();
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Sets the minimum thumb to the default settings
        lowThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Sets the maximum thumb to the default settings
        highThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Sets the minimum halo to default settings
        lowHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Sets the maximum halo to default settings
        highHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus ends the touch as ACTION_UP would: the halo shrinks, the unfocused
                // listener fires and both pressed flags clear.
                if (!hasFocus) {
                    endTouch(RangeBar.this);
                }
            }
        });

        this.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true for every event keeps the MOVE and UP events of the gesture
                // coming to this view.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        beginTouch(RangeBar.this, event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveTouch(RangeBar.this, event);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        endTouch(RangeBar.this);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Moves the currently pressed thumb to the calculated position.
     *
     * @param event event that caused us to move
     */
    public final void moveThumb(MotionEvent event) {
        // Does nothing unless pressThumb chose a thumb. The low thumb may go as high as valueHigh,
        // or valueHigh - 1 when allowSameValues is false, and the high thumb mirrors that.
        // Listeners fire only when the value actually changes, and with the new value before the
        // field is updated.
        if (lowPressed) {
            final int value = pixelToValue(event.getX(), minValue, allowSameValues ? valueHigh : valueHigh - 1);
            if (value != valueLow) {
                if (onLowValueChangedListener != null) {
                    onLowValueChangedListener.onValueChanged(value);
                }
                if (onValuesChangedListener != null) {
                    onValuesChangedListener.onValuesChanged(value, valueHigh);
                }
            }

            valueLow = value;
            lowThumbX = valueToPixel(valueLow);
            invalidate();
        } else if (highPressed) {
            final int value = pixelToValue(event.getX(), allowSameValues ? valueLow : valueLow + 1, maxValue);
            if (value != valueHigh) {
                if (onHighValueChangedListener != null) {
                    onHighValueChangedListener.onValueChanged(value);
                }
                if (onValuesChangedListener != null) {
                    onValuesChangedListener.onValuesChanged(valueLow, value);
                }
            }

            valueHigh = value;
            highThumbX = valueToPixel(valueHigh);
            invalidate();
        }
    }

    /**
     * Decides which thumb is closest to the given x-coordinate and presses it.
     *
     * @param event The MotionEvent that started the touch.
     */
    public final void pressThumb(MotionEvent event) {
        // lowThumbX and highThumbX must already be set by onMeasure or a setter; with the -1
        // marker the distances are measured from -1.
        float lowDistance = Math.abs(event.getX() - lowThumbX);
        float highDistance = Math.abs(event.getX() - highThumbX);
        float distanceDifference = Math.abs(lowDistance - highDistance);

        // When the thumbs overlap, the distances tie, and the side of the touch decides. With both
        // thumbs at 150, a touch at 140 picks the low thumb and a touch at 160 picks the high one,
        // so the thumbs can be pulled apart either way.
        if (lowDistance < highDistance || (distanceDifference < 0.1 && event.getX() < lowThumbX)) {
            // The touch event is closer to the lowIndex value
            settleAnimator.cancel();
            // The touch itself moves the thumb, so tapping the track jumps the nearer thumb to the
            // tapped value, clamped against the other thumb.
            lowPressed = true;
            growHalo(1);
            int value = pixelToValue(event.getX(), minValue, allowSameValues ? valueHigh : valueHigh - 1);
            // The focused listener gets the new value before the changed listeners, and before
            // valueLow is updated.
            if (onLowValueFocusedListener != null) {
                onLowValueFocusedListener.onValueFocused(value);
            }
            if (value != valueLow) {
                if (onLowValueChangedListener != null) {
                    onLowValueChangedListener.onValueChanged(value);
                }
                if (onValuesChangedListener != null) {
                    onValuesChangedListener.onValuesChanged(value, valueHigh);
                }
            }

            valueLow = value;
            lowThumbX = valueToPixel(valueLow);
            invalidate();
        } else {
            // touch event is closer to the highIndex value
            settleAnimator.cancel();
            // This branch mirrors the low thumb branch, with the lower bound taken from valueLow.
            highPressed = true;
            growHalo(2);
            int value = pixelToValue(event.getX(), allowSameValues ? valueLow : valueLow + 1, maxValue);
            if (onHighValueFocusedListener != null) {
                onHighValueFocusedListener.onValueFocused(value);
            }
            if (value != valueHigh) {
                if (onHighValueChangedListener != null) {
                    onHighValueChangedListener.onValueChanged(value);
                }
                if (onValuesChangedListener != null) {
                    onValuesChangedListener.onValuesChanged(valueLow, value);
                }
            }
            valueHigh = value;
            highThumbX = valueToPixel(valueHigh);
            invalidate();
        }
    }

    /**
     * The low flag is checked first, so only one halo shrinks and one unfocused listener fires.
     * Both flags are cleared so later MOVE events are ignored.
     */
    public final void releaseThumb() {
        if (lowPressed) {
            shrinkHalo(1);
            if (onLowValueUnfocusedListener != null) {
                onLowValueUnfocusedListener.onValueUnfocused(valueLow);
            }
        } else if (highPressed) {
            shrinkHalo(2);
            if (onHighValueUnfocusedListener != null) {
                onHighValueUnfocusedListener.onValueUnfocused(valueHigh);
            }
        }

        lowPressed = false;
        highPressed = false;
    }

    /**
     * thumb 1 means the low thumb, and any other value the high thumb. The halo grows from its
     * current radius, so an interrupted shrink continues smoothly; the other halo is zeroed so
     * only one shows.
     */
    public final void growHalo(final int thumb) {
        PropertyValuesHolder haloValues = PropertyValuesHolder.ofInt(
                "radius", thumb == 1 ? lowHaloRadius : highHaloRadius, (int) pressedThumbRadius);
        if (thumb == 1) {
            setHighHaloRadius(RangeBar.this, 0);
        } else {
            setLowHaloRadius(RangeBar.this, 0);
        }

        // Halo animator
        haloAnimator.cancel();
        // cancel() leaves the radius where it stopped; the old listener is removed so that only
        // this thumb's halo is written.
        haloAnimator.removeAllUpdateListeners();
        haloAnimator.setValues(haloValues);
        haloAnimator.setDuration(animationDuration);
        haloAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (thumb == 1) {
                    setLowHaloRadius(RangeBar.this, (int) animation.getAnimatedValue("radius"));
                } else {
                    setHighHaloRadius(RangeBar.this, (int) animation.getAnimatedValue("radius"));
                }
                invalidate();
            }
        });
        haloAnimator.start();
    }

    public final void shrinkHalo(final int thumb) {
        // Always shrinks from the full pressed radius to 0, and zeroes the other halo first.
        PropertyValuesHolder haloValues = PropertyValuesHolder.ofInt(
                "radius", (int) pressedThumbRadius, 0);
        if (thumb == 1) {
            setHighHaloRadius(RangeBar.this, 0);
        } else {
            setLowHaloRadius(RangeBar.this, 0);
        }

        // Halo animator
        haloAnimator.end();
        // end() snaps a running grow to its final radius before the shrink values replace it.
        haloAnimator.removeAllUpdateListeners();
        haloAnimator.setValues(haloValues);
        haloAnimator.setDuration(animationDuration);
        haloAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (thumb == 1) {
                    setLowHaloRadius(RangeBar.this, (int) animation.getAnimatedValue("radius"));
                } else {
                    setHighHaloRadius(RangeBar.this, (int) animation.getAnimatedValue("radius"));
                }
                invalidate();
            }
        });

        haloAnimator.start();
    }

    public interface OnHighValueChangedListener {
        void onValueChanged(int value);
    }

    public interface OnLowValueChangedListener {
        void onValueChanged(int value);
    }

    /**
     * Called when either thumb changes; the thumb that did not move is passed with its stored
     * value.
     */
    public interface OnValuesChangedListener {
        void onValuesChanged(int lowValue, int highValue);
    }

    public interface OnHighValueFocusedListener {
        void onValueFocused(int value);
    }

    public interface OnHighValueUnfocusedListener {
        void onValueUnfocused(int value);
    }

    public interface OnLowValueFocusedListener {
        void onValueFocused(int value);
    }

    public interface OnLowValueUnfocusedListener {
        void onValueUnfocused(int value);
    }

    /**
     * Getters
     */

    public int getValueLow() {
        return valueLow;
    }

    public int getValueHigh() {
        return valueHigh;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public OnLowValueChangedListener getOnLowValueChangedListener() {
        return onLowValueChangedListener;
    }

    public OnHighValueChangedListener getOnHighValueChangedListener() {
        return onHighValueChangedListener;
    }

    public OnValuesChangedListener getOnValuesChangedListener() {
        return onValuesChangedListener;
    }

    public OnHighValueFocusedListener getOnHighValueFocusedListener() {
        return onHighValueFocusedListener;
    }

    public OnHighValueUnfocusedListener getOnHighValueUnfocusedListener() {
        return onHighValueUnfocusedListener;
    }

    public OnLowValueFocusedListener getOnLowValueFocusedListener() {
        return onLowValueFocusedListener;
    }

    public OnLowValueUnfocusedListener getOnLowValueUnfocusedListener() {
        return onLowValueUnfocusedListener;
    }

    /**
     * Setters
     */

    public void setOnLowValueChangedListener(OnLowValueChangedListener onLowValueChangedListener) {
        this.onLowValueChangedListener = onLowValueChangedListener;
    }

    public void setOnHighValueChangedListener(OnHighValueChangedListener onHighValueChangedListener) {
        this.onHighValueChangedListener = onHighValueChangedListener;
    }

    public void setOnValuesChangedListener(OnValuesChangedListener onValuesChangedListener) {
        this.onValuesChangedListener = onValuesChangedListener;
    }

    public void setOnHighValueFocusedListener(OnHighValueFocusedListener onHighValueFocusedListener) {
        this.onHighValueFocusedListener = onHighValueFocusedListener;
    }

    public void setOnHighValueUnfocusedListener(OnHighValueUnfocusedListener onHighValueUnfocusedListener) {
        this.onHighValueUnfocusedListener = onHighValueUnfocusedListener;
    }

    public void setOnLowValueFocusedListener(OnLowValueFocusedListener onLowValueFocusedListener) {
        this.onLowValueFocusedListener = onLowValueFocusedListener;
    }

    public void setOnLowValueUnfocusedListener(OnLowValueUnfocusedListener onLowValueUnfocusedListener) {
        this.onLowValueUnfocusedListener = onLowValueUnfocusedListener;
    }

    public void setValueLow(int value) {
        // The upper limit is maxValue, or maxValue - 1 when equal values are not allowed. A valid
        // value then pushes valueHigh up if needed, and both thumbs are repositioned.
        if (value < minValue) {
            throw new IllegalArgumentException("Cannot set low volume to less than the minimum value");
        }
        if (allowSameValues && value > maxValue) {
            throw new IllegalArgumentException("Cannot set low volume to more than the maximum value");
        }
        else if (!allowSameValues && value > maxValue - 1) {
            throw new IllegalArgumentException("Cannot set low volume to more than the maximum value minus one when same values are not allowed");
        }

        valueLow = value;

        // With equal values not allowed, valueHigh 10 and setValueLow(10) give valueHigh 11; the
        // earlier check keeps that at or below maxValue.
        if (!allowSameValues) {
            if (value >= valueHigh) valueHigh = value + 1;
        } else if (allowSameValues) {
            if (valueLow > valueHigh) valueHigh = valueLow;
        }

        lowThumbX = valueToPixel(valueLow);
        highThumbX = valueToPixel(valueHigh);
        invalidate();
    }

    public void setValueHigh(int value) {
        // Mirrors setValueLow: validates against the range, then pushes valueLow down if needed.
        if (value < minValue) {
            throw new IllegalArgumentException("Cannot set high volume to less than the minimum value");
        }
        if (value > maxValue) {
            throw new IllegalArgumentException("Cannot set high volume to more than the maximum value");
        }
        else if (!allowSameValues && value < minValue + 1) {
            throw new IllegalArgumentException("Cannot set high volume to less than the minimum value plus one when same values are not allowed");
        }

        valueHigh = value;

        // With equal values not allowed, valueLow 10 and setValueHigh(10) give valueLow 9; the
        // minValue + 1 check keeps that at or above minValue.
        if (!allowSameValues) {
            if (value <= valueLow) valueLow = value - 1;
        } else if (allowSameValues) {
            if (valueHigh < valueLow) valueLow = valueHigh;
        }

        lowThumbX = valueToPixel(valueLow);
        highThumbX = valueToPixel(valueHigh);
        invalidate();
    }

    /**
     * Only the flag changes; the current values are not re-checked until the next drag or value
     * set.
     */
    public void setAllowSameValues(boolean allowSameValues) {
        this.allowSameValues = allowSameValues;
    }

    /**
     * valueLow and valueHigh are left as they are even if now out of range; valueToPixel only
     * clamps where their thumbs are drawn.
     */
    public void setMinValue(int minimumValue) {
        if (minimumValue >= maxValue) {
            throw new IllegalArgumentException("Cannot set a minimum to an equal or higher value than the current maximum");
        }
        minValue = minimumValue;
        valueCount = maxValue - minValue + 1;
        lowThumbX = valueToPixel(valueLow);
        highThumbX = valueToPixel(valueHigh);
        invalidate();
    }

    public void setMaxValue(int maximumValue) {
        // Same as setMinValue: values outside the new range keep their numbers, and their thumbs
        // are drawn at the nearest track end.
        if (maximumValue <= minValue) {
            throw new IllegalArgumentException("Cannot set a maximum to an equal or lesser value than the current minimum");
        }
        maxValue = maximumValue;
        valueCount = maxValue - minValue + 1;
        lowThumbX = valueToPixel(valueLow);
        highThumbX = valueToPixel(valueHigh);
        invalidate();
    }

}
