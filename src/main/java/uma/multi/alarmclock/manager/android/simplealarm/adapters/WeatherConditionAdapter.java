/*
 * Shows the alarm's weather conditions, reading the list from the alarm on every bind and count,
 * so it matches the list as of the last notify. Toggling the switch writes straight into the
 * condition and tells the activity its conditions changed. Tapping a row opens
 * WeatherConditionActivity for that condition, and the remove control hands the condition and its
 * position to the activity, which removes it and updates the weather buttons.
 */
package uma.multi.alarmclock.manager.android.simplealarm.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import alarm.weather.model.Alarm;
import alarm.weather.model.WeatherCondition;
import uma.multi.alarmclock.manager.android.simplealarm.R;
import uma.multi.alarmclock.manager.android.simplealarm.activities.AlarmActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.WeatherConditionActivity;

/**
 * Rows of the alarm's weather conditions: a switch that enables the condition, its description,
 * which opens it for editing, and a control that removes it.
 */
public class WeatherConditionAdapter extends RecyclerView.Adapter<WeatherConditionAdapter.ViewHolder> {
    public final AlarmActivity activity;
    public final Alarm alarm;

    public WeatherConditionAdapter(AlarmActivity activity, Alarm alarm) {
        this.activity = activity;
        this.alarm = alarm;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final Switch enabled;
        public final TextView description;
        public final Button remove;

        public ViewHolder(View view) {
            super(view);
            enabled = view.findViewById(R.id.weatherConditionEnabled);
            description = view.findViewById(R.id.weatherConditionDescription);
            remove = view.findViewById(R.id.weatherConditionRemove);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weather_condition, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final WeatherCondition condition = alarm.getWeatherConditions().get(position);
        holder.description.setText(condition.getDescription(activity));
        // The listener is detached before setChecked so that, on a recycled holder, the previous
        // row's listener does not fire and mark the previous condition as modified.
        holder.enabled.setOnCheckedChangeListener(null);
        holder.enabled.setChecked(condition.isEnabled());
        holder.enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                condition.setEnabled(checked);
                activity.markWeatherConditionsModified();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is read at click time, not taken from the bind, because removals
                // shift rows without rebinding the ones below.
                int position = holder.getAdapterPosition();
                // The condition and its index go to the editor under request code 2.
                activity.startActivityForResult(WeatherConditionActivity.createEditIntent(activity, alarm,
                        alarm.getWeatherConditions().get(position), position), 2);
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // The adapter does not notify itself here; the activity is left to remove the
                // condition and refresh the rows.
                activity.removeWeatherCondition(alarm.getWeatherConditions().get(position), position);
                activity.updateWeatherButtons();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the live list, so it changes as soon as the alarm's list does.
        return alarm.getWeatherConditions().size();
    }
}
