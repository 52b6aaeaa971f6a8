package dateformat;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats the framework logs with.
 */
public class DateFormats {

    public static SimpleDateFormat defaultFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }
}
