/*
 * Turns a duration in milliseconds or seconds into an "mm:ss" or "hh:mm:ss" string.
 */
package com.dalsanex.boxtop.utils;

public class TimeUtils {

    /**
     * Shows minutes and seconds, and adds hours only when there is at least one; hours wrap every
     * 24. For example, 3,725,000 ms gives 1 h, 2 min, 5 s, shown as "01:02:05", and 75,000 ms
     * gives "01:15".
     */
    public static String convertFromMillisecond(int millisenconds) {
        int seconds = (millisenconds / 1000) % 60;
        int minutes = (millisenconds / (60 * 1000) % 60);
        int hours = (millisenconds / (60 * 60 * 1000) % 24);

        String time = "";
        if (hours > 0) {
            // Each branch pads minutes and seconds below 10 with a leading "0" by hand, while
            // "%02d" pads the hours.
            if (seconds < 10) {
                if (minutes < 10) {
                    time = String.format("%02d:0%d:0%d", hours, minutes, seconds);
                } else {
                    time = String.format("%02d:%d:0%d", hours, minutes, seconds);
                }
            } else {
                if (minutes < 10) {
                    time = String.format("%02d:0%d:%d", hours, minutes, seconds);
                } else {
                    time = String.format("%02d:%d:%d", hours, minutes, seconds);
                }
            }

        } else {
            if (seconds < 10) {
                if (minutes < 10) {
                    time = String.format("0%d:0%d", minutes, seconds);
                } else {
                    time = String.format("%d:0%d", minutes, seconds);
                }
            } else {
                if (minutes < 10) {
                    time = String.format("0%d:%d", minutes, seconds);
                } else {
                    time = String.format("%d:%d", minutes, seconds);
                }
            }
        }
        return time;
    }

    public static String convertFromSeconds(int seconds) {
        // 90 seconds becomes 90,000 ms and is shown as "01:30".
        int millisec = 1000 * seconds;
        return convertFromMillisecond(millisec);
    }
}
