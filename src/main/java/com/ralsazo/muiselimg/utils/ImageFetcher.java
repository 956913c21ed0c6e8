/*
 * Builds the photo album list from two MediaStore queries: first a map from image id to thumbnail
 * path, then every image newest first, grouped by bucket id into ImageBucket objects. One shared
 * instance holds a ContentResolver, and getInstance is the only way to get it because the
 * constructor is private.
 */
package com.ralsazo.muiselimg.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ralsazo.muiselimg.model.ImageBucket;
import com.ralsazo.muiselimg.model.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photo albums from MediaStore: one ImageBucket per folder, newest photos
 * first, each ImageItem with its thumbnail where MediaStore has one.
 */
public class ImageFetcher {
	private static ImageFetcher instance;
	private final ContentResolver resolver;

	private ImageFetcher(Context context) {
		resolver = context.getContentResolver();
	}

	public static synchronized ImageFetcher getInstance(Context context) {
		if (instance == null) {
			// The application context is used rather than the caller's, so the static instance
			// never holds an activity.
			instance = new ImageFetcher(context.getApplicationContext());
		}
		return instance;
	}

	/** Read afresh on each call, so that a photo just taken is listed. */
	@SuppressWarnings("deprecation")
	public List<ImageBucket> getImagesBucketList() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Columns follow the projection: 0 is IMAGE_ID and 1 is DATA. A later row for the
				// same id replaces the earlier path.
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 2 is BUCKET_ID. Because rows arrive newest first, the LinkedHashMap
				// orders buckets by their newest photo, so the folder holding the latest photo
				// comes first.
				ImageBucket bucket = buckets.get(cursor.getString(2));
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(3);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(cursor.getString(2), bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.sourcePath = cursor.getString(1);
				// This is null when the thumbnail query returned no row for this id, or returned
				// no cursor at all.
				item.thumbnailPath = thumbnails.get(item.imageId);
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		// If the image cursor is null, the list is empty. A null thumbnail cursor still lists the
		// images, each with a null thumbnail.
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
