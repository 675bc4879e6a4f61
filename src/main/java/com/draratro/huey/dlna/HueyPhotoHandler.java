/*
 * Answers photo queries against the external MediaStore images table and turns each row into a
 * HueyPhotoObject. query dispatches on the third path element, and the root and all-photos paths
 * go to getAllPhotos. getAllPhotos runs the cursor query, and getPhotos walks the result. For each
 * row, getPhotos fills the object from the columns, a thumbnail lookup through getImageThumbData,
 * a position from getPhotoRefIdIdx and per-resource protocol info from ResUtil. Both of those
 * lookups run their own queries, so a page of n photos costs at least 2n further queries. The
 * constructor stores the content resolver in the inherited mContentResolver, which every query
 * here shares.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.draratro.huey.dlna.util.ResAttrs;
import com.draratro.huey.dlna.util.ResUtil;

import java.io.File;
import java.util.List;

class HueyPhotoHandler extends HueyAbstractHandler {
    // Path
    private static final int PHOTO_ROOT = 0;
    private static final int PHOTO_ALBUMS = 1;
    private static final int PHOTO_TAKEN_DATES = 2;
    private static final int ALL_PHOTOS = 3;

    /**
     * Constructor.
     * @param context Context
     */
    HueyPhotoHandler(final Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * Query photos.
     * @param path Path
     * @param selection Selection
     * @param selectionArgs Arguments of selection
     * @param sort Sort order
     * @param requestCount Request count
     * @param startIndex Start index
     * @return Photos
     */
    HueyPhotoObject[] query(final int[] path, final String selection, final String[] selectionArgs,
            final String sort, final int requestCount, final int startIndex) {
        try {
            // Only path[2] picks the branch. PHOTO_ROOT and ALL_PHOTOS both list every photo,
            // while PHOTO_ALBUMS, PHOTO_TAKEN_DATES and any other value fall through to the
            // warning and a null result.
            switch (path[2]) {
            case PHOTO_ROOT:
            case ALL_PHOTOS:
                return this.getAllPhotos(selection, selectionArgs, sort, requestCount, startIndex);
            default:
                Log.w("Huey", "query() Unknown path={" + path[0] + "," + path[1] + "," + path[2] + "," + path[3] + ","
                        + path[4] + "," + path[5] + "," + path[6] + "}");
                break;
            }
        } catch (Exception e) {
            Log.w("Huey", "Error occured in query(): ", e);
        }
        return null;
    }

    /**
     * Returns all photos, sorted by date taken unless a sort order is given.
     */
    private HueyPhotoObject[] getAllPhotos(final String selection, final String[] selectionArgs, final String sort,
            final int requestCount, final int startIndex) {
        String[] projection = new String[] {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.SIZE
        };

        String s = sort;
        // With no sort given, rows come back ordered by DATE_TAKEN, the same column
        // getPhotoRefIdIdx orders by.
        if (sort == null) {
            s = MediaStore.Images.Media.DATE_TAKEN;
        }
        // The request count and start index go only into the string built by getSortOrder; the
        // selection and its arguments reach the resolver unchanged.
        Cursor c = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                selectionArgs, this.getSortOrder(s, requestCount, startIndex));
        return this.getPhotos(c);
    }

    /**
     * Builds photo objects from the cursor and closes it.
     */
    private HueyPhotoObject[] getPhotos(final Cursor c) {
        // A null cursor gives null, while an empty cursor gives a zero-length array, so callers
        // can tell a failed query from no matches.
        if (c == null) {
            return null;
        } else {
            int count = c.getCount();
            if (count == 0) {
                c.close();
                return new HueyPhotoObject[0];
            }
            // Column indexes are looked up once and reused for every row.
            int id = c.getColumnIndex(MediaStore.Images.Media._ID);
            int title = c.getColumnIndex(MediaStore.Images.Media.TITLE);
            int data = c.getColumnIndex(MediaStore.Images.Media.DATA);
            int dateTaken = c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int mimeType = c.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
            int bucketId = c.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int bucketDisplayName = c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int size = c.getColumnIndex(MediaStore.Images.Media.SIZE);
            // The array is sized from getCount before the walk, and rows are written in cursor
            // order, one per index.
            HueyPhotoObject[] photos = new HueyPhotoObject[count];
            int index = 0;
            if (c.moveToFirst()) {
                do {
                    photos[index] = new HueyPhotoObject();
                    int mediaId = c.getInt(id);
                    photos[index].setMediaId(mediaId);
                    photos[index].setTitle(this.truncateUTF8(c.getString(title), 256));
                    String dataValue = c.getString(data);
                    photos[index].setData(dataValue);
                    // The stored date is the column value plus the inherited mTimeOffset. A row
                    // holding 1000 with an offset of 500 stores 1500.
                    photos[index].setDateTaken(c.getLong(dateTaken) + mTimeOffset);
                    String mimeTypeValue = c.getString(mimeType);
                    photos[index].setMimeType(this.truncateUTF8(mimeTypeValue, 64));
                    photos[index].setBucketId(c.getInt(bucketId));
                    photos[index]
                            .setBucketDisplayName(this.truncateUTF8(c.getString(bucketDisplayName), 256));
                    photos[index].setSize(c.getLong(size));
                    // The reference id is the media id itself. Its index comes from a separate
                    // scan of all images in getPhotoRefIdIdx.
                    photos[index].setRefId(c.getInt(id));
                    photos[index].setRefIdIdx(this.getPhotoRefIdIdx(c.getInt(id)));

                    // Thumbnail
                    String thumbData = this.getImageThumbData(mediaId);
                    // Thumbnail fields are set only when a thumbnail path is found and that file
                    // exists on disk; otherwise both stay null.
                    if (thumbData != null && thumbData.length() > 0) {
                        File thumbFile = new File(thumbData);
                        if (thumbFile.exists()) {
                            photos[index].setThumbData(thumbData);
                            String pInfo = ResUtil.generateProtocolInfo("image/jpeg", "JPEG_TN", "1");
                            photos[index].setThumbPinfo(pInfo);
                        }
                    }

                    // Entry i of the list fills protocol-info slot i, and fills resolution slot i
                    // only when the entry has a resolution. Slots run 0 to 3, so a list longer
                    // than four makes setPinfo throw, which query catches and reports as null.
                    List<ResAttrs> list = ResUtil.generateResAttrsList(dataValue, mimeTypeValue);
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            ResAttrs resAttrs = list.get(i);
                            photos[index].setPinfo(i, resAttrs.mProtocolInfo);
                            if (resAttrs.mResolution != null) {
                                photos[index].setResolution(i, resAttrs.mResolution);
                            }
                        }
                    }
                    index++;
                } while (c.moveToNext());
            }
            c.close();
            return photos;
        }
    }

    /**
     * Returns the index of the photo with the given media id in date-taken order, or -1.
     */
    private int getPhotoRefIdIdx(final int mediaId) {

        String[] projection = new String[] {
            MediaStore.Images.Media._ID,
        };

        // Pages through all images in date-taken order, 50 ids at a time. It stops when the id is
        // found, when the cursor is null or when a page is empty, and the last two cases give -1.
        int index = 0;
        int count = 50;
        Cursor c;
        while (true) {
            c = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    this.getSortOrder(MediaStore.Images.Media.DATE_TAKEN, count, index));
            if (c == null) {
                return -1;
            } else {
                int size = c.getCount();
                if (size == 0) {
                    c.close();
                    return -1;
                }
                int id = c.getColumnIndex(MediaStore.Images.Media._ID);
                int i = 0;
                if (c.moveToFirst()) {
                    do {
                        // The post-increment runs before moveToNext, so row k of a page is checked
                        // while i equals k. For example, a match in row 7 of the third page (index
                        // 100) returns 107.
                        if (mediaId == c.getInt(id)) {
                            c.close();
                            return index + i;
                        }
                    } while (i++ < count && c.moveToNext());
                }
                // The next page starts count rows further on, with the same ordering and no
                // selection.
                index += count;
            }
            // Check next block
            c.close();
        }
    }

    /**
     * Returns the thumbnail data path for the image with the given id, or null.
     */
    private String getImageThumbData(final int imageId) {
        String[] projection = new String[] {
            MediaStore.Images.Thumbnails.DATA
        };
        // The selection is the text image_id=<imageId> with the number written inline, so no
        // selection arguments are passed.
        StringBuffer selection = new StringBuffer();
        selection.append(MediaStore.Images.Thumbnails.IMAGE_ID);
        selection.append("=");
        selection.append(imageId);
        Cursor c = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                selection.toString(), null, null);
        if (c == null) {
            return null;
        } else {
            int size = c.getCount();
            if (size == 0) {
                c.close();
                return null;
            }
            int data = c.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            String ret = null;
            // Only the first matching thumbnail row is used, and a null DATA value comes back as
            // null.
            if (c.moveToFirst()) {
                ret = c.getString(data);
            }
            c.close();
            return ret;
        }
    }
}
