/*
 * A ScrollView that lets callers turn off interception of child touches and the start of touch
 * scrolling, and forwards every scroll position change to a list of listeners. interceptTouch
 * gates onInterceptTouchEvent and scrollingEnabled gates ACTION_DOWN in onTouchEvent; both flags
 * are public fields that the setters also write.
 */
package uma.multi.alarmclock.manager.android.simplealarm.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class ScrollView extends android.widget.ScrollView {

    public boolean interceptTouch = true;
    public final ArrayList<OnScrollChangedListener> scrollListeners = new ArrayList<>();
    public boolean scrollingEnabled = true;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When interceptTouch is false the base logic is skipped entirely, so children keep the
        // gesture.
        return interceptTouch && super.onInterceptTouchEvent(event);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Listeners run in list order after the base class has handled the change.
        for (OnScrollChangedListener sl : scrollListeners) {
            sl.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for the down without calling super keeps the gesture from
                // starting a scroll; all other actions always reach super.
                return scrollingEnabled && super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Sets whether this scroll view may intercept touch events
     * meant for its child views.
     */
    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }
}
