/*
 * Draws an outlined rounded button whose inside fills with the border color, and whose text
 * changes color, while it is touched; it also turns touches into clicks. init reads the styled
 * attributes through setAttributes, and onMeasure records viewWidth and viewHeight, which onDraw,
 * the touch bounds test and both animations read. ACTION_DOWN runs expandButton, which grows the
 * fill from its current size to the full view and fades the text to pressedTextColor. ACTION_UP or
 * ACTION_CANCEL runs collapseButton, which shrinks it back to zero. One shared ValueAnimator
 * drives both, writing fillWidth, fillHeight, fillAlpha and textColor and invalidating on every
 * frame.
 */
package uma.multi.alarmclock.manager.android.simplealarm.views;

import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import uma.multi.alarmclock.manager.android.simplealarm.R;
import app.util.ParcelHelper;

public class FlatButton extends View {

    public Paint fillPaint;
    public Paint strokePaint;
    public Paint textPaint;
    public RectF fillRect;
    public RectF strokeRect;
    public Context context;
    public Resources resources;
    /**
     * Written only by onMeasure; until the first measure pass they are 0, so the fill targets and
     * the bounds test in the touch listener both use 0.
     */
    public int viewHeight;
    public int viewWidth;

    /**
     * Despite the name, this is set once the current gesture has strayed outside the view, and it
     * then stops ACTION_UP from calling performClick; ACTION_DOWN clears it.
     */
    public boolean pressed = false;

    /*-------------------------*
     * Configurable properties *
     *-------------------------*/

    // Raw values
    public int strokeColor;
    /**
     * normalTextColor is the idle color and the end point of collapseButton; pressedTextColor is
     * the end point of expandButton.
     */
    public int normalTextColor;
    public int pressedTextColor;
    public float cornerRadius;
    public float strokeWidth;
    public String text;
    public float textSize;
    public boolean allCaps;
    /**
     * Passed straight to ValueAnimator.setDuration, so it is in milliseconds; the default is 300.
     */
    public int animationDuration;

    // Animated values
    public int fillAlpha = 0;
    /**
     * The fill starts at zero size and alpha, so nothing is filled until the first press;
     * textColor is seeded in init.
     */
    public int fillHeight = 0;
    public int fillWidth = 0;
    public int textColor;

    public FlatButton(Context context) {
        super(context);
        init(context, null);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FlatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Reads context and resources, so init must assign both before calling this. Dimensions arrive
     * as whole pixel sizes and are stored as floats; a missing text falls back to the platform OK
     * string.
     */
    private void setAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlatButton);
        strokeColor = a.getColor(R.styleable.FlatButton_borderColor, Color.BLACK);
        normalTextColor = a.getColor(R.styleable.FlatButton_buttonTextColor, Color.BLACK);
        pressedTextColor = a.getColor(R.styleable.FlatButton_pressedTextColor, Color.BLACK);
        // The 9999 dp default is far larger than half of any realistic button height, so the
        // rounded-rect radii are scaled down and the ends draw as full semicircles.
        cornerRadius = a.getDimensionPixelSize(R.styleable.FlatButton_buttonCornerRadius, (int) ParcelHelper.DensityUtils.dpToPx(9999));
        strokeWidth = a.getDimensionPixelSize(R.styleable.FlatButton_buttonBorderWidth, (int) ParcelHelper.DensityUtils.dpToPx(4));
        text = a.getString(R.styleable.FlatButton_buttonText);
        textSize = a.getDimensionPixelSize(R.styleable.FlatButton_buttonTextSize, (int) ParcelHelper.DensityUtils.dpToPx(14));
        allCaps = a.getBoolean(R.styleable.FlatButton_buttonTextAllCaps, false);
        animationDuration = a.getInt(R.styleable.FlatButton_animationDuration, 300);
        if (text == null) text = resources.getString(android.R.string.ok);
        // The TypedArray must not be read after recycle, so every value is copied out before this
        // call.
        a.recycle();
    }

    /**
     * The order matters: context and resources first, because setAttributes uses them. The rects
     * and paints are then built once and reused on every onDraw.
     */
    public final void init(Context context, AttributeSet attrs) {
        // Initialize external variables
        this.context = context;
        this.resources = context.getResources();

        // Set attributes
        setAttributes(attrs);

        // Initialize internal variables;
        strokeRect = new RectF();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillRect = new RectF();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The first draw can happen before any animation has run, so textColor starts at the idle
        // color.
        textColor = normalTextColor;

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // Each new gesture grows the fill and clears the out-of-bounds flag from the
                    // previous gesture.
                    case MotionEvent.ACTION_DOWN:
                        expandButton();
                        pressed = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getX();
                        float y = event.getY();
                        // Set when the touch leaves the view bounds, which cancels the click
                        pressed |= x < 0 || x > viewWidth || y < 0 || y > viewHeight;
                        // Because of |= the flag never clears mid-gesture: with a 300 px wide
                        // view, moving to x = 320 and back to x = 150 still suppresses the click.
                        break;
                    // A cancelled gesture only shrinks the fill; it never clicks.
                    case MotionEvent.ACTION_CANCEL:
                        collapseButton();
                        break;
                    case MotionEvent.ACTION_UP:
                        collapseButton();
                        if (!pressed) {
                            view.performClick();
                        }
                        break;
                }
                // Needs to be true to process touch events and register clicks
                return true;
            }
        });
    }

    /**
     * Each axis takes the exact size, the smaller of the ideal and the limit, or the ideal size.
     * For example, if 150 dp converts to 300 px and the parent gives AT_MOST 250, the width is
     * 250; with UNSPECIFIED it is 300.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int idealWidth = (int) ParcelHelper.DensityUtils.dpToPx(150);
        int idealHeight = (int) ParcelHelper.DensityUtils.dpToPx(50);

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

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(idealHeight, heightSize);
        } else {
            height = idealHeight;
        }

        viewWidth = width;
        viewHeight = height;
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw Stroke
        strokeRect.left = strokeWidth > 0 ? strokeWidth / 2 : 0;
        // A stroke is centered on its path, so the rect is inset by half the stroke width to keep
        // the border inside the view: strokeWidth 8 on a 300 px view gives left 4 and right 296.
        strokeRect.top = strokeWidth > 0 ? strokeWidth / 2 : 0;
        strokeRect.right = strokeWidth > 0 ? viewWidth - (strokeWidth / 2) : viewWidth;
        strokeRect.bottom = strokeWidth > 0 ? viewHeight - (strokeWidth / 2) : viewHeight;

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);

        canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, strokePaint);

        // Draw Fill
        fillRect.left = (viewWidth / 2) - (fillWidth / 2);
        // The fill is centered with integer halves, so odd sizes round down: viewWidth 301 and
        // fillWidth 101 give left 150 - 50 = 100 and right 200.
        fillRect.top = (viewHeight / 2) - (fillHeight / 2);
        fillRect.right = (viewWidth / 2) + (fillWidth / 2);
        fillRect.bottom = (viewHeight / 2) + (fillHeight / 2);

        fillPaint.setStyle(Paint.Style.FILL);

        fillPaint.setColor(strokeColor);
        // setColor also replaces the paint's alpha with the color's own alpha, so the animated
        // alpha has to be applied after it.
        fillPaint.setAlpha(fillAlpha);

        canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, fillPaint);

        // Draw Text
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        // A textColor of 0 (fully transparent) is drawn with normalTextColor instead.
        textPaint.setColor(textColor == 0 ? normalTextColor : textColor);
        // The bold typeface is derived again from the paint's current typeface on every draw.
        textPaint.setTypeface(Typeface.create(textPaint.getTypeface(), Typeface.BOLD));

        // allCaps only changes what is drawn; the stored text keeps its case.
        String displayText = allCaps ? text.toUpperCase() : text;

        // Text baseline = view center
        // - middle of text ((descent + ascent) / 2)
        canvas.drawText(
                displayText,
                viewWidth / 2,
                (viewHeight / 2) - ((textPaint.descent() + textPaint.ascent()) / 2),
                textPaint);
    }

    /**
     * Animates from the current animated values, not from zero. Because cancel() leaves those
     * values where they stopped, pressing again during a collapse grows the fill from its partly
     * shrunk size.
     */
    public final void expandButton() {

        // Values
        PropertyValuesHolder fillWidthValues = PropertyValuesHolder.ofInt("width", fillWidth, viewWidth);
        PropertyValuesHolder fillHeightValues = PropertyValuesHolder.ofInt("height", fillHeight, viewHeight);
        PropertyValuesHolder fillAlphaValues = PropertyValuesHolder.ofInt("alpha", fillAlpha, 255);
        PropertyValuesHolder textColorValues = PropertyValuesHolder.ofObject(
                "textColor", new ArgbEvaluator(), textColor, pressedTextColor);

        // Animator
        animator.cancel();
        // Each call adds a new listener, so the old one is removed first; otherwise two listeners
        // would write the fields every frame.
        animator.removeAllUpdateListeners();
        animator.setValues(fillWidthValues, fillHeightValues, fillAlphaValues, textColorValues);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fillWidth = (int) animation.getAnimatedValue("width");
                fillHeight = (int) animation.getAnimatedValue("height");
                fillAlpha = (int) animation.getAnimatedValue("alpha");
                textColor = (int) animation.getAnimatedValue("textColor");
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Always animates from full size, full alpha and pressedTextColor down to zero and
     * normalTextColor, whatever the current values are.
     */
    public final void collapseButton() {

        // Values
        PropertyValuesHolder fillWidthValues = PropertyValuesHolder.ofInt("width", viewWidth, 0);
        PropertyValuesHolder fillHeightValues = PropertyValuesHolder.ofInt("height", viewHeight, 0);
        PropertyValuesHolder fillAlphaValues = PropertyValuesHolder.ofInt("alpha", 255, 0);
        PropertyValuesHolder textColorValues = PropertyValuesHolder.ofObject(
                "textColor", new ArgbEvaluator(), pressedTextColor, normalTextColor);

        // Animator
        animator.end();
        // end() first jumps any running expand to its final frame, which fires the update listener
        // with the full values, before the collapse values replace it.
        animator.removeAllUpdateListeners();
        animator.setValues(fillWidthValues, fillHeightValues, fillAlphaValues, textColorValues);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fillWidth = (int) animation.getAnimatedValue("width");
                fillHeight = (int) animation.getAnimatedValue("height");
                fillAlpha = (int) animation.getAnimatedValue("alpha");
                textColor = (int) animation.getAnimatedValue("textColor");
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Instance field initializers run before the constructor body, so the animator already exists
     * when init attaches the touch listener that uses it.
     */
    public final ValueAnimator animator = new ValueAnimator();

}
