/*
 * use is called before an activity is built. It points external storage at a folder and registers
 * each media file found there with the fake decoder. It also installs a MediaStore provider that
 * scans the folder again on each query, and stores each new MediaPlayer in player. know registers
 * files created after use. The other helpers read rows out of the tab lists and idle the main
 * looper until background loading has shown its result.
 */
package com.rentavex.zoomplayerclassic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rentavex.zoomplayerclassic.other.AppUtility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device's part, for the tests and LaunchApp, played with Robolectric's shadows: external
 * storage is a folder, MediaStore a cursor over the video files in it, and the decoder a fixed
 * duration, frame size and frame for each of them.
 */
public class Device {
    /**
     * 3725000 ms is 3725 s, that is 1 h 2 min 5 s, which the app's labels show as 01:02:05.
     */
    public static final int DURATION = 3725000;
    /** Under ThumbnailUtils' mini size, so that it takes the unscaled frame. */
    public static final int WIDTH = 480, HEIGHT = 270;
    /** The last player that the app created. */
    public static MediaPlayer player;

    public static void use(final File storage) {
        // The app then walks the same folder that the fake MediaStore lists.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Only the files present now are registered here; a file made after use needs its own know
        // call.
        for (File video : videos(storage)) {
            know(video.getAbsolutePath());
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The cursor takes the column names the app asks for, but each row holds path then
                // name; MatrixCursor.addRow throws if the projection has any count other than two.
                MatrixCursor cursor = new MatrixCursor(projection);
                // The folder is listed again on each query, so a video made after use appears on
                // the next reload.
                for (File video : videos(storage)) {
                    cursor.addRow(new Object[]{video.getAbsolutePath(), video.getName()});
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                // Writes are ignored: insert returns null, and delete and update report zero rows.
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // The listener runs for each MediaPlayer created, so player always holds the newest one.
        // The shadow's size fields are set by reflection so the player reports 480 by 270.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", WIDTH);
            ReflectionHelpers.setField(shadow, "videoHeight", HEIGHT);
            player = mediaPlayer;
        });
    }

    /** Lets the decoder play and describe the video at path. */
    public static void know(String path) {
        DataSource source = DataSource.toDataSource(path);
        // The second argument is the preparation delay, zero here so preparation finishes without
        // waiting.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(DURATION));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(WIDTH));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(HEIGHT));
        // A 48 by 27 frame, a tenth of the reported size in each direction; one thumbnail check
        // depends on this width.
        Bitmap frame = Bitmap.createBitmap(WIDTH / 10, HEIGHT / 10, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        // Frame times are in microseconds: 3725000 ms × 1000 / 2 = 1862500000 µs, the midpoint.
        // The long literal keeps 3725000000 from overflowing int.
        ShadowMediaMetadataRetriever.addFrame(source, DURATION * 1000L / 2, frame);
    }

    /**
     * Walks dir depth-first and keeps the files that AppUtility.isMediaFile accepts; the order is
     * whatever listFiles gives, unsorted.
     */
    public static List<File> videos(File dir) {
        List<File> found = new ArrayList<>();
        File[] files = dir.listFiles();
        // listFiles gives null for a non-directory or on an I/O error, which yields an empty list.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    found.addAll(videos(file));
                } else if (AppUtility.isMediaFile(file)) {
                    found.add(file);
                }
            }
        }
        return found;
    }

    /** What the user does on the system's permission dialog. */
    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The list of the tab at position, once it has loaded. */
    public static RecyclerView list(ViewPager pages, int position) {
        View page = pages.getChildAt(position);
        // Folders and Search each have their own flipper id; any position other than 0 takes the
        // Search one.
        ViewFlipper flipper = page.findViewById(position == 0 ? R.id.loadFlipper : R.id.filterLoadFlipper);
        // Displayed child 1 counts as loading; the list, message or permit child ends the wait.
        waitFor(() -> flipper.getDisplayedChild() != 1);
        return page.findViewById(R.id.recycleView);
    }

    /** The text of the view with id in each row that the list shows. */
    public static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Reads only the rows the RecyclerView has laid out as children, not every item in its
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Runs the main looper until condition holds, for at most thirty seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, and each round sleeps 10 ms so work off the main
        // looper can progress before the next check.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each round first runs everything due on the main looper, so posted UI updates land
            // before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
