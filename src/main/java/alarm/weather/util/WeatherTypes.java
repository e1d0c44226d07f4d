package alarm.weather.util;

import java.util.ArrayList;
import java.util.Arrays;

public final class WeatherTypes {
    /**
     * The weather types that bring precipitation, whose amount a condition may also judge.
     */
    public static ArrayList<String> getPrecipitationTypes() {
        return new ArrayList<>(Arrays.asList("showers", "rain", "thunderstorms", "freezingRain",
                "sleet", "rainAndSnow", "snow", "flurries"));
    }
}
