/*
 * Turns a timestamp into a localized relative phrase, such as seconds, minutes or weeks ago, using
 * the string resources of the Context held since construction. Both overloads end in the long
 * version, which measures against the current clock.
 */
package com.branoza.BranoZaOneAndroid.utils;

import android.content.Context;
import android.content.res.Resources;

import com.branoza.BranoZaOneAndroid.R;

import java.util.Date;

public class TimeAgo {

    protected Context context;

    public TimeAgo(Context context) {
        this.context = context;
    }

    public String timeAgo(Date date) {
        return timeAgo(date.getTime());
    }

    /**
     * Uses the absolute difference, so a time in the future is worded the same as one equally far
     * in the past. The long division by 1000 drops fractions, so seconds is a whole number and the
     * bands below compare whole seconds.
     */
    public String timeAgo(long date) {
        long nowTime = new Date().getTime();

        long diff = nowTime - date;

        Resources res        = context.getResources();
        double    seconds       = Math.abs(diff) / 1000;
        double    minutes       = seconds / 60;
        double    hours         = minutes / 60;
        double    days          = hours / 24;
        double    years         = days / 365;

        String timeAgoString;

        // Bands are checked from smallest up and the first match wins. For example, 100 minutes
        // ago gives seconds 6000, minutes 100 and hours about 1.67, which falls in hours < 24 and
        // prints Math.round(1.67) = 2.
        if (seconds < 5) {
            timeAgoString = res.getString(R.string.just_now);
        } else if (seconds < 45) {
            timeAgoString = res.getString(R.string.time_ago_seconds, Math.round(seconds));
        } else if (seconds < 90) {
            timeAgoString = res.getString(R.string.time_ago_minute);
        }  else if (minutes < 45) {
            timeAgoString = res.getString(R.string.time_ago_minutes, Math.round(minutes));
        } else if (minutes < 90) {
            timeAgoString = res.getString(R.string.time_ago_hour);
        }  else if (hours < 24) {
            timeAgoString = res.getString(R.string.time_ago_hours, Math.round(hours));
        } else if (days < 2) {
            timeAgoString = res.getString(R.string.time_ago_day);
        } else if (days < 7) {
            timeAgoString = res.getString(R.string.time_ago_days, Math.round(days));
        } else if (days < 30) {
            // Rounding can give 1 here: 10 days gives 1.43, rounded to 1, so "last week" is used;
            // 11 days gives 1.57, rounded to 2 weeks.
            int weeks = (int) Math.round(days / 7);
            if(weeks < 2) {
                timeAgoString = res.getString(R.string.time_ago_last_week);
            } else {
                timeAgoString = res.getString(R.string.time_ago_weeks, weeks);
            }
        } else if(days < 45) {
            timeAgoString = res.getString(R.string.time_ago_month);
        }  else if(days < 365) {
            // Months are taken as 30 days, so 100 days gives round(3.33) = 3.
            timeAgoString = res.getString(R.string.time_ago_months, Math.round(days / 30));
        } else if(years < 2) {
            timeAgoString = res.getString(R.string.time_ago_year);
        } else {
            timeAgoString = res.getString(R.string.time_ago_years, Math.round(years));
        }

        // Trimming removes any leading or trailing whitespace the resource string carries.
        return ("" + timeAgoString).trim();
    }
}
