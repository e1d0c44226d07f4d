package alarm.weather.util;

import java.math.BigDecimal;

public final class DoubleFormatter {
    /**
     * The shortest plain text of the number: 2.5 gives "2.5" and 4.0 gives "4".
     */
    public static String format(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
