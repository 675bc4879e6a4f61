/*
 * Reads music tracks from the external MediaStore audio table and turns each row into a
 * HueyMusicObject. query picks a branch from paths[2], and both handled branches reach
 * getAllMusicTracks, which builds a paged, title-ordered sort clause and passes the cursor to
 * getMusicTracks. For each row, getMusicTracks also calls getMusicAlbumArt, which queries the
 * albums table, and getMusicRefIdIdx, which pages through all tracks to find the row's position.
 * All queries go through the resolver set in the constructor.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Media;

import com.draratro.huey.dlna.util.ResAttrs;
import com.draratro.huey.dlna.util.ResUtil;

import java.util.List;

class HueyMusicHandler extends HueyAbstractHandler {
    /**
     * Values matched against paths[2]; only MUSIC_ROOT and ALL_MUSIC_TRACKS have a case in query,
     * so the rest reach the default branch and give null.
     */
    private static final int MUSIC_ROOT = 0;
    private static final int MUSIC_PLAYLISTS = 1;
    private static final int MUSIC_ARTISTS = 2;
    private static final int MUSIC_ALBUMS = 3;
    private static final int MUSIC_GENRES = 4;
    private static final int ALL_MUSIC_TRACKS = 5;

    HueyMusicHandler(Context context) {
        mContentResolver = context.getContentResolver();
    }

    HueyMusicObject[] query(int[] paths, String selection, String[] selectionArgs,
            String sortOrderColumn, int limit, int offset) {
        // Null means an unknown path or a failure, and an empty array means no rows. paths needs
        // at least three entries, and seven for the default log line; a shorter array throws and
        // is caught below.
        try {
            switch (paths[2]) {
            case MUSIC_ROOT:
            case ALL_MUSIC_TRACKS:
                return getAllMusicTracks(selection, selectionArgs, sortOrderColumn, limit, offset);

            default:
                Log.w(TAG, "query(): Unknown path={" + paths[0] + "," + paths[1] + "," + paths[2]
                        + "," + paths[3] + "," + paths[4] + "," + paths[5] + "," + paths[6] + "}");
                return null;
            }
        } catch (Exception e) {
            Log.w(TAG, "Error occured in query(): ", e);
        }
        return null;
    }

    /**
     * Obtains all music tracks.
     * 
     * @param selection a selection
     * @param selectionArgs a selection args
     * @param sortOrder column name for sort order
     * @param limit limit of the number of items to be displayed
     * @param offset offset of the items to be displayed
     * @return all music tracks as {@code HueyMusicObject} array
     */
    private HueyMusicObject[] getAllMusicTracks(String selection, String[] selectionArgs,
            String sortOrder, int limit, int offset) {

        String[] projection = {
                Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM, Media.ALBUM_ID, Media.TRACK,
                Media.YEAR, Media.SIZE, Media.DURATION, Media.DATA, Media.MIME_TYPE
        };
        // A null sortOrder falls back to Media.TITLE, but an empty one makes getSortOrder return
        // null, so no LIMIT is applied. Example: limit 0 with offset -1 gives "title LIMIT 50
        // OFFSET 0", and limit -1 with offset -1 adds no LIMIT and returns every row.
        Cursor c = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, projection, selection,
                selectionArgs, getSortOrder(((sortOrder == null) ? Media.TITLE : sortOrder), limit,
                        offset));
        return getMusicTracks(c);
    }

    /**
     * Obtains music track objects from a cursor.
     * 
     * @param c a cursor
     * @return music track objects as {@code HueyMusicObject} array
     */
    private HueyMusicObject[] getMusicTracks(Cursor c) {
        if (c == null) {
            return null;
        }
        int count = c.getCount();
        if (count == 0) {
            c.close();
            return new HueyMusicObject[0];
        }

        int id = c.getColumnIndex(Media._ID);
        int title = c.getColumnIndex(Media.TITLE);
        int artist = c.getColumnIndex(Media.ARTIST);
        int album = c.getColumnIndex(Media.ALBUM);
        int albumId = c.getColumnIndex(Media.ALBUM_ID);
        int track = c.getColumnIndex(Media.TRACK);
        int year = c.getColumnIndex(Media.YEAR);
        int size = c.getColumnIndex(Media.SIZE);
        int duration = c.getColumnIndex(Media.DURATION);
        int data = c.getColumnIndex(Media.DATA);
        int mimeType = c.getColumnIndex(Media.MIME_TYPE);

        int i = 0;
        // The array is sized from getCount and i advances once per visited row, so each slot is
        // filled once.
        HueyMusicObject[] musics = new HueyMusicObject[count];
        if (c.moveToFirst()) {
            do {
                musics[i] = new HueyMusicObject();

                int mediaId = c.getInt(id);
                musics[i].setMediaId(mediaId);
                // truncateUTF8 keeps leading characters while their UTF-8 byte total fits in 256;
                // the MIME type below gets the 64-byte cap.
                musics[i].setTitle(truncateUTF8(c.getString(title), MAX_STRING_LENGTH));
                musics[i].setArtist(truncateUTF8(c.getString(artist), MAX_STRING_LENGTH));
                musics[i].setAlbum(truncateUTF8(c.getString(album), MAX_STRING_LENGTH));
                // Runs one albums-table query per row, even for tracks that share an album.
                musics[i].setAlbumArt(getMusicAlbumArt(c.getInt(albumId)));
                musics[i].setTrack(c.getInt(track));
                musics[i].setSize(c.getLong(size));
                musics[i].setDuration(c.getLong(duration));
                musics[i].setYear(c.getInt(year));

                String dataValue = c.getString(data);
                musics[i].setData(dataValue);

                String mimeTypeValue = c.getString(mimeType);
                musics[i].setMimeType(truncateUTF8(mimeTypeValue, MAX_MIME_TYPE_LENGTH));

                // Must be unique (for "refID" attr)
                musics[i].setRefId(mediaId);
                // Index of this track among all music tracks sorted by title
                musics[i].setRefIdIdx(getMusicRefIdIdx(mediaId));

                // ResUtil receives the path and the MIME type as read from the cursor, before
                // truncation. Each protocol info goes into the pinfo slot at its list position.
                List<ResAttrs> resAttrsList = ResUtil.generateResAttrsList(dataValue,
                        mimeTypeValue);
                if (resAttrsList != null) {
                    for (int index = 0; index < resAttrsList.size(); index++) {
                        ResAttrs resAttrs = resAttrsList.get(index);
                        musics[i].setPinfo(index, resAttrs.mProtocolInfo);
                    }
                }
                i++;
            } while (c.moveToNext());
        }
        c.close();
        return musics;
    }

    /**
     * Obtains a album art.
     * 
     * @param albumId album id
     * @return a album art path
     */
    private String getMusicAlbumArt(int albumId) {
        // Builds a selection such as "_id=42" from the id and reads ALBUM_ART from the first row
        // only; returns null for a null cursor, no match, or a null column.
        String[] projection = {
            AlbumColumns.ALBUM_ART
        };
        StringBuffer selection = new StringBuffer();
        selection.append(Albums._ID);
        selection.append("=");
        selection.append(albumId);

        Cursor c = mContentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection, selection.toString(), null, null);

        if (c == null) {
            return null;
        }
        if (c.getCount() == 0) {
            c.close();
            return null;
        }

        String albumArt = null;
        if (c.moveToFirst()) {
            albumArt = c.getString(c.getColumnIndex(AlbumColumns.ALBUM_ART));
        }
        c.close();
        return albumArt;
    }

    /**
     * Obtains refIdIdx.
     * 
     * @param mediaId media _id
     * @return a refIdIdx
     */
    private int getMusicRefIdIdx(int mediaId) {
        String[] projection = {
            Media._ID
        };

        // Walks tracks in title order, 50 rows per query, and returns pos + i. Example: a track at
        // position 73 misses the page at pos 0, then matches at i 23 on the page at pos 50. An id
        // never found ends on an empty page with -1, after up to ceil(N/50)+1 queries for N
        // tracks.
        int pos = 0;
        int limit = DEFAULT_LIMIT;
        Cursor c = null;
        // Leaves only by a return: a match, a null cursor or an empty page.
        while (true) {
            c = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    getSortOrder(Media.TITLE, limit, pos));

            if (c == null) {
                return -1;
            }
            if (c.getCount() == 0) {
                c.close();
                return -1;
            }

            int idx = c.getColumnIndex(Media._ID);
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    if (mediaId == c.getInt(idx)) {
                        c.close();
                        return pos + i;
                    }
                } while ((i++ < limit) && c.moveToNext());
            }
            pos += limit;
            c.close();
        }
    }
}
