/*
 * Caches a thumbnail and a one-line detail text for each video under the app cache directory, and
 * keeps a recent-videos list as newline-separated paths. A video's cache files go in
 * cacheDir/thumbnails plus the video's parent path, named after the video with ".thumb" (JPEG) or
 * ".dur" (text). The save methods write these files and the read methods rebuild the same path, so
 * the path formula must stay identical in every method. The recent list lives in
 * cacheDir/AppUtility/Extras/recent.data: addRecentVideo reads it through getRecentVideos, moves
 * the given video to the front, caps the length and rewrites the file. Most failures are printed
 * or logged and end in empty or absent results.
 */
package com.rentavex.zoomplayerclassic.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.rentavex.zoomplayerclassic.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppUtility {
    /**
     * Supplies the cache directory and string resources; every instance method needs it to be
     * non-null.
     */
    public Context context;

    public AppUtility(Context context) {
        this.context = context;
    }

    /**
     * Writes one line to the .dur file in the form "<duration label>
     * HH:MM:SS<prefix><width>X<height>". If extraction or writing throws, the exception is printed
     * and the retriever is released.
     */
    public void saveDetailsCache(File videoFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {

            // getParent() starts with a separator, so it joins straight on: /sdcard/Movies/a.mp4
            // maps to <cache>/thumbnails/sdcard/Movies.
            String cachePath = context.getApplicationContext().getCacheDir().getPath() + File.separator + "thumbnails" + videoFile.getParent();
            String fileName = videoFile.getName();
            String durFileName = fileName + ".dur";
            String durFilePath = cachePath + File.separator + durFileName;
            File direct = new File(cachePath);
            // Builds the mirrored folder tree; without it the FileWriter below could not create
            // the .dur file.
            direct.mkdirs();
            retriever.setDataSource(context.getApplicationContext(), Uri.parse(videoFile.getAbsolutePath()));

            String metaduration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = 0;
            // A video with no duration metadata keeps 0 and is shown as 00:00:00.
            if (metaduration != null)
                duration = Long.parseLong(metaduration);
            // Example: 3725000 ms gives toHours 1, toMinutes 62 - 60 = 2, toSeconds 3725 - 3720 =
            // 5, so "01:02:05". The hour field is total hours and does not wrap at 24.
            String detailStamp = context.getString(R.string.duration_text) + " " + String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
            );
            String widthText = "\uD83D\uDD0E";
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // If width or height metadata is missing, the word "null" is concatenated in its
            // place.
            widthText = widthText + width + "X" + height;
            // This is the release on the normal path; the catch block releases the retriever when
            // an earlier step throws.
            retriever.release();

            // FileWriter replaces any earlier .dur content, and try-with-resources closes the
            // file.
            try (FileWriter writer = new FileWriter(durFilePath)) {
                writer.write(detailStamp+widthText);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Counts only direct children that pass isMediaFile and does not look into subfolders; returns
     * 0 when listFiles gives null because the path is not a readable directory.
     */
    public static int getMediaCount(File parentFile) {
        File[] files = parentFile.listFiles();
        int count = 0;
        if (files != null) {
            for (File file :
                    files) {
                if (isMediaFile(file))
                    count++;
            }
        }
        return count;
    }

    /**
     * The suffix test is case-sensitive, so "CLIP.MP4" does not count; a directory is never a
     * media file.
     */
    public static boolean isMediaFile(File file) {
        if (file.isDirectory())
            return false;
        else return file.getName().endsWith(".mp4") || file.getName().endsWith(".avi") ||
                file.getName().endsWith(".flv") || file.getName().endsWith(".mov") ||
                file.getName().endsWith(".mpg") || file.getName().endsWith(".webm") ||
                file.getName().endsWith(".wmv") || file.getName().endsWith(".mkv") ||
                file.getName().endsWith(".3gp") || file.getName().endsWith(".m4v");
    }

    /**
     * Stores a MINI_KIND frame as a JPEG at quality 60 in the .thumb file. The output file is
     * opened before compress runs, so if no frame could be taken the exception is caught after the
     * .thumb file already exists.
     */
    public void saveMediaThumbnail(File videoFile) {

        Bitmap bMap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(),
                MediaStore.Video.Thumbnails.MINI_KIND);

        // Same path formula as saveDetailsCache; the readers rely on it matching.
        String cachePath = context.getApplicationContext().getCacheDir().getPath() + File.separator + "thumbnails" + videoFile.getParent();
        Log.d("thumbnail_path", cachePath);
        String fileName = videoFile.getName();
        String filePath = cachePath + File.separator + fileName + ".thumb";

        File direct = new File(cachePath);
        direct.mkdirs();

        try (FileOutputStream out = new FileOutputStream(filePath)) {

            bMap.compress(Bitmap.CompressFormat.JPEG, 60, out);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the cached JPEG at half width and half height (inSampleSize 2, so 320x240 becomes
     * 160x120). decodeFile returns null when the file is missing or cannot be decoded.
     */
    public Bitmap getSavedThumbnail(File videoFile) {
        String cachePath = context.getApplicationContext().getCacheDir().getPath() + File.separator + "thumbnails" + videoFile.getParent();
        String fileName = videoFile.getName();
        String filePath = cachePath + File.separator + fileName + ".thumb";

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap myBitmap = BitmapFactory.decodeFile(filePath, options);
        return myBitmap;
    }

    /**
     * Tests only whether the .thumb file exists, not whether it decodes; returns false if building
     * the path throws.
     */
    public boolean isThumbnailAvailableFor(File videoFile) {
        boolean available = false;
        try {
            String cachePath = context.getApplicationContext().getCacheDir().getPath() + File.separator + "thumbnails" + videoFile.getParent();
            String fileName = videoFile.getName();
            String filePath = cachePath + File.separator + fileName + ".thumb";
            available = new File(filePath).exists();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return available;
    }


    /**
     * Appends "\n" after every line, so the one-line detail comes back with a trailing newline; a
     * missing file gives "".
     */
    public String getCachedDetails(File videoFile) {
        String cachePath = context.getApplicationContext().getCacheDir().getPath() + File.separator + "thumbnails" + videoFile.getParent();
        String fileName = videoFile.getName();


        String durFileName = fileName + ".dur";
        String durFilePath = cachePath + File.separator + durFileName;

        StringBuilder detail = new StringBuilder();

        try {
            File durFile = new File(durFilePath);
            FileReader reader = new FileReader(durFile);
            BufferedReader br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                detail.append(line);
                detail.append("\n");
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return detail.toString();
    }

    /**
     * Builds one Video per non-empty line of recent.data, newest first as addRecentVideo writes
     * it. A missing file reads as "", which splits into one empty string that the length check
     * drops.
     */
    public ArrayList<Video> getRecentVideos() {
        ArrayList<Video> list = new ArrayList<Video>();
        String filePath = context.getCacheDir() + File.separator + "AppUtility" + File.separator + "Extras" + File.separator + "recent.data";
        String content = getTextfile(filePath);
        String[] recentPaths = content.split("\n");
        for (String path :
                recentPaths) {
            Video v = new Video();
            v.setVideoPath(path);
            if (path.length() > 0)
                list.add(v);
        }

        return list;
    }

    /**
     * Removes entries with the same path as v, trims to at most 29, then puts v first, so the file
     * holds at most 30 paths.
     */
    public void addRecentVideo(Video v) {
        List<Video> recents = getRecentVideos();

        for (int i = 0; i < recents.size(); i++) {
            if (recents.get(i).getVideoPath().equals(v.getVideoPath())) {
                recents.remove(i);
            }
        }
        // Removes only the last (oldest) entry per call: 30 entries become 29, then 30 again after
        // v is added.
        if (recents.size() > 29) {
            recents.remove(recents.size() - 1);
        }
        String filePath = context.getCacheDir() + File.separator + "AppUtility" + File.separator + "Extras" + File.separator + "recent.data";
        String folderPath = context.getCacheDir() + File.separator + "AppUtility" + File.separator + "Extras";

        File folder = new File(folderPath);
        // Creates the Extras folder on first use so saveTextFile can create recent.data.
        folder.mkdirs();

        recents.add(0, v);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < recents.size(); i++) {
            String videoPath = recents.get(i).getVideoPath();
            sb.append(videoPath + "\n");
        }
        saveTextFile(sb.toString(), filePath);
    }

    /**
     * Reads the whole file and ends every line with "\n". An IOException, including a missing
     * file, is logged under the tag File_NE and leaves the text empty.
     */
    private String getTextfile(String path) {
        StringBuilder text = new StringBuilder();

        try {
            FileReader reader = new FileReader(path);
            BufferedReader br = new BufferedReader(reader);

            String line;

            while ((line = br.readLine()) != null) {
                text.append(line + "\n");
            }
            reader.close();
        } catch (IOException e) {
            Log.d("File_NE", e.getMessage());
        }
        // Content shorter than 3 characters counts as empty
        String result = text.toString().length() < 3 ? "" : text.toString();
        return result;
    }

    /**
     * Replaces the file's content with content: FileWriter without append mode truncates the file,
     * and writer.append writes into that empty file. All exceptions are ignored.
     */
    private void saveTextFile(String content, String path) {
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileWriter writer = new FileWriter(file)) {
                writer.append(content);
                writer.flush();
            }
        } catch (Exception ex) {

        }

    }

}
