package uma.multi.alarmclock.manager.android.simplealarm.helpers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import uma.multi.alarmclock.manager.android.simplealarm.R;
import uma.multi.alarmclock.manager.android.simplealarm.views.ScrollView;

/**
 * A popup with help text below a view. A second show at the same view, or a scroll of the
 * scroll view, closes it.
 */
public class HelpPopup {
    public final PopupWindow window;
    public final TextView text;
    public View anchor;
    /**
     * Set while the popup opens: placing it may scroll the scroll view, which must not close it.
     */
    public boolean opening = false;

    public HelpPopup(Activity activity, ScrollView scrollView) {
        View content = LayoutInflater.from(activity).inflate(R.layout.layout_help_popup, null);
        text = content.findViewById(R.id.helpPopupText);
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        scrollView.scrollListeners.add(new ScrollView.OnScrollChangedListener() {
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                if (!opening) dismiss();
            }
        });
    }

    public void show(View anchor, CharSequence helpText, int gravity) {
        if (window.isShowing() && anchor == this.anchor) {
            dismiss();
            return;
        }
        this.anchor = anchor;
        text.setText(helpText);
        opening = true;
        window.showAsDropDown(anchor, 0, 0, gravity);
        opening = false;
    }

    public void dismiss() {
        window.dismiss();
    }
}
