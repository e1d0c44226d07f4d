/*
 * Binds each alarm of a list to a row showing its time, label, days, time range and condition
 * counts, and routes clicks to MainActivity. Selection state lives in the activity's inDeleteMode
 * and selectedAlarms, which both the listeners and onBindViewHolder read, so a changed row is
 * redrawn through notifyItemChanged. Opening an alarm first stores it as the activity's
 * pendingAlarm and asks for storage read permission before starting AlarmActivity.
 */
package app.alarm.clock.core.android.common.adapters;

import android.Manifest;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import alarm.weather.model.Alarm;
import uma.multi.alarmclock.manager.android.simplealarm.R;
import uma.multi.alarmclock.manager.android.simplealarm.activities.AlarmActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.MainActivity;
import uma.multi.alarmclock.manager.android.simplealarm.utils.PermissionHelper;

/**
 * Rows of the alarm list. A click opens the alarm in the editor, a long click enters delete mode,
 * and in delete mode a click selects or deselects the row.
 */
public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.ViewHolder> {
    public final MainActivity activity;
    /**
     * The list is held, not copied, so changes made to it elsewhere show after a notify call.
     */
    public final ArrayList<Alarm> alarms;

    public AlarmListAdapter(MainActivity activity, ArrayList<Alarm> alarms) {
        this.activity = activity;
        this.alarms = alarms;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder and reused for every alarm bound to it.
         */
        public final TextView time, label, days, timeRange, conditions;

        public ViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.alarmTime);
            label = view.findViewById(R.id.alarmLabel);
            days = view.findViewById(R.id.alarmDays);
            timeRange = view.findViewById(R.id.alarmTimeRange);
            conditions = view.findViewById(R.id.alarmConditions);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout parameters.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Alarm alarm = alarms.get(position);
        Resources resources = activity.getResources();
        holder.time.setText(alarm.getFormattedTime(activity));
        holder.label.setText(alarm.getLabel());
        // An empty or null label hides the view so it takes no space.
        holder.label.setVisibility(TextUtils.isEmpty(alarm.getLabel()) ? View.GONE : View.VISIBLE);
        holder.days.setText(daysText(alarm, resources));
        // A disabled alarm shows an empty time range.
        holder.timeRange.setText(alarm.isEnabled() ? alarm.getTimeRangeText(activity) : "");
        holder.conditions.setText(resources.getString(R.string.formatTextWeatherConditions,
                alarm.countActiveConditions(), alarm.countInactiveConditions()));
        // Activated state marks selected rows for drawables that react to it, and is set on every
        // bind because holders are recycled.
        holder.itemView.setActivated(activity.selectedAlarms.contains(alarm));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is read at click time, as rows may have moved since this holder was
                // bound.
                Alarm clicked = alarms.get(holder.getAdapterPosition());
                if (activity.inDeleteMode) {
                    activity.toggleSelection(clicked);
                    notifyItemChanged(holder.getAdapterPosition());
                    return;
                }
                // pendingAlarm is set before the permission check; the editor starts here only
                // when checkOrRequest returns true, and request code 2 serves both the permission
                // request and the editor result.
                activity.pendingAlarm = clicked;
                if (PermissionHelper.checkOrRequest(Manifest.permission.READ_EXTERNAL_STORAGE, activity,
                        activity.getResources().getString(R.string.permissionUtilsRationaleStorage), 2)) {
                    activity.startActivityForResult(AlarmActivity.editAlarmIntent(activity, clicked), 2);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // The first long click enters delete mode and also selects its row.
                if (!activity.inDeleteMode) {
                    activity.enterDeleteMode();
                }
                activity.toggleSelection(alarms.get(holder.getAdapterPosition()));
                notifyItemChanged(holder.getAdapterPosition());
                // Returning true consumes the long click, so the click listener does not fire as
                // well.
                return true;
            }
        });
    }

    /**
     * The short names of a repeating alarm's days, or a one-shot alarm's date.
     */
    public static String daysText(Alarm alarm, Resources resources) {
        if (!alarm.isRepeating()) {
            Calendar date = Calendar.getInstance();
            // Calendar months start at 0, so a stored month of 3 becomes March; the time of day
            // stays at now, but the format shows only the date.
            date.set(alarm.getYear(), alarm.getMonth() - 1, alarm.getDay());
            return new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault()).format(date.getTime());
        }
        // The flags run Sunday to Saturday to line up with names by index; a list with no flag set
        // gives an empty string.
        boolean[] flags = { alarm.isSunday(), alarm.isMonday(), alarm.isTuesday(), alarm.isWednesday(),
                alarm.isThursday(), alarm.isFriday(), alarm.isSaturday() };
        int[] names = { R.string.textSundayShort, R.string.textMondayShort, R.string.textTuesdayShort,
                R.string.textWednesdayShort, R.string.textThursdayShort, R.string.textFridayShort, R.string.textSaturdayShort };
        ArrayList<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if (flags[i]) days.add(resources.getString(names[i]));
        }
        return TextUtils.join(", ", days);
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }
}
