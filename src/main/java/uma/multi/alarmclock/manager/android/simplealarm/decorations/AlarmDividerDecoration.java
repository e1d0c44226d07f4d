/*
 * Reserves a gap of thickness pixels under each row that has a divider through getItemOffsets, and
 * paints a rectangle of the given colour into that gap in onDraw. Both steps ask hasDivider, so
 * the reserved space and the painted lines always match.
 */
package uma.multi.alarmclock.manager.android.simplealarm.decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of the given colour and thickness under each row; under the last row only with
 * drawAfterLast.
 */
public class AlarmDividerDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint = new Paint();
    public final int thickness;
    public final boolean drawAfterLast;

    public AlarmDividerDecoration(Context context, int color, int thickness, boolean drawAfterLast) {
        this.paint.setColor(color);
        this.thickness = thickness;
        this.drawAfterLast = drawAfterLast;
    }

    public final boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // Example: with 5 items, rows 0 to 3 get a divider and row 4 gets one only with
        // drawAfterLast; a view with no adapter position (-1) counts as having one.
        return drawAfterLast || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? thickness : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // The line spans the list's width inside its padding and starts at the row's
                // bottom, in the gap that getItemOffsets reserved; onDraw paints beneath the rows,
                // so the rows draw on top of it.
                canvas.drawRect(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + thickness, paint);
            }
        }
    }
}
