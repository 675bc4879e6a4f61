/*
 * Pairs each media category with its MediaStore external-storage content Uri and a fixed number.
 */
package com.draratro.huey.dlna;

import android.net.Uri;
import android.provider.MediaStore;

public enum HueyMediaUri {
    /**
     * The numbers group by hundreds: 1xx for the video table, 2xx for the audio tables, 3xx for
     * images.
     */
    VIDEO_MEDIA(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 101),
    MUSIC_MEDIA(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 201),
    MUSIC_ARTISTS(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, 202),
    MUSIC_ALBUMS(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 203),
    MUSIC_GENRES(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, 204),
    PHOTO_MEDIA(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 301), ;

    /**
     * Both fields are final and set once per constant by the private constructor.
     */
    private final Uri uri;
    private final int num;

    private HueyMediaUri(Uri uri, int num) {
        this.uri = uri;
        this.num = num;
    }

    public Uri getUri() {
        return this.uri;
    }

    public int getNum() {
        return this.num;
    }
}
