/*
 * Builds thumbnails and cached details for device videos in a background service that reports its
 * progress by broadcast. onCreate broadcasts a start event, then a worker thread takes the sorted
 * path list from getAllMedia. For each file that has no thumbnail yet, it saves one along with a
 * details cache. It then broadcasts progress and a thumbnail-update event, and finally a done
 * event before stopping the service.
 */
package com.rentavex.zoomplayerclassic.services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore;

import com.rentavex.zoomplayerclassic.other.AppUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class AsyncThumbnailService extends Service {

	ArrayList<String> downloadedList;
	Intent intent;

	@Override
	public void onCreate() {
		super.onCreate();

		intent = new Intent("com.rentavex.zoomplayerclassic.EVENT_CODE_START");
		sendBroadcast(intent);

		// Service callbacks run on the main thread, so the media scan and thumbnail work run on a
		// separate thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				ArrayList<String> list = getAllMedia();
				for (int x = 0; x < list.size(); x++) {
					// Each file has its own try block, so a failure is printed and the loop moves
					// on to the next file.
					try {
						File file = new File(list.get(x));
						AppUtility util = new AppUtility(getBaseContext());
						if (!util.isThumbnailAvailableFor(file)) {
							util.saveMediaThumbnail(file);
							util.saveDetailsCache(file);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					int max = list.size();
					// The value extra is the zero-based index: with 3 files, receivers get 0, 1, 2
					// against a max of 3.
					intent = new Intent("com.rentavex.zoomplayerclassic.EVENT_CODE_PROGRESS");
					intent.putExtra("value", x);
					intent.putExtra("max", max);
					sendBroadcast(intent);
					intent = new Intent("com.rentavex.zoomplayerclassic.EVENT_CODE_THUMBNAIL_UPDATE");
					sendBroadcast(intent);
				}

				intent = new Intent("com.rentavex.zoomplayerclassic.EVENT_CODE_DONE");
				sendBroadcast(intent);
				stopSelf();
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public ArrayList<String> getAllMedia() {

		// The set drops duplicate paths, which loses their order; the sort below restores a fixed
		// order.
		Set<String> set = new HashSet<String>();

		String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME };

		// The resource block closes the cursor; an exception while reading is printed and the
		// paths collected so far are kept.
		try (Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, null)) {
			cursor.moveToFirst();
			do {
				String contentUrl = cursor
						.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)); // data column contains
																								// the file path.
				set.add(contentUrl);
			} while (cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		downloadedList = new ArrayList<String>(set);

		// To removed records whose value is null
		for (int i = 0; i < downloadedList.size(); i++) {
			String value = downloadedList.get(i);
			if (value == null)
				downloadedList.remove(i);
		}

		Collections.sort(downloadedList, myComparator);
		return downloadedList;
	}

	/*
	 * Recursively adds the media files under the given root dir to downloadedList.
	 */
	public void walkdir(File dir) {

		// listFiles returns null for a path that is not a readable directory, and such a path is
		// skipped.
		File listFile[] = dir.listFiles();
		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {

				if (listFile[i].isDirectory()) {
					walkdir(listFile[i]);
				} else if (AppUtility.isMediaFile(listFile[i])) {
					String path = listFile[i].getAbsolutePath();
					if (!downloadedList.contains(path))
						downloadedList.add(path);
				}
			}
		}
	}

	/**
	 * Orders paths by their lowercased file name alone, so /b/Alpha.mp4 comes before /a/beta.mp4.
	 */
	Comparator<String> myComparator = new Comparator<String>() {
		public int compare(String obj1, String obj2) {
			File f1 = new File(obj1);
			File f2 = new File(obj2);
			return (f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase()));
		}
	};

}
