/*
 * Formats a minute count as hour and minute text, and gives the current Unix time in whole
 * seconds.
 */
package evolution.studio.evoclubuserseries.application.utils;

import android.content.Context;

import evolution.studio.evoclubuserseries.R;

import java.util.Date;

public final class TimeUtils {

    /**
     * Minutes are rounded first, and the hour part is left out when it is zero. So 125.6 becomes
     * 126, which gives 2, the hour string, 6 and the minute string. An input of 45 gives only
     * minutes.
     */
    public static String formatDuration(Context context, double minutes) {
        final StringBuilder builder = new StringBuilder();
        final long hours = Math.round(minutes) / 60;
        final long minLeft = Math.round(minutes) % 60;
        if (hours > 0) {
            builder.append(hours + " " + context.getString(R.string.time_hour));
            builder.append(" ");
        }
        builder.append(minLeft + " " + context.getString(R.string.time_minute));
        return builder.toString();
    }


    public static long currentTimeSeconds() {
        return new Date().getTime() / 1000;
    }

}
