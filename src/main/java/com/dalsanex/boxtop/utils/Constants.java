/*
 * Holds app-wide constants: HTTP status codes, bundle and intent keys, loader IDs, menu IDs,
 * dialog counters and limits, a storage minimum, service identifiers, a user-agent string, and
 * player and notification codes in two nested classes. Fields declared without final, such as the
 * intent keys and menu IDs, can be reassigned at runtime.
 */
package com.dalsanex.boxtop.utils;

public class Constants {

    public final static int HTTP_CODE_OK = 200;
    public final static int HTTP_CODE_ERROR = 400;

    public final static String PARAM_PAGE = "PARAM_PAGE";

    public final static String PARAM_SEARCH = "PARAM_SEARCH";
    public final static String PARAM_VIDEO_LIST = "PARAM_VIDEO_LIST";
    public final static String PARAM_VIDEO = "PARAM_VIDEO";
    public final static String PARAM_VIDEO_POSITION = "PARAM_VIDEO_POSITION";
    /**
     * 1000 × 60 × 60 × 24 equals 86,400,000, the number of milliseconds in one day.
     */
    public final static int MIN_TIME_CREATE_SESSION = 1000 * 60 * 60 * 24;
    /*
    Loader IDs
     */
    public final static int YOUTUBE_LOADER_ID = 0;
    /**
     * Loader IDs run from 0 to 7 without repeats, so each loader gets its own ID.
     */
    public final static int YOUTUBE_RETRY_LOADER_ID = 1;
    public final static int TOP100_TO_YOUTUBE_LOADER_ID = 2;
    public final static int RECENT_FILTER_LOADER_ID = 3;
    public final static int FAVORITE_FILTER_LOADER_ID = 4;
    public final static int PLAYLIST_FILTER_LOADER_ID = 5;
    public final static int PLAYLIST_SELECTED_FILTER_LOADER_ID = 6;
    public final static int GENRE_LOADER_ID = 7;

    public final static String PARAM_NOTIFICATION_COMMAND = "param_notification_command";

    /**
     * 0xEA is 234 in decimal.
     */
    public final static int LYRICS_REQUEST_CODE = 0xEA;

    /*
    STORAGE /////////////
     */
    public final static int MIN_STORAGE = 100;
    /*
    End STORAGE ////////////
     */

    /*
    SERVER
     */
    public static String DEFAULT_ADMOB = "YOUR_ADMOB_ID";
    public static String DEFAULT_ANALYTICS_DEBUG = "UA-XXXXXXXX-X";
    public static String DEFAULT_ANALYTICS_PROD = "UA-XXXXXXXX-X";
    /**
     * Placeholder of the form the crash-report agent accepts (24 hex digits): put the app's own id here.
     */
    public static String DEFAULT_CRITTERCISM_APP_ID = "000000000000000000000000";
    public static String DEFAULT_SESSION_URL = "http://api.dalsanex.com/session";
    /*
    END SERVER
     */

    /*
    MENU
     */
    public static int MENU_MORE_APPS = 7;
    /**
     * The menu IDs run from 7 to 10 in order.
     */
    public static int MENU_RATE = 8;
    public static int MENU_EMAIL_DEV = 9;
    public static int MENU_EXIT = 10;

    /*
    END MENU
     */

    /*
    PARAMS INTENTS
     */
    public static String INTENT_PARAM_SEARCH_QUERY = "INTENT_PARAM_SEARCH_QUERY";
    public static String INTENT_PARAM_ID = "INTENT_PARAM_ID";
    public static String INTENT_PARAM_NAME = "INTENT_PARAM_NAME";
    public static String INTENT_PARAM_GENRE = "INTENT_PARAM_GENRE";
    public final static String INTENT_PARAM_GENRE_POSITION = "INTENT_PARAM_GENRE_POSITION";
    public static String INTENT_PARAM_YOUTUBE = "INTENT_PARAM_YOUTUBE";
    public static String INTENT_PARAM_YOUTUBE_POSITION = "INTENT_PARAM_YOUTUBE_POSITION";


    /*
    END PARAMS INTENTS
     */





//
//    ---DIALOGS---
//
    public static String REVIEWUS_COUNTER = "COUNTER";
    public static String REVIEWUS_TIME_PASSED = "TIME_PASSED";
    /**
     * These hold the same strings as REVIEWUS_COUNTER and REVIEWUS_TIME_PASSED, so code using
     * either pair reads and writes the same keys.
     */
    public final static String PARAM_COUNTER = "COUNTER";
    public final static String PARAM_TIME_PASSED = "TIME_PASSED";
    public final static int TIME_TO_SHOW = 10;
    public final static int RESET_TO_SHOW = 0;
    public final static int NEVER_TO_SHOW = 11;
    /**
     * 1,296,000,000 is 15 times the value of MIN_TIME_CREATE_SESSION.
     */
    public final static long DAYS_TO_PASS = 1296000000L;

    /**
     * Fixed user-agent header text that does not change with the device the app runs on.
     */
    public final static String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

    /**
     * The states use 0 to 4, and the two error codes reuse values 1 and 2. Keep state values and
     * error values in separate variables.
     */
    public final static class Player {
        public static final int STATE_STOPPED = 0;
        public static final int STATE_PREAPERING = 1;
        public static final int STATE_PLAYING = 2;
        public static final int STATE_RETRY = 3;
        public static final int STATE_PAUSE = 4;
        public static final int ERROR_IO = 1;
        public static final int ERROR_GENERAL = 2;
    }

    /**
     * The command codes start at 1 and run to 3.
     */
    public final static class NotificationCommand {
        public static final int COMMAND_START = 1;
        public static final int COMMAND_STOP = 2;
        public static final int COMMAND_NEXT = 3;
    }
}
