/*
 * Formats the current time as strings using SimpleDateFormat objects cached by pattern and locale,
 * and builds a list of display formats for a Context. The cache and the formatters in it are
 * shared, so all formatting goes through the class-synchronized formatDate. The same pattern and
 * locale therefore always reuse one formatter instead of building a new one.
 */
package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.logging.tagged.TaggedLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateFormatUtils {

    protected static final TaggedLogger log = TaggedLogger.forClass(DateFormatUtils.class);

    protected static Map<String,SimpleDateFormat> formatCache = new HashMap<>();

    /**
     * Current time as day of year and time of day.
     */
    public static String getTimestamp(){
        return DateFormatUtils.formatDate("D H:mm:ss", Locale.US, System.currentTimeMillis());
    }

    public static synchronized String getYearDay() {
        return DateFormatUtils.formatDate("yyyy-D", Locale.US, System.currentTimeMillis());
    }

    /*
    Formats the time with a SimpleDateFormat cached per pattern and locale.
     */
    @Nullable
    private static synchronized String formatDate(@Nullable final String format, @Nullable final Locale locale, final long timeMillis){

        // A null locale yields null rather than a string, so callers of formatDate must handle a
        // null result.
        if (locale == null) {
            log.warn("getDateImpl - locale is null; returning null", null);
            return null;
        }

        long formatTime = timeMillis;
        // Any negative time is replaced with now, so for example -1 formats as the current moment.
        if(formatTime < 0){
            log.debug("getDateImpl - timeMillis is negative; setting to System.currentTimeMillis()", null);
            formatTime = System.currentTimeMillis();
        }

        // The key joins the pattern with the locale's string form, so "yyyy-D" with Locale.US
        // gives "yyyy-Den_US".
        SimpleDateFormat dateFormat = formatCache.get(format + locale);
        if (dateFormat == null){
            dateFormat = new SimpleDateFormat(format, locale);
            formatCache.put(format + locale, dateFormat);
        }

        return dateFormat.format(formatTime);

    }


    public static ArrayList<DateFormat> getDateFormats(@NonNull Context context){

        ArrayList<DateFormat> dateFormats = new ArrayList<>();

        //time format
        dateFormats.add(android.text.format.DateFormat.getTimeFormat(context));

        //day of week format
        dateFormats.add(new SimpleDateFormat("EEEE"));

        //short date format for locale
        dateFormats.add(android.text.format.DateFormat.getDateFormat(context));

        return dateFormats;
    }


}
