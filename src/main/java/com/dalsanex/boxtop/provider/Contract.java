/*
 * Names the content provider's authority and the URIs, MIME types, table names and column names
 * used to reach three tables. The station table holds saved videos, the playlist table holds
 * playlists, and station_playlist links the two with one station row id and one playlist row id
 * per row. CursorHelper builds its queries, inserts, updates and deletes from these constants, so
 * renaming a column here changes the selection strings it sends.
 */
package com.dalsanex.boxtop.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Contract {



    public static final String CONTENT_AUTHORITY = "com.dalsanex.boxtop";


    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private static final String PATH_STATION = "station";
    private static final String PATH_PLAYLIST = "playlist";
    private static final String PATH_STATION_PLAYLIST = "station_playlist";


    /**
     * BaseColumns supplies _ID, which CursorHelper reads as the video's row id and matches against
     * station_id in the link table.
     */
    public static class Station implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STATION).build();

        /**
         * The directory type describes a list of rows and the item type a single row, both under
         * the boxtop vendor prefix.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dalsanex.boxtop." + PATH_STATION + "s";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dalsanex.boxtop." + PATH_STATION;

        public static final String TABLE_NAME = "station";
        public static final String COLUMN_VIDEO_ID = "video_id";
        public static final String COLUMN_IMAGE = "image_url";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_ARTIST = "artist";
        public static final String COLUMN_FAVORITE = "favorite";
        public static final String COLUMN_LAST_PLAYED = "last_played";
    }

    /**
     * Each link row pairs COLUMN_STATION_ID with a station _ID and COLUMN_PLAYLIST_ID with a
     * playlist _ID. CursorHelper deletes these rows before it deletes a playlist.
     */
    public static class StationByPlaylist implements BaseColumns{
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STATION_PLAYLIST).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dalsanex.boxtop." + PATH_STATION_PLAYLIST;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dalsanex.boxtop." + PATH_STATION_PLAYLIST+"s";

        public static final String TABLE_NAME = "station_playlist";
        public static final String COLUMN_STATION_ID= "station_id";
        public static final String COLUMN_PLAYLIST_ID= "playlist_id";

        public StationByPlaylist() {
        }
    }

    /**
     * Rows here carry only _ID and a title. renamePlaylist reports a constraint failure on update
     * as a title that already exists.
     */
    public static class Playlist implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLAYLIST).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dalsanex.boxtop." + PATH_PLAYLIST + "s";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dalsanex.boxtop." + PATH_PLAYLIST;

        public static final String TABLE_NAME = "playlist";
        public static final String COLUMN_TITLE= "title";
    }
}
