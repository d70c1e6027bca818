/*
 * Whole-input regex match; the pattern is compiled again on each call.
 */
package app.sensor.chart;

import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * True when the whole input matches regex.
     */
    public static boolean matches(String regex, CharSequence input) {
        return Pattern.matches(regex, input);
    }
}
