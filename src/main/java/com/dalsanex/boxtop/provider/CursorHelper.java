/*
 * Converts between BaseVideo or Playlist objects and the provider's cursors and ContentValues, and
 * wraps each provider call made through the BoxTop100App context. Videos live in the station table
 * and are looked up by title and artist, playlists live in the playlist table, and membership
 * lives in station_playlist rows that pair a station row id with a playlist id. Adding a video to
 * a playlist first makes sure it has a station row, so a row id exists before the link row is
 * written. Removing a playlist deletes its link rows before the playlist row. Each method that
 * opens a cursor closes it before returning.
 */
package com.dalsanex.boxtop.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.dalsanex.boxtop.BoxTop100App;
import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.model.Playlist;
import com.dalsanex.boxtop.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper para transformar el los cursor en datos y viseverza
 */
public class CursorHelper {

    private static final String TAG = "CursorHelper";

    /**
     * Reads the row at the cursor's current position, so the cursor must expose the station
     * columns. Favorite is true only when the stored value is exactly 1. URL, duration and view
     * count are not read, so they stay null.
     */
    public static BaseVideo parse(Cursor c) {
        BaseVideo baseVideo = new BaseVideo();
        baseVideo.setRowId(c.getInt(c.getColumnIndex(Contract.Station._ID)));
        baseVideo.setVideoId(c.getString(c.getColumnIndex(Contract.Station.COLUMN_VIDEO_ID)));
        baseVideo.setTitle(c.getString(c.getColumnIndex(Contract.Station.COLUMN_TITLE)));
        baseVideo.setArtist(c.getString(c.getColumnIndex(Contract.Station.COLUMN_ARTIST)));
        baseVideo.setIconUrl(c.getString(c.getColumnIndex(Contract.Station.COLUMN_IMAGE)));
        baseVideo.setFavorite(c.getInt(c.getColumnIndex(Contract.Station.COLUMN_FAVORITE)) == 1);
        return baseVideo;
    }

    /**
     * Writes no _ID and no last_played, and insertOrUpdateBaseVideo adds last_played itself. URL,
     * duration and view count are not written either, so they do not survive a round trip through
     * the database.
     */
    public static final ContentValues baseVideoToContentValues(BaseVideo d) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Contract.Station.COLUMN_VIDEO_ID, d.getVideoId());
        contentValues.put(Contract.Station.COLUMN_TITLE, d.getTitle());
        contentValues.put(Contract.Station.COLUMN_ARTIST, d.getArtist());
        contentValues.put(Contract.Station.COLUMN_IMAGE, d.getIconUrl());
        contentValues.put(Contract.Station.COLUMN_FAVORITE, d.isFavorite());
        return contentValues;
    }

    /**
     * Matches title and artist exactly and returns the first row in title order, or null when
     * nothing matches. The row id of the result is the id that playlist link rows point to.
     */
    public static BaseVideo getVideoFromDb(String title, String artisst) {
        BaseVideo video = null;
        Cursor cursor = BoxTop100App.getContext().getContentResolver().query(Contract.Station.CONTENT_URI,null,
                Contract.Station.COLUMN_TITLE+"=? AND "+Contract.Station.COLUMN_ARTIST+"=?",new String[]{title,artisst},Contract.Station.COLUMN_TITLE);
        if(cursor.moveToFirst()){
            video = parse(cursor);
        }
        cursor.close();
        return video;
    }

    public static void insertOrUpdateBaseVideo(BaseVideo video) {
        ContentValues cv = baseVideoToContentValues(video);
        // Stamps each insert with the current time in milliseconds since the epoch.
        cv.put(Contract.Station.COLUMN_LAST_PLAYED,System.currentTimeMillis());
        BoxTop100App.getContext().getContentResolver().insert(Contract.Station.CONTENT_URI,cv);
    }

    public static void insertOrUpdatePlaylist(String title) {
        ContentValues cv = new ContentValues();

        cv.put(Contract.Playlist.COLUMN_TITLE,title);
        BoxTop100App.getContext().getContentResolver().insert(Contract.Playlist.CONTENT_URI,cv);
    }

    public static List<BaseVideo> parseVideosToList(Cursor c) {
        List<BaseVideo> videos = new ArrayList<>();

        // moveToFirst rewinds the cursor, so every row is read even if the caller already moved
        // it. An empty cursor gives an empty list.
        if (c.moveToFirst()) {
            videos.add(parse(c));
            while (c.moveToNext()) {
                videos.add(parse(c));
            }
        }
        return videos;
    }

    public static Playlist parsePlaylist(Cursor c) {
        Playlist playlist = new Playlist();
        playlist.setId(c.getInt(c.getColumnIndex(Contract.Playlist._ID)));
        playlist.setTitle(c.getString(c.getColumnIndex(Contract.Playlist.COLUMN_TITLE)));
        return playlist;
    }

    public static List<Playlist> getPlaylists() {
        List<Playlist> playlists = new ArrayList<>();
        Cursor cursor = BoxTop100App.getContext().getContentResolver().query(Contract.Playlist.CONTENT_URI,null,
                null,null,Contract.Playlist.COLUMN_TITLE);

        // A freshly queried cursor sits before the first row, so moveToNext alone visits every
        // row, in title order.
        while (cursor.moveToNext()) {
            playlists.add(parsePlaylist(cursor));
        }
        cursor.close();
        return playlists;
    }

    /**
     * Counts every station row with no filter, so the result is true once at least one video has
     * been saved.
     */
    public static boolean hasVideos(){
        Cursor cursor =  BoxTop100App.getContext().getContentResolver().query(Contract.Station.CONTENT_URI,null,
                null,null,Contract.Station.COLUMN_TITLE);
        int count = cursor.getCount();
        cursor.close();
        if(count>0){
            return true;
        }else {
            return false;
        }
    }

    public static void addVideoToPlaylist(BaseVideo video, int playlist_id) {
        // Looks the video up by title and artist. If it is missing, the video is inserted and
        // queried again, so the link row can use the row id the database assigned.
        BaseVideo videoInDb = getVideoFromDb(video.getTitle(),video.getArtist());

        if(videoInDb==null){
            //si no se encontro este video en la db, lo insertamos, de lo contrario, lo obtenemos
            insertOrUpdateBaseVideo(video);
            videoInDb = getVideoFromDb(video.getTitle(),video.getArtist());
        }
        //asociamos el video al playlist con la tabla intermedia
        ContentValues cv =new ContentValues();
        cv.put(Contract.StationByPlaylist.COLUMN_STATION_ID, videoInDb.getRowId());
        cv.put(Contract.StationByPlaylist.COLUMN_PLAYLIST_ID, playlist_id);
        BoxTop100App.getContext().getContentResolver().insert(Contract.StationByPlaylist.CONTENT_URI,cv);
    }

    public static void removeFromPlaylist(BaseVideo video, Playlist playlist) {
        Logger.d(TAG,"video title:"+video.getTitle());
        Logger.d(TAG,"video id:"+video.getRowId());
        Logger.d(TAG,"playlist id:"+playlist.getId());
        // Deletes only the link rows that match both ids, so the station row and the playlist row
        // stay. The two ids are passed as strings to fill the two ? placeholders.
        BoxTop100App.getContext().getContentResolver().delete(Contract.StationByPlaylist.CONTENT_URI,Contract.StationByPlaylist.COLUMN_STATION_ID+"=? AND "+Contract.StationByPlaylist.COLUMN_PLAYLIST_ID+"=?",
                new String[]{String.valueOf(video.getRowId()),String.valueOf(playlist.getId())});

    }

    /**
     * Turns a constraint failure into the title-already-exists message and any other failure into
     * a generic message, both read from resources, so callers can show the exception text
     * directly.
     */
    public static void renamePlaylist(Playlist playlist, String newTitle) throws Exception {
        try {
            ContentValues update = new ContentValues();
            update.put(Contract.Playlist.COLUMN_TITLE, newTitle);
            BoxTop100App.getContext().getContentResolver().update(Contract.Playlist.CONTENT_URI, update, Contract.Playlist._ID + "=?", new String[]{String.valueOf(playlist.getId())});
        }catch (SQLiteConstraintException ex){
            throw new Exception(BoxTop100App.getContext().getString(R.string.playslit_db_error_title_already_exist));
        } catch (Exception ex){
            throw new Exception(BoxTop100App.getContext().getString(R.string.playslit_db_error_generic));
        }


    }

    public static void removePlaylist(Playlist playlist) {
        // Each link row of this playlist is parsed as a video and passed to removeFromPlaylist,
        // which deletes by that row's parsed _ID and the playlist id. The playlist row itself is
        // deleted only after the cursor is closed.
        Cursor cst = BoxTop100App.getContext().getContentResolver().query(Contract.StationByPlaylist.CONTENT_URI,null,
                Contract.StationByPlaylist.COLUMN_PLAYLIST_ID+"=?", new String[]{String.valueOf(playlist.getId())},
                null);

        if(cst.moveToFirst()) {
            BaseVideo video = parse(cst);
            removeFromPlaylist(video,playlist);
            while (cst.moveToNext()) {
                video = parse(cst);
                removeFromPlaylist(video,playlist);
            }
        }
        cst.close();


        BoxTop100App.getContext().getContentResolver().delete(Contract.Playlist.CONTENT_URI,Contract.Playlist._ID+"=?", new String[]{String.valueOf(playlist.getId())});
    }

    public static String getPlaylistSize(int id) {
        Cursor c = BoxTop100App.getContext().getContentResolver().query(Contract.StationByPlaylist.CONTENT_URI,null, Contract.StationByPlaylist.COLUMN_PLAYLIST_ID + "=?",
                new String[]{String.valueOf(id)},null);
        // Counts the link rows for this playlist id and returns the count as text, so three linked
        // videos give "3".
        String size = String.valueOf(c.getCount());
        c.close();
        return size;
    }

    public static Playlist getPlaylistById(int id) {
        Playlist playlist =new Playlist();
        Cursor c = BoxTop100App.getContext().getContentResolver().query(Contract.Playlist.CONTENT_URI,null, Contract.Playlist._ID + "=?",new String[]{String.valueOf(id)},null);
        // With no match, the empty Playlist from the default constructor is returned; with several
        // matches, the last row wins.
        while (c.moveToNext()){
            playlist = parsePlaylist(c);
        }
        c.close();
        return playlist;
    }

    public static ArrayList<BaseVideo> getPlaylistVideos(Playlist playlist) {
        ArrayList<BaseVideo> videoList = new ArrayList<>();
        Cursor c = BoxTop100App.getContext().getContentResolver().query(Contract.StationByPlaylist.CONTENT_URI,null, Contract.StationByPlaylist.COLUMN_PLAYLIST_ID + "=?",
                new String[]{String.valueOf(playlist.getId())},null);
        // The videos come from the link rows of this playlist, in whatever order the provider
        // returns them, parsed the same way as station rows.
        if(c.moveToFirst()) {
            BaseVideo video = parse(c);
            videoList.add(video);
            while (c.moveToNext()) {
                video = parse(c);
                videoList.add(video);
            }
        }
        c.close();
        return videoList;
    }

    public static BaseVideo getVideoById(int id) {
        BaseVideo video = new BaseVideo();
        Cursor cursor = BoxTop100App.getContext().getContentResolver().query(Contract.Station.CONTENT_URI,null, Contract.Station._ID + "=?",
                new String[]{String.valueOf(id)},null);
        // With no match, a blank BaseVideo with row id 0 is returned instead of null, unlike
        // getVideoFromDb.
        while (cursor.moveToNext()) {
            video = parse(cursor);
        }
        cursor.close();
        return video;
    }
}
