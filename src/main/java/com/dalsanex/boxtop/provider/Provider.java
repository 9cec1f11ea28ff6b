/*
 * Maps content URIs onto three SQLite tables and runs the matching query, insert, update or delete
 * on the database opened by SQLiteHelper. Each call matches the URI with the shared static
 * UriMatcher, which picks the table and tells a whole-table URI from a single-row one. onCreate
 * must have built the helper before any other call. Writes notify observers of the URI, and query
 * registers its cursor on the URI it was given. Inserts into station and playlist update a row
 * with the same key fields when one exists. applyBatch and bulkInsert run their calls inside one
 * transaction on the writable database.
 */
package com.dalsanex.boxtop.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dalsanex.boxtop.helpers.SQLiteHelper;
import com.dalsanex.boxtop.utils.Logger;

import java.util.ArrayList;

/**
 * ContentProvider over the "station", "playlist" and "station_playlist" tables, addressed under
 * the authority "com.dalsanex.boxtop". Each table has a collection URI and a single-row URI
 * ending in the row _ID.
 */
public class Provider extends ContentProvider {

    private static final String LOGTAG = "TOP100/Provider";

    /**
     * Odd codes mark a whole-table URI and even codes a single-row URI. An unmatched URI yields
     * UriMatcher.NO_MATCH, which reaches the default case of every switch and throws there.
     */
    public static final int STATION = 1;
    public static final int STATION_ID = 2;
    public static final int PLAYLIST = 3;
    public static final int PLAYLIST_ID = 4;
    public static final int SATION_PLAYLIST = 5;
    public static final int SATION_PLAYLIST_ID = 6;

    private static final UriMatcher sUriMatcher;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(Contract.CONTENT_AUTHORITY, "station", STATION);
        // "*" matches any one path segment, not only digits, so "station/abc" also maps to
        // STATION_ID. The segment is later quoted as an SQL string literal, not parsed as a
        // number.
        sUriMatcher.addURI(Contract.CONTENT_AUTHORITY, "station/*", STATION_ID);
        sUriMatcher.addURI(Contract.CONTENT_AUTHORITY, "playlist", PLAYLIST);
        sUriMatcher.addURI(Contract.CONTENT_AUTHORITY, "playlist/*", PLAYLIST_ID);
        sUriMatcher.addURI(Contract.CONTENT_AUTHORITY, "station_playlist", SATION_PLAYLIST);
        sUriMatcher.addURI(Contract.CONTENT_AUTHORITY, "station_playlist/*", SATION_PLAYLIST_ID);
    }

    /**
     * Set only in onCreate and shared by all other methods.
     */
    private SQLiteHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start. The database itself is opened lazily, on the
        // first getWritableDatabase call.
        mDatabaseHelper = new SQLiteHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String queryType;

        // Unknown URIs throw UnsupportedOperationException here, while delete, insert, update and
        // query throw IllegalArgumentException.
        switch (sUriMatcher.match(uri)) {
            case STATION:
                queryType = Contract.Station.CONTENT_TYPE;
                break;
            case STATION_ID:
                queryType = Contract.Station.CONTENT_ITEM_TYPE;
                break;
            case PLAYLIST:
                queryType = Contract.Playlist.CONTENT_TYPE;
                break;
            case PLAYLIST_ID:
                queryType = Contract.Playlist.CONTENT_ITEM_TYPE;
                break;
            case SATION_PLAYLIST:
                queryType = Contract.StationByPlaylist.CONTENT_TYPE;
                break;
            case SATION_PLAYLIST_ID:
                queryType = Contract.StationByPlaylist.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return queryType;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int uriType = sUriMatcher.match(uri);

        SQLiteDatabase sqlDB = mDatabaseHelper.getWritableDatabase();

        // For collection URIs id stays null and isList is true. For single-row URIs id holds the
        // last path segment.
        String id = null;
        boolean isList = false;
        String table = "";
        switch (uriType) {
            case STATION:
                table = Contract.Station.TABLE_NAME;
                isList = true;
                break;
            case STATION_ID:
                table = Contract.Station.TABLE_NAME;
                id = uri.getLastPathSegment();
                break;
            case PLAYLIST:
                table = Contract.Playlist.TABLE_NAME;
                isList = true;
                break;
            case PLAYLIST_ID:
                table = Contract.Playlist.TABLE_NAME;
                id = uri.getLastPathSegment();
                break;
            case SATION_PLAYLIST:
                table = Contract.StationByPlaylist.TABLE_NAME;
                isList = true;
                break;
            case SATION_PLAYLIST_ID:
                table = Contract.StationByPlaylist.TABLE_NAME;
                id = uri.getLastPathSegment();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        int rowsDeleted;
        // The caller's selection is passed through unchanged, so a null selection deletes every
        // row of the table.
        if (isList) {
            rowsDeleted = sqlDB.delete(table, selection, selectionArgs);
        } else {
            // The ID is quoted with sqlEscapeString, so segment 7 gives the clause "_id='7'".
            if (TextUtils.isEmpty(selection)) {
                rowsDeleted = sqlDB.delete(table,
                        BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)),
                        null);
            } else {
                // The caller's selection is ANDed after the ID clause. That clause has no "?", so
                // selectionArgs bind only to placeholders in selection.
                rowsDeleted = sqlDB.delete(table,
                        BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id))
                                + " and " + selection,
                        selectionArgs);
            }
        }
        // Observers are notified even when no row was deleted, and syncToNetwork is false.
        getContext().getContentResolver().notifyChange(uri, null, false);
        return rowsDeleted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri contentUri = null;
        int uriType = sUriMatcher.match(uri);

        SQLiteDatabase sqlDB = mDatabaseHelper.getWritableDatabase();
        long id = 0;
        switch (uriType) {
            case STATION: {
                System.out.println("insert STATIONS in provider");
                // A station is identified by its title plus its artist, and a playlist by its
                // title alone.
                String selection = Contract.Station.COLUMN_TITLE + "=?" + " AND " + Contract.Station.COLUMN_ARTIST + "=?";
                String[] selectionArgs = {values.getAsString(Contract.Station.COLUMN_TITLE), values.getAsString(Contract.Station.COLUMN_ARTIST)};
                // The update runs first, so an existing row with the same key takes the new values
                // before the insert is tried.
                int updated = sqlDB.update(Contract.Station.TABLE_NAME, values, selection, selectionArgs);
                // With CONFLICT_IGNORE an ignored insert returns -1, so the id of the updated row
                // is looked up.
                id = sqlDB.insertWithOnConflict(Contract.Station.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                // If the insert was ignored and nothing was updated, id stays -1 and the returned
                // URI ends in "/-1".
                if (id == -1 && updated > 0) {
                    id = DatabaseUtils.longForQuery(sqlDB, "SELECT _id FROM station WHERE " + selection, selectionArgs);
                }
                break;
            }
            case PLAYLIST: {
                System.out.println("insert PLAYLIST in provider");
                String selection = Contract.Playlist.COLUMN_TITLE + "=?";
                String[] selectionArgs = {values.getAsString(Contract.Playlist.COLUMN_TITLE)};
                int updated = sqlDB.update(Contract.Playlist.TABLE_NAME, values, selection, selectionArgs);
                id = sqlDB.insertWithOnConflict(Contract.Playlist.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1 && updated > 0) {
                    id = DatabaseUtils.longForQuery(sqlDB, "SELECT _id FROM playlist WHERE " + selection, selectionArgs);
                }
                break;
            }
            case SATION_PLAYLIST: {
                System.out.println("insert station playlist in provider");
                // No update step runs here, so a row ignored on conflict yields id -1.
                id = sqlDB.insertWithOnConflict(Contract.StationByPlaylist.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;
            }
            // Single-row URIs are rejected, because insert accepts only collection URIs.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers of the collection URI are notified before the row ID is appended.
        getContext().getContentResolver().notifyChange(uri, null, false);
        // The URI is the collection URI plus the row ID. For example, id 12 in station gives
        // "<base>/station/12".
        contentUri = ContentUris.withAppendedId(uri, id);

        return contentUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int uriType = sUriMatcher.match(uri);

        SQLiteDatabase sqlDB = mDatabaseHelper.getWritableDatabase();

        String id = null;
        boolean isList = false;
        String table = "";
        switch (uriType) {
            case STATION:
                table = Contract.Station.TABLE_NAME;
                isList = true;
                break;
            case STATION_ID:
                table = Contract.Station.TABLE_NAME;
                id = uri.getLastPathSegment();
                break;
            case PLAYLIST:
                table = Contract.Playlist.TABLE_NAME;
                isList = true;
                break;
            case PLAYLIST_ID:
                table = Contract.Playlist.TABLE_NAME;
                id = uri.getLastPathSegment();
                break;
            case SATION_PLAYLIST:
                table = Contract.StationByPlaylist.TABLE_NAME;
                isList = true;
                break;
            case SATION_PLAYLIST_ID:
                table = Contract.StationByPlaylist.TABLE_NAME;
                id = uri.getLastPathSegment();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        int rowsUpdated;
        // The rules match delete: collection URIs use the selection as given, and single-row URIs
        // AND it after the quoted ID clause.
        if (isList) {
            rowsUpdated = sqlDB.update(table,
                    values,
                    selection,
                    selectionArgs);
        } else {
            if (TextUtils.isEmpty(selection)) {
                rowsUpdated = sqlDB.update(table,
                        values,
                        BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)),
                        null);
            } else {
                rowsUpdated = sqlDB.update(table,
                        values,
                        BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id))
                                + " and "
                                + selection,
                        selectionArgs);
            }
        }
        // The two-argument notifyChange is used here, unlike delete and insert, which pass
        // syncToNetwork false.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The builder combines the table set below, any appended WHERE clause and the caller's
        // selection into one SELECT.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String having = null;
        String groupBy = null;

        int uriType = sUriMatcher.match(uri);
        switch (uriType) {
            case STATION:
                qb.setTables(Contract.Station.TABLE_NAME);
                break;
            case STATION_ID:
                qb.setTables(Contract.Station.TABLE_NAME);
                // appendWhere adds the ID clause, and the builder ANDs it with the caller's
                // selection when the query runs.
                qb.appendWhere(BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(uri.getLastPathSegment())));
                break;
            case PLAYLIST:
                qb.setTables(Contract.Playlist.TABLE_NAME);
                break;
            case PLAYLIST_ID:
                qb.setTables(Contract.Playlist.TABLE_NAME);
                qb.appendWhere(BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(uri.getLastPathSegment())));
                break;
            case SATION_PLAYLIST: {
                // Each station_playlist row is joined to its station row by station ID. The
                // caller's projection is replaced, so each result row holds all station columns
                // plus the playlist ID of that link.
                qb.setTables(Contract.StationByPlaylist.TABLE_NAME + " INNER JOIN " + Contract.Station.TABLE_NAME + " ON " + Contract.StationByPlaylist.COLUMN_STATION_ID + "=" + Contract.Station.TABLE_NAME + "." + BaseColumns._ID);
                projection = new String[]{Contract.Station.TABLE_NAME + ".*", Contract.StationByPlaylist.COLUMN_PLAYLIST_ID};
                break;
            }
            case SATION_PLAYLIST_ID:
                qb.setTables(Contract.StationByPlaylist.TABLE_NAME);
                // Here the ID is bound as a parameter, and its argument is placed first to line up
                // with the first "?". For example, URI id 5 with selection "a=?" and args {"x"}
                // gives "(_id=?) AND (a=?)" with {"5", "x"}.
                selection = DatabaseUtils.concatenateWhere(BaseColumns._ID + "=?", selection);
                selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The writable database is opened even for reads, so this shares the database object the
        // write methods use.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);

        // The cursor watches this URI, so a notifyChange on it from the write methods lets holders
        // of the cursor see the change.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }


    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // There is one result slot per operation, filled in order. Each apply call receives the
        // array so that an operation can refer back to earlier results.
        ContentProviderResult[] result = new ContentProviderResult[operations.size()];
        int i = 0;
        // Opens the database object in "write" mode.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // Each operation calls back into this provider's insert, update or delete. Those open the
        // same helper database, so they all run inside this transaction.
        db.beginTransaction();
        try {
            for (ContentProviderOperation operation : operations) {
                result[i] = operation.apply(this, result, i + 1);
                i++;
            }
            // The transaction is marked successful only after every operation has returned. Any
            // exception skips this line, and endTransaction then rolls the whole batch back.
            db.setTransactionSuccessful();
        } catch (OperationApplicationException e) {
            // The exception is logged and rethrown. The transaction is not marked successful, so
            // endTransaction rolls everything back.
            Logger.d(LOGTAG, "batch failed: " + e.getLocalizedMessage());
            throw e;
        } finally {
            db.endTransaction();
        }
        return result;
    }


    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        sUriMatcher.match(uri);
        int insertedCount = 0;
        db.beginTransaction();
        try {
            // Each value goes through insert, so the upsert rules for station and playlist apply
            // to every row.
            for (ContentValues value : values) {
                insert(uri, value);
                // The count includes inserts that were ignored and returned ID -1.
                insertedCount++;
            }
            db.setTransactionSuccessful();
            // notify only once here
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (SQLException e) {
            Logger.e(LOGTAG, e.getLocalizedMessage());
        } finally {
            db.endTransaction();
        }
        return insertedCount;
    }

}
