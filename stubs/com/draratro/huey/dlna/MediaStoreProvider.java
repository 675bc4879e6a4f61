/*
 * table() turns each media URI into a table or view plus an optional genre or row id, which
 * where() adds as a bound condition to query, update and delete; every write notifies observers of
 * that URI, on which query registers its cursor.
 */
package com.draratro.huey.dlna;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN, not the product: Android's media provider (authority "media"), which Robolectric
 * lacks. It keeps the tables and columns that the media server's handlers read, over SQLite:
 * video, audio and images, with artists, albums and genres derived from the audio rows as
 * MediaStore derives them. A run fills it through ContentResolver.insert.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // The tables live in an in-memory database, so every row is gone when the provider is
        // recreated, while Android's media provider keeps its database on disk.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT,"
                + " mime_type TEXT, _size INTEGER, duration INTEGER, resolution TEXT, datetaken INTEGER,"
                + " bucket_id INTEGER, bucket_display_name TEXT)");
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT,"
                + " mime_type TEXT, _size INTEGER, duration INTEGER, artist TEXT, artist_id INTEGER, album TEXT,"
                + " album_id INTEGER, track INTEGER, year INTEGER, genre_id INTEGER)");
        mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT,"
                + " mime_type TEXT, _size INTEGER, datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
        mDb.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER)");
        mDb.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        mDb.execSQL("CREATE TABLE artist_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
        mDb.execSQL("CREATE TABLE album_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE,"
                + " album_art TEXT)");
        mDb.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio GROUP BY artist_id");
        mDb.execSQL("CREATE VIEW albums AS SELECT audio.album_id AS _id, audio.album AS album,"
                + " audio.artist AS artist, audio.artist_id AS artist_id, album_keys.album_art AS album_art,"
                + " COUNT(*) AS numsongs FROM audio JOIN album_keys ON album_keys._id = audio.album_id"
                + " GROUP BY audio.album_id");
        return true;
    }

    /** The table of a media URI, and for genre members the genre id; null if unknown. */
    private static String[] table(Uri uri) {
        List<String> p = uri.getPathSegments();
        String path = p.size() > 1 ? p.get(1) + "/" + p.get(2) : "";
        if (p.size() == 5 && path.equals("audio/genres") && p.get(4).equals("members")) {
            return new String[] {"audio", p.get(3)};
        }
        if (p.size() == 4) {
            // one row: .../<table>/<id>
            String[] t = table(uri.buildUpon().path(p.get(0) + "/" + path).build());
            return t == null ? null : new String[] {t[0], null, p.get(3)};
        }
        switch (path) {
            case "video/media": return new String[] {"video"};
            case "audio/media": return new String[] {"audio"};
            case "audio/artists": return new String[] {"artists"};
            case "audio/albums": return new String[] {"albums"};
            case "audio/genres": return new String[] {"genres"};
            case "images/media": return new String[] {"images"};
            case "images/thumbnails": return new String[] {"thumbnails"};
            default: return null;
        }
    }

    /** Adds the genre or row id of the URI to a selection, as a bound argument. */
    private static String where(String[] t, String selection, List<String> args) {
        String column = t.length > 1 && t[1] != null ? "genre_id" : t.length > 2 ? "_id" : null;
        if (column == null) {
            return selection;
        }
        args.add(t.length > 2 ? t[2] : t[1]);
        return (selection == null ? "" : "(" + selection + ") AND ") + column + " = ?";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = table(uri);
        if (t == null) {
            return null;
        }
        List<String> args = new ArrayList<String>(selectionArgs == null ? new ArrayList<String>()
                : Arrays.asList(selectionArgs));
        String sel = where(t, selection, args);
        Cursor c = mDb.query(t[0], projection, sel, args.toArray(new String[0]), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private long key(String table, String column, String value) {
        String name = value == null ? "<unknown>" : value;
        long id = DatabaseUtils.longForQuery(mDb, "SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ?",
                new String[] {name}) == 0 ? -1 : DatabaseUtils.longForQuery(mDb,
                "SELECT _id FROM " + table + " WHERE " + column + " = ?", new String[] {name});
        if (id < 0) {
            ContentValues v = new ContentValues();
            v.put(column, name);
            id = mDb.insert(table, null, v);
        }
        return id;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = table(uri);
        if (t == null) {
            return null;
        }
        ContentValues v = new ContentValues(values);
        long id;
        if (t[0].equals("audio") && t.length > 1) {
            // a member added to a genre
            ContentValues g = new ContentValues();
            // Each audio row holds one genre_id, so adding a track to a second genre moves it out
            // of the first, unlike Android's media provider, which maps tracks to genres in a
            // separate table.
            g.put("genre_id", Long.parseLong(t[1]));
            mDb.update("audio", g, "_id = ?", new String[] {v.getAsString("audio_id")});
            id = v.getAsLong("audio_id");
        } else {
            if (t[0].equals("audio")) {
                v.put("artist_id", key("artist_keys", "artist", v.getAsString("artist")));
                v.put("album_id", key("album_keys", "album", v.getAsString("album")));
            }
            String data = v.getAsString("_data");
            if ((t[0].equals("video") || t[0].equals("images")) && data != null && !v.containsKey("bucket_id")) {
                // the bucket is the folder the file is in
                java.io.File folder = new java.io.File(data).getParentFile();
                v.put("bucket_id", folder.getPath().toLowerCase().hashCode());
                v.put("bucket_display_name", folder.getName());
            }
            id = mDb.insert(t[0], null, v);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = table(uri);
        if (t == null) {
            return 0;
        }
        List<String> args = new ArrayList<String>(selectionArgs == null ? new ArrayList<String>()
                : Arrays.asList(selectionArgs));
        int n = mDb.update(t[0], values, where(t, selection, args), args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = table(uri);
        if (t == null) {
            return 0;
        }
        List<String> args = new ArrayList<String>(selectionArgs == null ? new ArrayList<String>()
                : Arrays.asList(selectionArgs));
        int n = mDb.delete(t[0], where(t, selection, args), args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while Android's media provider answers with a MIME type for its media
        // URIs.
        return null;
    }
}
