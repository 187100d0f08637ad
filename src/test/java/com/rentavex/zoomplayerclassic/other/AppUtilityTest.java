/*
 * Checks AppUtility's recent-video list and its media-file test and count, using a fresh
 * Robolectric application and a temporary folder. Recent entries are ordered newest first and
 * capped at thirty, and re-adding a path moves it to the front instead of listing it twice.
 */
package com.rentavex.zoomplayerclassic.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUtilityTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    @Test
    public void recentKeepsTheNewestThirtyFirstWithNoneTwice() {
        AppUtility utility = new AppUtility(RuntimeEnvironment.getApplication());
        assertTrue(utility.getRecentVideos().isEmpty());
        for (int i = 0; i < 32; i++) {
            Video video = new Video();
            video.setVideoPath("/v/" + i + ".mp4");
            utility.addRecentVideo(video);
        }
        Video again = new Video();
        again.setVideoPath("/v/10.mp4");
        // After 32 adds, the list holds /v/31 down to /v/2, since 0 and 1 were dropped. Re-adding
        // /v/10 lifts it to the front and removes its old place, so 30 entries remain and /v/2
        // stays last.
        utility.addRecentVideo(again);
        List<Video> recent = utility.getRecentVideos();
        assertEquals(30, recent.size());
        assertEquals("/v/10.mp4", recent.get(0).getVideoPath());
        assertEquals("/v/31.mp4", recent.get(1).getVideoPath());
        assertEquals("/v/2.mp4", recent.get(29).getVideoPath());
    }

    @Test
    public void videosAreFilesWithAVideoEndingCountedInTheirOwnFolderOnly() throws Exception {
        File folder = temporaryFolder.newFolder("f");
        for (String name : new String[]{"a.mp4", "b.webm", "c.3gp", "d.MP4", "e.txt"}) {
            new File(folder, name).createNewFile();
        }
        new File(folder, "sub.mkv").mkdir();
        new File(folder, "sub.mkv/f.mp4").createNewFile();
        assertTrue(AppUtility.isMediaFile(new File(folder, "a.mp4")));
        assertFalse(AppUtility.isMediaFile(new File(folder, "d.MP4")));
        assertFalse(AppUtility.isMediaFile(new File(folder, "sub.mkv")));
        // Only a.mp4, b.webm and c.3gp count. d.MP4 fails on case, e.txt fails on its ending, and
        // the sub.mkv folder and the f.mp4 inside it are both skipped. A missing folder counts as
        // 0.
        assertEquals(3, AppUtility.getMediaCount(folder));
        assertEquals(0, AppUtility.getMediaCount(new File(folder, "missing")));
    }
}
