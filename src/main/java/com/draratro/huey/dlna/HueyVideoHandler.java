/*
 * Answers video browse queries from the device media store: query picks a case by path[2],
 * getAllVideos runs the store query with a default newest-first order, and getVideos turns each
 * cursor row into a HueyVideoObject. For each row, getVideoRefIdIdx runs further paged queries to
 * find that video's position in the full newest-first listing. The content resolver, time offset,
 * sort-order builder and UTF-8 truncation come from the superclass.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.draratro.huey.dlna.util.ResAttrs;
import com.draratro.huey.dlna.util.ResUtil;

import java.util.List;

class HueyVideoHandler extends HueyAbstractHandler {

	private static final int VIDEO_ROOT = 0;
	private static final int VIDEO_PLAYLISTS = 1;
	private static final int VIDEO_GENRES = 2;
	private static final int VIDEO_TAKEN_DATES = 3;
	private static final int ALL_VIDEOS = 4;

	HueyVideoHandler(Context context) {
		mContentResolver = context.getContentResolver();
	}

	/**
	 * Returns null when path[2] is neither VIDEO_ROOT nor ALL_VIDEOS, when the store gives no
	 * cursor, or when any exception is thrown, which is logged and swallowed; an empty array means
	 * the query ran but matched nothing.
	 */
	HueyVideoObject[] query(int[] path, String where, String[] selectionArgs,
			String sortOrder, int limit, int offset) {
		HueyVideoObject[] ret = null;

		try {
			switch (path[2]) {
			case VIDEO_ROOT:
			case ALL_VIDEOS:
				ret = getAllVideos(where, selectionArgs, sortOrder,
						limit, offset);
				break;

			default:
				Log.w("Huey", "query(): Unknown path={" + path[0] + ","
						+ path[1] + "," + path[2] + ","+ path[3]+","+
						path[4]+","+path[5]+","+path[6]+"}");
				break;
			}
		} catch (Exception e) {
			Log.w("Huey", "Error occured in query(): ", e);
		}
		return ret;
	}

	private HueyVideoObject[] getAllVideos(
			String where, String[] selectionArgs, String sortOrder, int limit,
			int offset) {
		String[] projection = new String[] { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.TITLE, // 1
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN, // 3,
				MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME, // 6
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, // 8,
				MediaStore.Video.Media.RESOLUTION
		};

		// With no sort order given, rows come newest first by datetaken; limit and offset go to
		// getSortOrder together with the order string, since this query call takes no separate
		// paging arguments.
		Cursor c = mContentResolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where,
				selectionArgs, getSortOrder(sortOrder == null ? "datetaken DESC"
						: sortOrder, limit, offset));

		return getVideos(c);
	}

	private HueyVideoObject[] getVideos(Cursor c) {
		if (c == null)
			return null;

		int count = c.getCount();
		// Closes the cursor here because the early return skips the close at the end.
		if (count == 0) {
			c.close();
			return new HueyVideoObject[0];
		}

		int id = c.getColumnIndex(MediaStore.Video.Media._ID);
		int title = c.getColumnIndex(MediaStore.Video.Media.TITLE);
		int data = c.getColumnIndex(MediaStore.Video.Media.DATA);
		int dateTaken = c.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
		int mimeType = c.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
		int bucketId = c.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
		int bucketDisplayName = c
				.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
		int size = c.getColumnIndex(MediaStore.Video.Media.SIZE);
		int duration = c.getColumnIndex(MediaStore.Video.Media.DURATION);
		int resolution = c.getColumnIndex(MediaStore.Video.Media.RESOLUTION);

		int no = 0;
		String StrDataValue = null;
		String StrMimeTypeValue = null;
		int IntMediaId = 0;
		String StrResolutionValue = null;
		HueyVideoObject[] videos = new HueyVideoObject[count];

		if (c.moveToFirst()) {
			do {
				videos[no] = new HueyVideoObject();

				IntMediaId = c.getInt(id);
				videos[no].setMediaId(IntMediaId);

				videos[no].setTitle(truncateUTF8(c.getString(title),
						256));

				StrDataValue = c.getString(data);
				videos[no].setData(StrDataValue);

				long dateTakenValue = c.getLong(dateTaken);
				dateTakenValue = dateTakenValue + mTimeOffset;
				videos[no].setDateTaken(dateTakenValue);

				StrMimeTypeValue = c.getString(mimeType);
				videos[no].setMimeType(truncateUTF8(StrMimeTypeValue,
						64));

				videos[no].setBucketId(c.getInt(bucketId));

				videos[no].setBucketDisplayName(truncateUTF8(
						c.getString(bucketDisplayName), 256));

				videos[no].setSize(c.getLong(size));

				videos[no].setDuration(c.getLong(duration));

				videos[no].setRefId(IntMediaId);
				// Runs one or more extra store queries for every row, so the cost grows with both
				// the result size and the library size.
				videos[no].setRefIdIdx(getVideoRefIdIdx(IntMediaId));

				List<ResAttrs> resAttrs = ResUtil.generateResAttrsList(
						StrDataValue, StrMimeTypeValue);

				if (resAttrs != null) {
					// HueyVideoObject has only slots 0 to 3, so a fifth entry makes setPinfo
					// throw, which query catches and turns into a null result; every slot gets the
					// same resolution string.
					for (int i = 0; i < resAttrs.size(); i++) {
						ResAttrs resAttrsValue = resAttrs.get(i);
						videos[no].setPinfo(i, resAttrsValue.mProtocolInfo);
						StrResolutionValue = c.getString(resolution);
						if (StrResolutionValue != null) {
							videos[no].setResolution(i, StrResolutionValue);
						}
					}
				}

				no++;

			} while (c.moveToNext());
		}

		c.close();

		return videos;
	}

	/**
	 * Returns the zero-based position of refId among all videos sorted by datetaken DESC, reading
	 * 50 ids per query; for example, an id on the third row of the second page gives 50 + 2 = 52.
	 * Returns -1 when no cursor comes back or the pages run out without a match.
	 */
	private int getVideoRefIdIdx(int refId) {
		String[] projection = new String[] { MediaStore.Video.Media._ID };

		int offset = 0;
		int count = 50;

		// Page through all videos until the id is found or no rows remain
		while (true) {
			Cursor c = mContentResolver.query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, getSortOrder("datetaken DESC", count, offset));

			if (c == null)
				return -1;
			if (c.getCount() == 0) {
				c.close();
				return -1;
			}

			int id = c.getColumnIndex(MediaStore.Video.Media._ID);
			int i = 0;
			if (c.moveToFirst()) {
				do {
					if (refId == c.getInt(id)) {
						c.close();
						return offset + i;
					}
				} while (i++ < count && c.moveToNext());
			}
			offset += count;
			c.close();
		}
	}

}
