/*
 * Groups unrelated static helpers into nested classes: dp and pixel conversion with a list-height
 * fitter, numeric text checks, the alarm time pattern, Parcel byte round trips, theme colour
 * lookup and theme selection from ThemePrefs. None of them keeps state, and the conversions read
 * the system display metrics, not those of a given context.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import uma.multi.alarmclock.manager.android.simplealarm.R;

/**
 * Small static helpers shared by the activities, views and data classes.
 */
public final class ParcelHelper {

    public static final class DensityUtils {
        public static float dpToPx(float dp) {
            // Example: at density 2.0, 16 dp gives 32.0 px.
            return dp * Resources.getSystem().getDisplayMetrics().density;
        }

        public static int pxToDp(int px) {
            // Rounds to the nearest dp: 45 px at density 2.0 is 22.5, which gives 23.
            return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
        }

        public static int roundToInt(float px) {
            return Math.round(px);
        }

        /**
         * A list inside a scroll view shows only one row, so the container is given the height of
         * all the list's rows and dividers, plus extra pixels, and again whenever the rows change.
         */
        public static void adjustView(Context context, final View container, final int extra) {
            // The container must hold a ListView with the id android.R.id.list.
            final ListView listView = container.findViewById(android.R.id.list);
            final ListAdapter adapter = listView.getAdapter();
            if (adapter == null) return;

            Runnable fit = new Runnable() {
                public void run() {
                    // Rows are measured no wider than the larger of the container's width and the
                    // screen width, so before layout, when the container width is still 0, the
                    // screen width is used.
                    int width = View.MeasureSpec.makeMeasureSpec(Math.max(container.getWidth(),
                            Resources.getSystem().getDisplayMetrics().widthPixels), View.MeasureSpec.AT_MOST);
                    int height = 0;
                    for (int i = 0; i < adapter.getCount(); i++) {
                        // Each row is inflated anew with no view to reuse, so the work grows with
                        // the number of rows.
                        View item = adapter.getView(i, null, listView);
                        item.measure(width, View.MeasureSpec.UNSPECIFIED);
                        height += item.getMeasuredHeight();
                    }
                    // Example: three rows of 48 px with 1 px dividers give 144 + 2 = 146, and then
                    // extra is added.
                    height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
                    ViewGroup.LayoutParams params = container.getLayoutParams();
                    params.height = height + extra;
                    container.setLayoutParams(params);
                }
            };
            fit.run();
            // Fitting again on every data change keeps the height right when rows are added or
            // removed.
            adapter.registerDataSetObserver(new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    fit.run();
                }
            });
        }
    }

    public static final class NumberValidator {
        public static boolean isInteger(String text) {
            try {
                // Leading or trailing spaces and values beyond the int range, such as
                // "2147483648", give false, as does null.
                Integer.parseInt(text);
                return true;
            } catch (NumberFormatException | NullPointerException e) {
                return false;
            }
        }

        public static boolean isDecimal(String text) {
            try {
                // Double.parseDouble trims spaces and accepts forms such as "1e3", "NaN" and
                // "Infinity", so those give true.
                Double.parseDouble(text);
                return true;
            } catch (NumberFormatException | NullPointerException e) {
                return false;
            }
        }
    }

    /**
     * The time pattern for alarm times, 24-hour or 12-hour as the phone is set.
     */
    public static final class TimeFormat {
        public static String pattern(Context context) {
            // Example: 19:05 shows as "19:05" in 24-hour mode and "7:05 PM" otherwise.
            return android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        }
    }

    public static final class ParcelConverter {
        public static byte[] marshall(Parcelable parcelable) {
            Parcel parcel = Parcel.obtain();
            parcelable.writeToParcel(parcel, 0);
            // Parcel bytes are not a stable format across platform versions, so they suit
            // in-process copies rather than long-term storage.
            byte[] bytes = parcel.marshall();
            parcel.recycle();
            return bytes;
        }

        public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            // Unmarshalling leaves the position at the end, so it is reset to read from the start.
            parcel.setDataPosition(0);
            T result = creator.createFromParcel(parcel);
            parcel.recycle();
            return result;
        }

        public static <T extends Parcelable> T copy(T parcelable, Parcelable.Creator<T> creator) {
            // A write and read round trip gives a new object built from the original's parcel
            // data.
            return unmarshall(marshall(parcelable), creator);
        }
    }

    public static final class ThemeUtils {
        public static int resolveColor(Context context, int attr) {
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(attr, value, true);
            // An attribute pointing to a colour resource is loaded through the theme; an inline
            // colour value is read from data.
            return value.resourceId != 0 ? context.getResources().getColor(value.resourceId, context.getTheme()) : value.data;
        }
    }

    public static final class ThemeApplier {
        /**
         * Sets the stored theme, light unless "dark" is stored.
         */
        public static void apply(Context context, ThemePrefs prefs) {
            // Any stored value other than "dark", including a missing one, chooses the light
            // theme.
            context.setTheme(prefs.getTheme("light").equals("dark") ? R.style.AppTheme_Dark : R.style.AppTheme_Light);
        }
    }
}
