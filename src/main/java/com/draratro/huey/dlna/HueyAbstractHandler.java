package com.draratro.huey.dlna;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Base class for media handlers. It provides counting queries, dates packed as YYYYMMDD ints,
 * paging suffixes for sort orders, and UTF-8 byte-length truncation.
 */
public abstract class HueyAbstractHandler {
    protected static final String TAG = "Huey";

    // query item count default
    protected static final int DEFAULT_LIMIT = 50;
    protected static final int DEFAULT_OFFSET = 0;

    /**
     * Decimal place weights for packed dates. For example, year 12, month 3 and day 4 pack to
     * 12*10000 + 3*100 + 4 = 120304.
     */
    protected static final int YEAR = 10000;
    protected static final int MONTH = 100;

    protected static final int DESC_ORDER = -1;

    protected static final String DESC = " DESC";
    protected static final String EXTERNAL = "external";

    protected static final int MAX_STRING_LENGTH = 256;
    protected static final int MAX_MIME_TYPE_LENGTH = 64;

    /**
     * convertDateTimeToDate and getTimeInMillis both clear and overwrite this shared instance, so
     * their calls must not overlap across threads.
     */
    protected Calendar mCalendar = Calendar.getInstance();
    protected ContentResolver mContentResolver;

    /** time offset in milliseconds */
    protected long mTimeOffset = 0;

    /**
     * Sets the time offset. The default value is 0.
     * 
     * @param milliseconds the time offset in milliseconds
     */
    protected void setTimeOffset(long milliseconds) {
        mTimeOffset = milliseconds;
    }

    /**
     * Obtains total matches.
     * 
     * @param uri a Uri
     * @param column a column
     * @param selection a selection
     * @param selectionArgs a selection args
     * @return a total matches
     */
    protected int getTotalMatches(Uri uri, String column, String selection, String[] selectionArgs) {
        String[] projection = {
            column
        };
        Cursor c = mContentResolver.query(uri, projection, selection, selectionArgs, null);
        int totalMatches = 0;
        if (c != null) {
            totalMatches = c.getCount();
            c.close();
        }
        return totalMatches;
    }

    /**
     * Convert a date (YYYYMMDD) to String.
     * 
     * @param date the date
     * @return return String represents the date
     */
    protected String convertDateToString(int date) {
        StringBuffer sb = new StringBuffer();
        int year = date / YEAR;
        int month = (date - (year * YEAR)) / MONTH;
        int day = date - (year * YEAR) - (month * MONTH);

        sb.append(year);
        sb.append("-");
        sb.append(month);
        sb.append("-");
        sb.append(day);
        return sb.toString();
    }

    /**
     * Convert a year to String.
     * 
     * @param year the year
     * @return return String represents the year
     */
    protected String convertYearToString(int year) {
        StringBuffer sb = new StringBuffer();
        sb.append(year);
        return sb.toString();
    }

    /**
     * Convert MONTH and DAY(MMDD) to String.
     * 
     * @param monthday the month and day
     * @return return String represents month and day
     */
    protected String convertMonthDayToString(int monthday) {
        StringBuffer sb = new StringBuffer();
        int month = monthday / MONTH;
        int day = monthday - (month * MONTH);

        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);
        sb.append("-");
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);
        return sb.toString();
    }

    /**
     * Convert a month to String.
     * 
     * @param month the month
     * @return return String represents the month
     */
    protected String convertMonthToString(int month) {
        int mode = 0;

        switch (mode) {
        case 1:
            SimpleDateFormat sdf = (SimpleDateFormat)SimpleDateFormat.getDateInstance(
                    SimpleDateFormat.FULL, Locale.getDefault());
            String[] months = sdf.getDateFormatSymbols().getMonths();
            return months[month - 1];
        // Zero-padded numeric month. For example, 7 gives "07".
        default:
            StringBuffer sb = new StringBuffer();
            if (month < 10) {
                sb.append("0");
            }
            sb.append(month);
            return sb.toString();
        }
    }

    /**
     * Convert a day to String.
     * 
     * @param day the day
     * @return return String represents the day
     */
    protected String convertDayToString(int day) {
        StringBuffer sb = new StringBuffer();
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);
        return sb.toString();
    }

    /**
     * Convert a date time to a date (YYYYMMDD).
     * 
     * @param dateTime the date time in milliseconds
     * @return return integer represents the date
     */
    protected int convertDateTimeToDate(long dateTime) {
        mCalendar.clear();
        mCalendar.setTimeInMillis(dateTime);
        int year = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, which is why the return value adds 1 before packing.
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DATE);
        return year * YEAR + (month + 1) * MONTH + day;
    }

    /**
     * Convert year, month and day to {@code long}.
     * 
     * @param year the year
     * @param month the month
     * @param day the day
     * @return return millisec from Calendar
     */
    protected long getTimeInMillis(int year, int month, int day) {
        mCalendar.clear();
        // The month argument is 1-based and Calendar expects 0-based. clear() zeroes the time
        // fields, so the result is midnight in the calendar's time zone.
        mCalendar.set(year, month - 1, day);
        return mCalendar.getTimeInMillis();
    }

    /**
     * Obtains the sort order for query.
     * 
     * @param sortOrder the sort order (column name)
     * @param limit limit of the number of items to be displayed
     * @param offset offset of the items to be displayed
     * @return the sort order for query as String
     */
    protected String getSortOrder(String sortOrder, int limit, int offset) {
        // A blank column yields a null sort order. That means no ORDER BY and no LIMIT/OFFSET
        // paging either.
        if (sortOrder == null || sortOrder.trim().length() == 0) {
            Log.w(TAG, "Not supported. The column name for an SQL ORDER BY clause should"
                    + " be specified.");
            return null;
        }

        // Create sort order
        StringBuffer sb = new StringBuffer();
        sb.append(sortOrder);
        // If either value is non-negative, both are added after normalizing. For example, limit -1
        // and offset 0 give " LIMIT 50 OFFSET 0". This works because the sort order string is
        // placed at the end of the SQL.
        if (limit >= 0 || offset >= 0) {
            sb.append(" LIMIT " + getLimit(limit));
            sb.append(" OFFSET " + getOffset(offset));
        }  
        return sb.toString();
    }

    /**
     * Obtains limit of the number of items to be displayed.
     * 
     * @param limit limit of the number of items to be displayed
     * @return limit of the number of items to be displayed
     */
    protected int getLimit(int limit) {
        // Limit is clamped to 1..50. Zero, negative values, and values over 50 all become 50.
        return (limit <= 0 || limit > DEFAULT_LIMIT) ? DEFAULT_LIMIT : limit;
    }

    /**
     * Obtains offset.
     * 
     * @param offset offset
     * @return offset
     */
    protected int getOffset(int offset) {
        // A negative offset becomes 0. Any other offset is passed through unchanged.
        return offset < 0 ? DEFAULT_OFFSET : offset;
    }

    /**
     * Obtains the date selection.
     * 
     * @param dateTaken a date taken
     * @param from a from date
     * @param to a to date
     * @return a date selection as String
     */
    protected String getDateSelection(String dateTaken, double from, double to) {
        StringBuffer sb = new StringBuffer();
        sb.append(from);
        sb.append("<=");
        sb.append(dateTaken);
        sb.append(" AND ");
        sb.append(dateTaken);
        sb.append("<");
        sb.append(to);
        return sb.toString();
    }

    /**
     * Truncates UTF-8 string.
     * 
     * @param s string to be truncated
     * @param maxBytes max bytes of the string to be truncated
     * @return truncated string
     */
    protected static String truncateUTF8(String s, int maxBytes) {
        int b = 0;
        int len = s.length();
        int more = 0;
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);

            if (ch >= 0 && ch <= 0x007f) { // a 7 bit Unicode code point.
                more = 1;
            } else if (ch >= 0x0080 && ch <= 0x07ff) { // an 11 bit Unicode code point.
                more = 2;
            } else if (ch >= 0x0800 && ch <= 0xffff) { // a 16 bit Unicode code point.
                more = 3;
            } else if (ch >= 0x1_0000 && ch <= 0x1f_ffff) { // a 21 bit Unicode code point.
                more = 4;
            } else if (ch >= 0x20_0000 && ch <= 0x3ff_ffff) { // a 26 bit Unicode code point.
                more = 5;
            } else { // a 31 bit Unicode code point.
                more = 6;
            }
            // Stops before the first char that would overflow. For example, "aé" with maxBytes 2
            // gives "a", because 1 + 2 = 3 > 2.
            if (b + more > maxBytes) {
                return s.substring(0, i);
            } else {
                b += more;
            }
        }
        return s;
    }
}
