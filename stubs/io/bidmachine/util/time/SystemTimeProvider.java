package io.bidmachine.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the BidMachine SDK's system clock time source: the current time, and as an
 * ISO-8601 UTC string.
 */
public class SystemTimeProvider implements TimeProvider {

    @Override
    public String getTimeString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(currentTimeMillis()));
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
