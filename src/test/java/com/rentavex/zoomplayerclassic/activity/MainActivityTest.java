/*
 * Drives MainActivity end to end under Robolectric with Device's fake storage. Each test makes
 * empty files under a temporary storage folder and registers them with the fake decoder. It then
 * grants or withholds storage, builds the activity and idles the looper until the tab lists reach
 * the expected rows. The checks cover tab reloads, the order of folders and search results, the
 * empty and permission states, the player intent, Recent after playback, row details and
 * thumbnails, receiver cleanup, and the thumbnail service's broadcasts.
 */
package com.rentavex.zoomplayerclassic.activity;

import static com.rentavex.zoomplayerclassic.Device.rows;
import static com.rentavex.zoomplayerclassic.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.rentavex.zoomplayerclassic.Device;
import com.rentavex.zoomplayerclassic.R;
import com.rentavex.zoomplayerclassic.fragments.FolderFragment;
import com.rentavex.zoomplayerclassic.other.AppUtility;
import com.rentavex.zoomplayerclassic.services.AsyncThumbnailService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();
    /**
     * A new folder for each test, which Device.use points external storage at.
     */
    File storage;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        storage = temporaryFolder.newFolder("storage");
        Device.use(storage);
    }

    /**
     * Creates an empty file at a path relative to storage, with its parent folders, and registers
     * it with the decoder, because use has already run.
     */
    File video(String path) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        Device.know(file.getAbsolutePath());
        return file;
    }

    MainActivity start() {
        // setup runs create, start and resume, so both the storage check and onResume's Recent
        // refresh happen before this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The list of the tab at position, once it has loaded. */
    RecyclerView list(MainActivity activity, int position) {
        return Device.list(activity.findViewById(R.id.viewPager), position);
    }

    @Test
    public void startsOnThreeTabsWhoseSelectionReloadsAListThatIsNotShowing() throws Exception {
        Device.grantStorage();
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Folders", tabs.getTabAt(0).getText());
        assertEquals("Search", tabs.getTabAt(1).getText());
        assertEquals("Recent", tabs.getTabAt(2).getText());

        // Search starts with no rows because the video is made only after startup.
        RecyclerView found = list(activity, 1);
        RecyclerView folders = list(activity, 0);
        assertEquals(0, found.getChildCount());
        video("Movies/a.mp4");
        // Selecting the tab sends its reload broadcast, and the fake MediaStore lists the folder
        // again, so the new file appears.
        tabs.getTabAt(1).select();
        waitFor(() -> found.getChildCount() == 1);
        // Going back to Folders reloads that list the same way.
        tabs.getTabAt(0).select();
        waitFor(() -> folders.getChildCount() == 1);
    }

    @Test
    public void foldersListEachFolderWithItsCountAndPathSortedByName() throws Exception {
        video("Movies/b.mp4");
        video("Movies/a.mkv");
        video("camera/c.mp4");
        // A non-media file next to the videos must not count toward the folder.
        new File(storage, "Movies/notes.txt").createNewFile();
        Device.grantStorage();
        RecyclerView folders = list(start(), 0);
        waitFor(() -> folders.getChildCount() == 2);
        // camera before Movies shows the sort ignores case: by character codes, capital M would
        // come first.
        assertEquals(Arrays.asList("camera", "Movies"), rows(folders, R.id.foldname_textView));
        // One video takes the singular word, two the plural.
        assertEquals(Arrays.asList("1 video", "2 videos"), rows(folders, R.id.count_textView));
        // The location row holds the folder's absolute path.
        assertEquals(new File(storage, "camera").getAbsolutePath(), rows(folders, R.id.location_textView).get(0));
    }

    @Test
    public void withNoVideosFoldersShowTheMessageAndRefreshLoadsAgain() throws Exception {
        Device.grantStorage();
        MainActivity activity = start();
        RecyclerView folders = list(activity, 0);
        ViewFlipper flipper = activity.findViewById(R.id.loadFlipper);
        // With nothing under storage, the flipper shows the message page.
        assertEquals(R.id.messageParent, flipper.getCurrentView().getId());
        video("Movies/a.mp4");
        activity.findViewById(R.id.messageParent).findViewById(R.id.refreshBtn).performClick();
        // Child 2 is the list page; the refresh button reloads and leaves the message behind.
        waitFor(() -> flipper.getDisplayedChild() == 2 && folders.getChildCount() == 1);
        assertEquals(Collections.singletonList("Movies"), rows(folders, R.id.foldname_textView));
    }

    @Test
    public void withoutStoragePermissionThePermitButtonAsksAndTheGrantReloads() throws Exception {
        MainActivity activity = start();
        RecyclerView folders = list(activity, 0);
        ViewFlipper flipper = activity.findViewById(R.id.loadFlipper);
        // Without a grant, the flipper starts on child 3, the permit page.
        assertEquals(3, flipper.getDisplayedChild());
        // The video exists before the grant, so the reload that follows has a row to show.
        video("Movies/a.mp4");

        activity.findViewById(R.id.permitBtn).performClick();
        Intent asked = shadowOf(app).getNextStartedActivity();
        // The button starts TedPermission's activity, which is built by hand from the recorded
        // intent.
        assertEquals(TedPermissionActivity.class.getName(), asked.getComponent().getClassName());
        TedPermissionActivity dialog = Robolectric.buildActivity(TedPermissionActivity.class, asked).setup().get();
        // The shadow grant comes before the result callback, so any later permission check sees it
        // granted.
        Device.grantStorage();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both results are 0, the value of PERMISSION_GRANTED.
        dialog.onRequestPermissionsResult(10, permissions, new int[]{0, 0});
        assertEquals("Permission Granted Successfully!", ShadowToast.getTextOfLatestToast());

        waitFor(() -> flipper.getDisplayedChild() == 2 && folders.getChildCount() == 1);
        // The grant also starts the thumbnail service, which the shadow only records.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AsyncThumbnailService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void tappingAFolderListsItsVideosAndTappingOneOpensThePlayer() throws Exception {
        video("Movies/b.mp4");
        File first = video("Movies/A.mp4");
        video("Other/c.mp4");
        Device.grantStorage();
        MainActivity activity = start();
        RecyclerView folders = list(activity, 0);
        waitFor(() -> folders.getChildCount() == 2);
        // Child 0 is Movies, sorted before Other; tapping it opens a dialog with that folder's
        // videos.
        folders.getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView videos = sheet.findViewById(R.id.mediaRecycleView);
        waitFor(() -> videos.getChildCount() == 2);
        // Only the two Movies videos appear; Other's c.mp4 does not.
        assertEquals(Arrays.asList("A.mp4", "b.mp4"), rows(videos, R.id.medianame_textView));
        videos.getChildAt(0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The path travels in the video_path extra as an absolute path.
        assertEquals(first.getAbsolutePath(), play.getStringExtra("video_path"));
    }

    @Test
    public void searchListsEveryVideoByNameAndTypingNarrowsItIgnoringCase() throws Exception {
        video("x/b.mp4");
        video("y/a.mp4");
        File match = video("y/Beach.mkv");
        Device.grantStorage();
        MainActivity activity = start();
        RecyclerView found = list(activity, 1);
        waitFor(() -> found.getChildCount() == 3);
        // All three videos from both folders. b.mp4 before Beach.mkv fits a case-blind order ('.'
        // sorts below 'e'), while character codes would put capital B first.
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "Beach.mkv"), rows(found, R.id.medianame_textView));

        ((EditText) activity.findViewById(R.id.filterText)).setText("bEA");
        waitFor(() -> found.getChildCount() == 1);
        assertEquals(Collections.singletonList("Beach.mkv"), rows(found, R.id.medianame_textView));
        found.getChildAt(0).performClick();
        assertEquals(match.getAbsolutePath(), shadowOf(app).getNextStartedActivity().getStringExtra("video_path"));
    }

    @Test
    public void recentListsThePlayedVideosNewestFirstWhenTheUserComesBack() throws Exception {
        File first = video("a/first.mp4");
        File second = video("a/second.mp4");
        Device.grantStorage();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recent is the third page; its list and message are looked up inside that page.
        View page = ((ViewPager) controller.get().findViewById(R.id.viewPager)).getChildAt(2);
        RecyclerView recent = page.findViewById(R.id.recycleView);
        View message = page.findViewById(R.id.recentTextView);
        // Nothing has been played yet, so Recent shows its message and hides the list.
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, recent.getVisibility());

        // Pausing and stopping main stands for the player screen covering it.
        controller.pause().stop();
        for (File played : new File[]{first, second}) {
            Intent intent = new Intent(app, PlayerActivity.class).putExtra("video_path", played.getAbsolutePath());
            // Each full player lifecycle adds its file to the recent videos.
            Robolectric.buildActivity(PlayerActivity.class, intent).setup().pause().stop().destroy();
        }
        // Resuming runs onResume, which refills the Recent list.
        controller.restart().start().resume();
        waitFor(() -> recent.getChildCount() == 2);
        assertEquals(View.GONE, message.getVisibility());
        // Newest first: second was played last.
        assertEquals(Arrays.asList("second.mp4", "first.mp4"), rows(recent, R.id.medianame_textView));
        // Child 1 is first.mp4, so the intent must carry its path.
        recent.getChildAt(1).performClick();
        assertEquals(first.getAbsolutePath(), shadowOf(app).getNextStartedActivity().getStringExtra("video_path"));
    }

    @Test
    public void rowsShowTheDurationAndFrameSizeFromTheCacheOrBuildThem() throws Exception {
        File video = video("a/clip.mp4");
        AppUtility utility = new AppUtility(app);
        Device.grantStorage();
        RecyclerView found = list(start(), 1);
        // The duration text starts empty and is filled once the details are built.
        waitFor(() -> found.getChildCount() == 1 && rows(found, R.id.duration_textView).get(0).length() > 0);
        // 01:02:05 is Device.DURATION and 480X270 is the decoder's frame size; the text ends with
        // a newline.
        assertEquals("Duration 01:02:05\uD83D\uDD0E480X270\n", rows(found, R.id.duration_textView).get(0));
        assertTrue(utility.isThumbnailAvailableFor(video));
        // The saved thumbnail is half the 48-pixel frame: 480 / 10 / 2 = 24.
        assertEquals(Device.WIDTH / 10 / 2, utility.getSavedThumbnail(video).getWidth());
    }

    @Test
    public void closingTheListsLeavesNoReceiverOfTheirsBehind() {
        Device.grantStorage();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        list(controller.get(), 1);
        controller.pause().stop().destroy();
        // Every receiver registered during the session must be unregistered by destroy.
        assertEquals(Collections.emptyList(), shadowOf(app).getRegisteredReceivers());
    }

    @Test
    public void theThumbnailServiceCachesEveryVideoAndShowsItsProgress() throws Exception {
        File[] videos = {video("a/one.mp4"), video("b/two.mp4")};
        Device.grantStorage();
        MainActivity activity = start();
        // Waiting for Folders lets the activity's own startup load finish before the service runs.
        list(activity, 0);
        LinearLayout prepare = activity.findViewById(R.id.prepareParent);
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        // The progress panel stays hidden until the service starts.
        assertEquals(View.GONE, prepare.getVisibility());
        // The service is created directly, because startService only records the intent.
        Robolectric.buildService(AsyncThumbnailService.class).create();
        // With two videos the bar's maximum is 2; it is expected to stop at 1 with the panel
        // hidden again.
        waitFor(() -> progress.getMax() == 2 && progress.getProgress() == 1 && prepare.getVisibility() == View.GONE);
        AppUtility utility = new AppUtility(app);
        for (File video : videos) {
            assertTrue(utility.isThumbnailAvailableFor(video));
            assertTrue(utility.getCachedDetails(video).startsWith("Duration 01:02:05"));
        }
        List<String> sent = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            // Only EVENT_CODE actions are kept, minus the per-thumbnail update, leaving start, one
            // progress per video, and done.
            if (broadcast.getAction().contains("EVENT_CODE") && !broadcast.getAction().equals(FolderFragment.EVENT_CODE_THUMBNAIL_UPDATE)) {
                sent.add(broadcast.getAction());
            }
        }
        assertEquals(Arrays.asList(FolderFragment.EVENT_CODE_START_PROGRESS, FolderFragment.EVENT_CODE_PROGRESS,
                FolderFragment.EVENT_CODE_PROGRESS, FolderFragment.EVENT_CODE_DONE), sent);
    }
}
