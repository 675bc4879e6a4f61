/*
 * Answers DLNA Browse/Search requests over the device's video, audio and image MediaStore tables.
 * It turns search and sort criteria into SQL selections and sort orders through two shared
 * parsers. execute first parses the criteria without a table, only to read its derivedfrom class.
 * A class that is not a prefix of OBJECT_ITEM is served by one table, which its handler pages
 * directly; anything else is counted and fetched from every enabled table. In that multi-table
 * case the full per-table arrays and counts are kept in fields keyed on the criteria strings, and
 * merge slices them as one list ordered video, music, photo.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.provider.MediaStore;

import java.util.HashMap;

/**
 * Helps search queries spanning multiple tables (VIDEO, AUDIO, and IMAGE)
 * work smoothly.
 *
 */
class HueySearchMediator {
    private static final String TAG = "Huey";

    private static final String DEBUG_TAG = HueySearchMediator.class.getSimpleName();
    /**
     * Evaluated once when the class loads, so changing the log level for the class's simple name
     * afterwards does not switch the verbose logging on or off for the loaded class.
     */
    private static boolean DEBUG = android.util.Log.isLoggable(DEBUG_TAG, android.util.Log.VERBOSE);;

    private static final int SEARCH_NODE = 0x02;

    private HueyVideoHandler mHueyVideoHandler;
    private HueyMusicHandler mHueyMusicHandler;
    private HueyPhotoHandler mHueyPhotoHandler;

    /**
     * Property maps translating DlnaCdsStore property names into a column name or SQL expression
     * of one MediaStore table; parseSearchCriteria and parseSortCriteria hand one of them to the
     * parsers according to the class prefix. Only the audio map has CREATOR and ALBUM keys.
     */
    private HashMap<String, String> mVideoMap = new HashMap<String, String>();
    private HashMap<String, String> mAudioMap = new HashMap<String, String>();
    private HashMap<String, String> mImageMap = new HashMap<String, String>();

    /**
     * Both parsers are reused by every query and report only the outcome of their most recent
     * parse, so a selection, its arguments or a sort order must be read before the next parse call
     * replaces them.
     */
    private SearchCriteriaParser mSearchCriteriaParser = new SearchCriteriaParser();
    private SortCriteriaParser mSortCriteriaParser = new SortCriteriaParser();

    // ## cached search criteria ##
    private String mSearchCriteria;
    /**
     * Together with mSearchCriteria this forms the cache key; a null in either forces a rebuild on
     * the next multi-table search.
     */
    private String mSortCriteria;
    /**
     * Per-table counts and full result arrays from the last multi-table search, valid while the
     * two criteria strings above match the request; merge pages through them and clearCache resets
     * them. A table that was disabled or matched nothing holds a count of 0 and a null array.
     */
    private int mVideoTotalMatches;
    private int mMusicTotalMatches;
    private int mPhotoTotalMatches;
    private HueyVideoObject[] mVideoObjects;
    private HueyMusicObject[] mMusicObjects;
    private HueyPhotoObject[] mPhotoObjects;
    // ##########################

    HueySearchMediator(Context context) {
        mHueyVideoHandler = new HueyVideoHandler(context);
        mHueyMusicHandler = new HueyMusicHandler(context);
        mHueyPhotoHandler = new HueyPhotoHandler(context);
        // Video
        mVideoMap.put(DlnaCdsStore.ID, MediaStore.Video.VideoColumns._ID);
        // REF_ID and CLASS are kept as known keys with no column behind them, in all three maps.
        mVideoMap.put(DlnaCdsStore.REF_ID, null); // unsupported
        mVideoMap.put(DlnaCdsStore.CLASS, null); // unsupported
        mVideoMap.put(DlnaCdsStore.TITLE, MediaStore.Video.VideoColumns.TITLE);
        mVideoMap.put(DlnaCdsStore.DATE, MediaStore.Video.VideoColumns.DATE_TAKEN);
        mVideoMap.put(DlnaCdsStore.PROTOCOLINFO,
                MediaStore.Video.VideoColumns.MIME_TYPE);

        // Audio
        mAudioMap.put(DlnaCdsStore.ID, MediaStore.Audio.AudioColumns._ID);
        mAudioMap.put(DlnaCdsStore.REF_ID, null); // unsupported
        mAudioMap.put(DlnaCdsStore.CLASS, null); // unsupported
        mAudioMap.put(DlnaCdsStore.TITLE, MediaStore.Audio.AudioColumns.TITLE);
        // DATE for audio is an SQL expression built from the YEAR column that replaces the
        // placeholder in the literal: a YEAR of 2004 gives 2004-01-01.
        mAudioMap.put(DlnaCdsStore.DATE,
                "replace(\"XXXX-01-01\",\"XXXX\", "
                        + MediaStore.Audio.AudioColumns.YEAR + ")");
        mAudioMap.put(DlnaCdsStore.CREATOR, MediaStore.Audio.AudioColumns.ARTIST);
        mAudioMap.put(DlnaCdsStore.ALBUM, MediaStore.Audio.AudioColumns.ALBUM);
        mAudioMap.put(DlnaCdsStore.PROTOCOLINFO,
                MediaStore.Audio.AudioColumns.MIME_TYPE);

        // Image
        mImageMap.put(DlnaCdsStore.ID, MediaStore.Images.ImageColumns._ID);
        mImageMap.put(DlnaCdsStore.REF_ID, null); // unsupported
        mImageMap.put(DlnaCdsStore.CLASS, null); // unsupported
        mImageMap.put(DlnaCdsStore.TITLE, MediaStore.Images.ImageColumns.TITLE);
        mImageMap.put(DlnaCdsStore.DATE, MediaStore.Images.ImageColumns.DATE_TAKEN);
        mImageMap.put(DlnaCdsStore.PROTOCOLINFO,
                MediaStore.Images.ImageColumns.MIME_TYPE);
    }

    /**
     * Forwards the same offset to all three handlers; the cache is left as is, so arrays already
     * built keep what the handlers produced before the change.
     */
    void setTimeOffset(long millisecond) {
        mHueyVideoHandler.setTimeOffset(millisecond);
        mHueyMusicHandler.setTimeOffset(millisecond);
        mHueyPhotoHandler.setTimeOffset(millisecond);
    }

    /**
     * Forces the next multi-table search to query MediaStore again even with identical criteria;
     * the single-table path never reads these fields.
     */
    void clearCache() {
        mSearchCriteria = null;
        mSortCriteria = null;
        mVideoTotalMatches = 0;
        mMusicTotalMatches = 0;
        mPhotoTotalMatches = 0;
        mVideoObjects = null;
        mMusicObjects = null;
        mPhotoObjects = null;
    }

    /**
     * @param paths The path array must have 7 elements.
     *
     * @return HueyCdsSearchResult HueyCdsSearchResult to Browse/Search query.
     *         Return null if any error occured.
     */
    HueyCdsSearchResult execute(int[] paths, String searchCriteria, int startingIndex,
            int requestedCount, String sortCriteria) {
        // Logs all seven entries of paths, so with verbose logging on a shorter array throws
        // ArrayIndexOutOfBoundsException, which the catch below does not handle.
        if (DEBUG) {
            Log.v(TAG, "######## execute ########");
            Log.v(TAG, "paths = {" + paths[0] + "," + paths[1] + "," + paths[2] + "," + paths[3]
                + "," + paths[4] + "," + paths[5] + "," + paths[6] + "}");
            Log.v(TAG, "searchCriteria = " + searchCriteria);
            Log.v(TAG, "startingIndex = " + startingIndex);
            Log.v(TAG, "requestedCount = " + requestedCount);
            Log.v(TAG, "sortCriteria = " + sortCriteria);
        }
        HueyCdsSearchResult result = null;
        try {
            // Parsed with no class and no property map only to learn the derivedfrom class; the
            // selection produced by this parse is not used.
            parseSearchCriteria(searchCriteria, null);
            String upnpClass = mSearchCriteriaParser.getDerivedFromClass();
            // A class that every item class derives from, such as object.item, is matched against
            // each table by the search without a derivedfrom class.
            if (upnpClass != null && !DlnaCdsStore.OBJECT_ITEM.startsWith(upnpClass)) {
                // searchQueryWithDerivedFrom picks the table by the class prefix and answers with
                // an empty result when the class names no supported table.
                result = searchQueryWithDerivedFrom(paths, searchCriteria, startingIndex,
                        requestedCount, sortCriteria, upnpClass);
            } else {
                result = searchQueryWithoutDerivedFrom(paths, searchCriteria, startingIndex,
                        requestedCount, sortCriteria);
            }
        } catch (IllegalArgumentException e) {
            // IllegalArgumentExceptions from parsing and from merge's check of negative paging
            // values end here, so the caller receives null; other exception types propagate.
            Log.w(TAG, "Error occured in execute(): ", e);
            result = null;
        }
        if (DEBUG) {
            print(result);
        }
        return result;
    }

    /**
     * Chooses the property map by class prefix, checking video, then audio, then image, and uses
     * null for a null or unrecognised class. It then hands the class and the trimmed criteria to
     * the parser. searchCriteria must not be null, since trim is called on it without a check.
     */
    private void parseSearchCriteria(String searchCriteria, String upnpClass) {
        if (upnpClass == null) {
            mSearchCriteriaParser.setPropertyMap(null);
        } else if (upnpClass.startsWith(DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM)) {
            mSearchCriteriaParser.setPropertyMap(mVideoMap);
        } else if (upnpClass.startsWith(DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM)) {
            mSearchCriteriaParser.setPropertyMap(mAudioMap);
        } else if (upnpClass.startsWith(DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM)) {
            mSearchCriteriaParser.setPropertyMap(mImageMap);
        } else {
            mSearchCriteriaParser.setPropertyMap(null);
        }
        mSearchCriteriaParser.setUpnpClass(upnpClass);
        mSearchCriteriaParser.parse(searchCriteria.trim());
    }

    /**
     * Mirrors parseSearchCriteria for the sort parser, so sort properties resolve against the same
     * table map as the selection; sortCriteria must also be non-null.
     */
    private void parseSortCriteria(String sortCriteria, String upnpClass) {
        if (upnpClass == null) {
            mSortCriteriaParser.setPropertyMap(null);
        } else if (upnpClass.startsWith(DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM)) {
            mSortCriteriaParser.setPropertyMap(mVideoMap);
        } else if (upnpClass.startsWith(DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM)) {
            mSortCriteriaParser.setPropertyMap(mAudioMap);
        } else if (upnpClass.startsWith(DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM)) {
            mSortCriteriaParser.setPropertyMap(mImageMap);
        } else {
            mSortCriteriaParser.setPropertyMap(null);
        }
        mSortCriteriaParser.setUpnpClass(upnpClass);
        mSortCriteriaParser.parse(sortCriteria.trim());
    }

    /**
     * Serves a request confined to one table. The branch is chosen by the class prefix and by that
     * table's bit in getMediaConfigValue (4 video, 1 audio, 2 image). The handler receives
     * requestedCount and startingIndex, so paging happens in its query rather than in merge. The
     * criteria are parsed again with the table's class so that table's property map applies, and
     * nothing here reads or writes the cache.
     */
    private HueyCdsSearchResult searchQueryWithDerivedFrom(int[] paths, String searchCriteria,
            int startingIndex, int requestedCount, String sortCriteria, String upnpClass) {
        int totalMatches = 0;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        HueyCdsSearchResult result = null;

        if (upnpClass.startsWith(DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM)
                && (DlnaDmsService.getMediaConfigValue() & 4) == 4) {
            parseSearchCriteria(searchCriteria, DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM);
            parseSortCriteria(sortCriteria, DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM);
            // Read right after the two parses above, before any later parse can replace the
            // parsers' state.
            selection = mSearchCriteriaParser.getSelection();
            selectionArgs = mSearchCriteriaParser.getSelectionArgs();
            sortOrder = mSortCriteriaParser.getSortOrder();
            // Counts every matching row, not only the returned page, because getTotalMatches
            // receives no paging values.
            totalMatches = getTotalMatches(DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM, selection,
                    selectionArgs);
            HueyVideoObject[] videoObjects = mHueyVideoHandler.query(paths, selection,
                    selectionArgs, sortOrder, requestedCount, startingIndex);
            // Only the searched table's array is set and the other two stay null, unlike the
            // fallback below, which uses empty arrays.
            result = new HueyCdsSearchResult(totalMatches, videoObjects, null, null);
        } else if (upnpClass.startsWith(DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM)
                && (DlnaDmsService.getMediaConfigValue() & 1) == 1) {
            parseSearchCriteria(searchCriteria, DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM);
            parseSortCriteria(sortCriteria, DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM);
            selection = mSearchCriteriaParser.getSelection();
            selectionArgs = mSearchCriteriaParser.getSelectionArgs();
            sortOrder = mSortCriteriaParser.getSortOrder();
            totalMatches = getTotalMatches(DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM, selection,
                    selectionArgs);
            HueyMusicObject[] musicObjects = mHueyMusicHandler.query(paths, selection,
                    selectionArgs, sortOrder, requestedCount, startingIndex);
            result = new HueyCdsSearchResult(totalMatches, null, musicObjects, null);
        } else if (upnpClass.startsWith(DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM)
                && (DlnaDmsService.getMediaConfigValue() & 2) == 2) {
            parseSearchCriteria(searchCriteria, DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM);
            parseSortCriteria(sortCriteria, DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM);
            selection = mSearchCriteriaParser.getSelection();
            selectionArgs = mSearchCriteriaParser.getSelectionArgs();
            sortOrder = mSortCriteriaParser.getSortOrder();
            totalMatches = getTotalMatches(DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM, selection,
                    selectionArgs);
            HueyPhotoObject[] photoObjects = mHueyPhotoHandler.query(paths, selection,
                    selectionArgs, sortOrder, requestedCount, startingIndex);
            result = new HueyCdsSearchResult(totalMatches, null, null, photoObjects);
        } else {
            // Reached when the class names no supported table or that table's bit is off: a zero
            // count with three empty arrays rather than nulls.
            result = new HueyCdsSearchResult(0, new HueyVideoObject[0],
                    new HueyMusicObject[0], new HueyPhotoObject[0]);
        }

        if (DEBUG)
            print(selection, selectionArgs, sortOrder);

        return result;
    }

    /**
     * Serves requests that may span all three tables. When the criteria differ from the cached
     * ones, each table's count is recomputed and every enabled table with matches is fetched in
     * full. Later pages of the same search are then cut from memory by merge without querying
     * again. paths is not part of the cache key, so a call with equal criteria but other paths
     * reuses the stored arrays until clearCache runs.
     */
    private HueyCdsSearchResult searchQueryWithoutDerivedFrom(int[] paths, String searchCriteria,
            int startingIndex, int requestedCount, String sortCriteria) {
        // Rebuild the cache when either the search or the sort criteria changed
        if (mSearchCriteria == null || !mSearchCriteria.equalsIgnoreCase(searchCriteria)
                || mSortCriteria == null || !mSortCriteria.equals(sortCriteria)) {
            // Search criteria compare case-insensitively and sort criteria case-sensitively; a
            // null sortCriteria is stored as null, so the following call rebuilds again.
            mSearchCriteria = searchCriteria;
            mSortCriteria = sortCriteria;

            String videoSelection = null, musicSelection = null, photoSelection = null;
            String[] videoSelectionArgs = null, musicSelectionArgs = null, photoSelectionArgs = null;
            // Each table is parsed in its own try, so an IllegalArgumentException for one table
            // zeroes only that table's count while the others are still counted. That table's
            // selection variables then stay null, but its zero count keeps it from being queried
            // below.
            try {
                parseSearchCriteria(searchCriteria, DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM);
                videoSelection = mSearchCriteriaParser.getSelection();
                videoSelectionArgs = mSearchCriteriaParser.getSelectionArgs();
                mVideoTotalMatches = getTotalMatches(DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM,
                        videoSelection, videoSelectionArgs);
            } catch (IllegalArgumentException e) {
                mVideoTotalMatches = 0;
            }

            try {
                parseSearchCriteria(searchCriteria, DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM);
                musicSelection = mSearchCriteriaParser.getSelection();
                musicSelectionArgs = mSearchCriteriaParser.getSelectionArgs();
                mMusicTotalMatches = getTotalMatches(DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM,
                        musicSelection, musicSelectionArgs);
            } catch (IllegalArgumentException e) {
                mMusicTotalMatches = 0;
            }

            try {
                parseSearchCriteria(searchCriteria, DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM);
                photoSelection = mSearchCriteriaParser.getSelection();
                photoSelectionArgs = mSearchCriteriaParser.getSelectionArgs();
                mPhotoTotalMatches = getTotalMatches(DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM,
                        photoSelection, photoSelectionArgs);
            } catch (IllegalArgumentException e) {
                mPhotoTotalMatches = 0;
            }

            // A table is fetched only when it matched and its bit in getMediaConfigValue is set.
            // Otherwise its count is reset to 0, so the total reported by merge leaves out
            // disabled tables. The sort criteria are parsed only here, right before the sort order
            // is read.
            if (mVideoTotalMatches > 0
                    && (DlnaDmsService.getMediaConfigValue() & 4) == 4) {
                parseSortCriteria(sortCriteria, DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM);
                if (DEBUG) {
                    print(videoSelection, videoSelectionArgs,
                            mSortCriteriaParser.getSortOrder());
                    Log.v(TAG, "[VIDEO] querying MediaStore.Video.Media.EXTERNAL_CONTENT_URI");
                }
                // Passes -1 for both count and index instead of the requested page, because merge
                // cuts the page out of the stored array.
                mVideoObjects = mHueyVideoHandler.query(paths, videoSelection, videoSelectionArgs,
                        mSortCriteriaParser.getSortOrder(), -1, -1);
            } else {
                mVideoTotalMatches = 0;
                mVideoObjects = null;
            }

            if (mMusicTotalMatches > 0
                    && (DlnaDmsService.getMediaConfigValue() & 1) == 1) {
                parseSortCriteria(sortCriteria, DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM);
                if (DEBUG) {
                    print(musicSelection, musicSelectionArgs,
                            mSortCriteriaParser.getSortOrder());
                    Log.v(TAG, "[MUSIC] querying MediaStore.Audio.Media.EXTERNAL_CONTENT_URI");
                }
                mMusicObjects = mHueyMusicHandler.query(paths, musicSelection, musicSelectionArgs,
                        mSortCriteriaParser.getSortOrder(), -1, -1);
            } else {
                mMusicTotalMatches = 0;
                mMusicObjects = null;
            }

            if (mPhotoTotalMatches > 0
                    && (DlnaDmsService.getMediaConfigValue() & 2) == 2) {
                parseSortCriteria(sortCriteria, DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM);
                if (DEBUG) {
                    print(photoSelection, photoSelectionArgs,
                            mSortCriteriaParser.getSortOrder());
                    Log.v(TAG, "[PHOTO] querying MediaStore.Images.Media.EXTERNAL_CONTENT_URI");
                }
                mPhotoObjects = mHueyPhotoHandler.query(paths, photoSelection, photoSelectionArgs,
                        mSortCriteriaParser.getSortOrder(), -1, -1);
            } else {
                mPhotoTotalMatches = 0;
                mPhotoObjects = null;
            }
        }

        // Runs on every call, whether or not the cache was just rebuilt.
        return merge(startingIndex, requestedCount);
    }

    /**
     * Dispatches on the class prefix, in the same order as parseSearchCriteria, to the handler for
     * that table. The handler counts rows of its external content URI, using the _ID column, that
     * satisfy the selection; a class matching no table counts 0.
     */
    private int getTotalMatches(String upnpClass, String selection, String[] selectionArgs) {
        if (upnpClass.startsWith(DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM)) {
            return mHueyVideoHandler.getTotalMatches(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.VideoColumns._ID, selection, selectionArgs);
        }
        if (upnpClass.startsWith(DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM)) {
            return mHueyMusicHandler.getTotalMatches(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.AudioColumns._ID, selection, selectionArgs);
        }
        if (upnpClass.startsWith(DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM)) {
            return mHueyPhotoHandler.getTotalMatches(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.ImageColumns._ID, selection, selectionArgs);
        }
        return 0;
    }

    /**
     * Treats the cached arrays as one list of videos, then music, then photos, and returns up to
     * requestedCount items from startingIndex, split into per-table arrays. totalMatches sums the
     * getTotalMatches counts, while slicing uses the array lengths. Example: 3 videos, 4 tracks, 5
     * photos, startingIndex 5, requestedCount 4. Videos are skipped (3 - 5 < 0). Music yields
     * positions 2 and 3 (3 + 4 - 5 = 2), requestedCount drops to 2 and startingIndex to 0, and
     * photos 0 and 1 are taken.
     */
    private HueyCdsSearchResult merge(int startingIndex, int requestedCount) {
        // Negative values throw here, and execute turns the exception into a null result.
        if (startingIndex < 0 || requestedCount < 0) {
            throw new IllegalArgumentException("startingIndex = " + startingIndex
                    + ", requestedCount = " + requestedCount);
        }
        int totalMatches = mVideoTotalMatches + mMusicTotalMatches + mPhotoTotalMatches;

        HueyCdsSearchResult result = new HueyCdsSearchResult();
        result.setTotalMatches(totalMatches);
        // A start beyond the total returns the count with none of the three arrays set.
        if (startingIndex > totalMatches) {
            return result;
        }

        int videoLength = (mVideoObjects == null) ? 0 : mVideoObjects.length;
        int musicLength = (mMusicObjects == null) ? 0 : mMusicObjects.length;

        if (mVideoObjects != null) {
            HueyVideoObject[] videoObjects = null;
            // length is the number of videos left from startingIndex. When requestedCount is
            // smaller, the page ends inside the videos and returns at once, so a requestedCount of
            // 0 yields an empty video array. Otherwise all remaining videos are taken, and the
            // leftover count moves on with startingIndex reset to 0.
            int length = videoLength - startingIndex;
            if (length > 0) {
                if (requestedCount < length) {
                    videoObjects = new HueyVideoObject[requestedCount];
                    System.arraycopy(mVideoObjects, startingIndex, videoObjects, 0,
                            requestedCount);
                    result.setHueyVideoObjects(videoObjects);
                    return result;
                }
                videoObjects = new HueyVideoObject[length];
                System.arraycopy(mVideoObjects, startingIndex, videoObjects, 0, length);
                result.setHueyVideoObjects(videoObjects);
                requestedCount -= length;
                startingIndex = 0;
            }
        }

        if (mMusicObjects != null) {
            HueyMusicObject[] musicObjects = null;
            // A startingIndex still above 0 means the start lay past the videos or there were
            // none. It is then still an index into the combined list, so videoLength is subtracted
            // to get the music position. A value of 0 means the page continues from the first
            // track.
            if (startingIndex > 0) {
                int length = videoLength + musicLength - startingIndex;
                if (length > 0) {
                    startingIndex -= videoLength;
                    if (requestedCount < length) {
                        musicObjects = new HueyMusicObject[requestedCount];
                        System.arraycopy(mMusicObjects, startingIndex, musicObjects, 0,
                                requestedCount);
                        result.setHueyMusicObjects(musicObjects);
                        return result;
                    }
                    musicObjects = new HueyMusicObject[length];
                    System.arraycopy(mMusicObjects, startingIndex, musicObjects, 0, length);
                    result.setHueyMusicObjects(musicObjects);
                    requestedCount -= length;
                    startingIndex = 0;
                }
            } else {
                // Continuing case: all music is available from position 0, so only requestedCount
                // decides whether the page ends inside the music.
                int length = musicLength;
                if (requestedCount < length) {
                    musicObjects = new HueyMusicObject[requestedCount];
                    System.arraycopy(mMusicObjects, startingIndex, musicObjects, 0,
                            requestedCount);
                    result.setHueyMusicObjects(musicObjects);
                    return result;
                }
                musicObjects = new HueyMusicObject[length];
                System.arraycopy(mMusicObjects, startingIndex, musicObjects, 0, length);
                result.setHueyMusicObjects(musicObjects);
                requestedCount -= length;
            }
        }

        if (mPhotoObjects != null) {
            HueyPhotoObject[] photoObjects = null;
            // Same logic for photos: a positive startingIndex is still a combined-list index, so
            // both earlier lengths are subtracted. As the last table, photos are taken whole or
            // cut at requestedCount, and requestedCount is no longer reduced.
            if (startingIndex > 0) {
                int length = videoLength + musicLength + mPhotoObjects.length - startingIndex;
                startingIndex = startingIndex - videoLength - musicLength;
                if (length > 0) {
                    if (requestedCount < length) {
                        photoObjects = new HueyPhotoObject[requestedCount];
                        System.arraycopy(mPhotoObjects, startingIndex, photoObjects, 0,
                                requestedCount);
                        result.setHueyPhotoObjects(photoObjects);
                        return result;
                    }
                    photoObjects = new HueyPhotoObject[length];
                    System.arraycopy(mPhotoObjects, startingIndex, photoObjects, 0, length);
                    result.setHueyPhotoObjects(photoObjects);
                }
            } else {
                int length = mPhotoObjects.length;
                if (requestedCount < length) {
                    photoObjects = new HueyPhotoObject[requestedCount];
                    System.arraycopy(mPhotoObjects, startingIndex, photoObjects, 0,
                            requestedCount);
                    result.setHueyPhotoObjects(photoObjects);
                    return result;
                }
                photoObjects = new HueyPhotoObject[length];
                System.arraycopy(mPhotoObjects, startingIndex, photoObjects, 0, length);
                result.setHueyPhotoObjects(photoObjects);
            }
        }

        // Reached when the page ran past the last cached item, so the returned arrays may hold
        // fewer than requestedCount items in total, and arrays for tables not reached stay unset.
        return result;
    }

    /**
     * Debug-only dump of the result's count and each returned item's media id and title; a null
     * result, as returned after an error, is logged as such.
     */
    private void print(HueyCdsSearchResult result) {
        if (result == null) {
            Log.v(TAG, "[DEBUG] result = " + null);
            return;
        }
        Log.v(TAG, "[DEBUG] totalMatches = " + result.getTotalMatches());
        HueyVideoObject[] videoObjects = result.getHueyVideoObjects();
        HueyMusicObject[] musicObjects = result.getHueyMusicObjects();
        HueyPhotoObject[] photoObjects = result.getHueyPhotoObjects();
        int length = (videoObjects == null) ? 0 : videoObjects.length;
        for (int i = 0; i < length; ++i) {
            Log.v(TAG, "[DEBUG] [VIDEO]:" + videoObjects[i].getMediaId() + ": "
                    + videoObjects[i].getTitle());
        }
        length = (musicObjects == null) ? 0 : musicObjects.length;
        for (int i = 0; i < length; ++i) {
            Log.v(TAG, "[DEBUG] [MUSIC]:" + musicObjects[i].getMediaId() + ": "
                    + musicObjects[i].getTitle());
        }
        length = (photoObjects == null) ? 0 : photoObjects.length;
        for (int i = 0; i < length; ++i) {
            Log.v(TAG, "[DEBUG] [PHOTO]:" + photoObjects[i].getMediaId() + ": "
                    + photoObjects[i].getTitle());
        }
    }

    /**
     * Debug-only trace of the SQL pieces built for one table, with selection arguments quoted and
     * comma-separated, for example {'a','b'}.
     */
    private void print(String selection, String[] selectionArgs, String sortOrder) {
        Log.v(TAG, "-------------------------");
        Log.v(TAG, "[DEBUG] selection = " + selection);
        if (selectionArgs == null) {
            Log.v(TAG, "[DEBUG] selectionArgs = " + null);
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectionArgs.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append("'");
                sb.append(selectionArgs[i]);
                sb.append("'");
            }
            Log.v(TAG, "[DEBUG] selectionArgs = {" + sb + "}");
        }
        Log.v(TAG, "[DEBUG] sortOrder = " + sortOrder);
    }

}
