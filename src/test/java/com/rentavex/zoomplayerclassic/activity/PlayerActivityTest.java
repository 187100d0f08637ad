/*
 * Drives PlayerActivity on one empty clip file registered with the fake decoder, so each open
 * plays a 3725000 ms video at 480 by 270. Each open builds the activity, then swaps its holder
 * field for a SizedSurface that records the size the activity asks for. The zoom and rotation
 * checks compare that size to the screen width and the video's aspect ratio. Touches are built as
 * raw MotionEvents and dispatched to views. The main looper is idled or moved ahead by set times,
 * so posted timers and seeks take effect before each assert.
 */
package com.rentavex.zoomplayerclassic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentavex.zoomplayerclassic.Device;
import com.rentavex.zoomplayerclassic.R;
import com.rentavex.zoomplayerclassic.other.AppUtility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();
    Application app;
    File video;
    ActivityController<PlayerActivity> controller;
    PlayerActivity player;
    /**
     * Shared by the whole test; it keeps only the latest setFixedSize call.
     */
    SizedSurface surface = new SizedSurface();

    /** The device's surface, which here only keeps the size asked of it. */
    static class SizedSurface extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * The last size passed in, zero before any call.
         */
        int width, height;

        @Override
        public void setFixedSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File storage = temporaryFolder.newFolder("storage");
        // The file is created before Device.use, so use finds it and registers its duration and
        // size.
        video = new File(storage, "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        Device.use(storage);
    }

    void open(Intent intent) {
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = controller.get();
        // The holder is swapped after setup, so sizes set during creation go to the old holder and
        // only later ones are recorded.
        ReflectionHelpers.setField(player, "holder", surface);
    }

    void open() {
        open(new Intent(app, PlayerActivity.class).putExtra("video_path", video.getAbsolutePath()));
    }

    /** Seeks as a user's seek would, then lets the decoder finish it. */
    void seek(int position) {
        // Seeks through the recorded MediaPlayer directly, not through the app's controls.
        Device.player.seekTo(position);
        // Idling runs whatever the seek posted to the main looper.
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View view(int id) {
        return player.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A touch event with a finger at x 100 and each of ys. */
    static MotionEvent event(long downTime, long eventTime, int action, float... ys) {
        // One pointer for each y, with ids 0, 1 and so on in order.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ys.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
        for (int i = 0; i < ys.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100;
            coords[i].y = ys[i];
        }
        // x and y precision are 1; meta state, buttons, device, edge flags, source and flags are
        // all zero.
        return MotionEvent.obtain(downTime, eventTime, action, ys.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up carry the same time, so the tap takes no time at all.
        view.dispatchTouchEvent(event(now, now, MotionEvent.ACTION_DOWN, 100));
        view.dispatchTouchEvent(event(now, now, MotionEvent.ACTION_UP, 100));
    }

    /** Two fingers on view, spread apart step by step. */
    void pinch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(now, now, MotionEvent.ACTION_DOWN, 100));
        // The second finger's index, 1, goes into the action's pointer-index bits.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(event(now, now, secondDown, 100, 400));
        // The second finger moves to y 700, 800, 900 and 1000, so the gap grows from 300 to 600,
        // 700, 800 and 900.
        for (int span = 600; span <= 900; span += 100) {
            view.dispatchTouchEvent(event(now, now + span, MotionEvent.ACTION_MOVE, 100, 100 + span));
        }
    }

    @Test
    public void playsTheFileOfARowTapOrOfAViewIntentAndListsItInRecent() {
        open();
        assertTrue(Device.player.isPlaying());
        // 01:02:05 is Device.DURATION in hours, minutes and seconds.
        assertEquals("01:02:05", text(R.id.rightDuration));
        // The ad view is expected to be hidden.
        assertEquals(View.GONE, view(R.id.adView).getVisibility());
        // The slider's range is the duration in milliseconds.
        assertEquals(Device.DURATION, ((SeekBar) view(R.id.durationSlider)).getMax());
        // Opening the file alone puts it at the front of the recent videos.
        assertEquals(video.getAbsolutePath(), new AppUtility(app).getRecentVideos().get(0).getVideoPath());
        controller.pause().stop().destroy();

        File other = new File(video.getParentFile(), "other.mp4");
        Device.know(other.getAbsolutePath());
        // A VIEW intent with a file Uri plays the same way; other.mp4 exists only as decoder data,
        // never on disk.
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(other)));
        assertTrue(Device.player.isPlaying());
        assertEquals(other.getAbsolutePath(), new AppUtility(app).getRecentVideos().get(0).getVideoPath());
        controller.pause().stop().destroy();

        // A content Uri is registered with the decoder under its own string, with no file behind
        // it.
        Uri link = Uri.parse("content://media/external/video/media/7");
        Device.know(link.toString());
        open(new Intent(Intent.ACTION_VIEW, link));
        assertTrue(Device.player.isPlaying());
    }

    @Test
    public void aPlayerScreenOpenedOverAnotherKeepsPlayingWhenTheOtherCloses() {
        open();
        // The first screen and its player are kept before the second open replaces both fields.
        ActivityController<PlayerActivity> first = controller;
        MediaPlayer firstPlayer = Device.player;
        open();
        first.pause().stop().destroy();
        // Destroying the first screen ends only its own player; the second screen's player keeps
        // playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPlayer).getState());
        assertTrue(Device.player.isPlaying());
        view(R.id.pauseAndPlay).performClick();
        assertFalse(Device.player.isPlaying());
    }

    @Test
    public void playPauseRewindFastForwardAndTheSlider() {
        open();
        view(R.id.pauseAndPlay).performClick();
        assertFalse(Device.player.isPlaying());
        assertEquals(View.VISIBLE, view(R.id.pauseView).getVisibility());
        view(R.id.pauseAndPlay).performClick();
        assertTrue(Device.player.isPlaying());
        assertEquals(View.GONE, view(R.id.pauseView).getVisibility());

        // From 100000 ms, fast-forward moves 30000 ms ahead and rewind moves the same amount back;
        // the delta of 50 allows for timing.
        seek(100000);
        // Called directly with a null view, in place of a button click.
        player.fastForward(null);
        idle();
        assertEquals(130000, Device.player.getCurrentPosition(), 50);
        player.rewind(null);
        idle();
        assertEquals(100000, Device.player.getCurrentPosition(), 50);

        SeekBar slider = (SeekBar) view(R.id.durationSlider);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        // Start and stop tracking wrap the progress change as a user's drag would; the player
        // lands on 200000 after the stop.
        listener.onStartTrackingTouch(slider);
        slider.setProgress(200000);
        listener.onStopTrackingTouch(slider);
        idle();
        assertEquals(200000, Device.player.getCurrentPosition(), 50);
    }

    @Test
    public void theZoomSliderAndAPinchResizeThePictureInItsAspectRatio() {
        open();
        SeekBar zoom = (SeekBar) view(R.id.zoomSlide);
        int screenWidth = player.getActualScreenWidth();
        // The zoom range is five screen widths of extra width.
        assertEquals(screenWidth * 5, zoom.getMax());
        // Progress adds to the screen width: for width W the surface is W + 160 wide and (W + 160)
        // × 270 / 480 high in integer division.
        zoom.setProgress(160);
        assertEquals(screenWidth + 160, surface.width);
        assertEquals((screenWidth + 160) * Device.HEIGHT / Device.WIDTH, surface.height);

        pinch(view(R.id.surfaceView));
        // Spreading the fingers raises the zoom above 160, and the surface follows the new
        // progress.
        assertTrue(zoom.getProgress() > 160);
        assertEquals(screenWidth + zoom.getProgress(), surface.width);
        assertEquals(surface.width * Device.HEIGHT / Device.WIDTH, surface.height);
    }

    @Test
    public void lockModeHidesTheControlsAndTakesOnlyUnlockOrATripleTap() {
        open();
        View controls = view(R.id.controlContainer);
        View unlock = view(R.id.unlockButton);
        // Lock hides the controls and shows only the unlock button.
        view(R.id.lockButton).performClick();
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.VISIBLE, unlock.getVisibility());

        View surfaceView = view(R.id.surfaceView);
        // Two quick taps neither show the controls nor pause; a third tap at the same moment
        // pauses.
        tap(surfaceView);
        tap(surfaceView);
        assertEquals(View.GONE, controls.getVisibility());
        assertTrue(Device.player.isPlaying());
        tap(surfaceView);
        assertFalse(Device.player.isPlaying());
        // After a 400 ms gap, two more taps leave playback paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        tap(surfaceView);
        tap(surfaceView);
        assertFalse(Device.player.isPlaying());

        unlock.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.GONE, unlock.getVisibility());
        // Once unlocked, three taps no longer toggle playback, which stays paused.
        tap(surfaceView);
        tap(surfaceView);
        tap(surfaceView);
        assertFalse(Device.player.isPlaying());
    }

    void menu(int item) {
        // Opens the popup and calls the item's click listener directly instead of tapping the
        // item.
        view(R.id.dropdown_menu).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void speedAndPitchStepByATenthBetweenHalfAndOneAndAHalf() {
        open();
        menu(R.id.pitch_speed);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView speed = dialog.findViewById(R.id.displayView1);
        TextView pitch = dialog.findViewById(R.id.displayView2);
        // Speed starts at 1, and each tap changes it by 0.1.
        assertEquals("1", speed.getText().toString());
        dialog.findViewById(R.id.sp_faster_btn).performClick();
        assertEquals("1.1", speed.getText().toString());
        // Ten slower taps from 1.1 would reach 0.1 but stop at 0.5; ten higher-pitch taps add up
        // to a full 1.0 but stop at 1.5.
        for (int i = 0; i < 10; i++) {
            dialog.findViewById(R.id.sp_slow_btn).performClick();
            dialog.findViewById(R.id.p_hign_btn).performClick();
        }
        assertEquals("0.5", speed.getText().toString());
        assertEquals("1.5", pitch.getText().toString());
        // Changing speed and pitch keeps playback going.
        assertTrue(Device.player.isPlaying());
    }

    @Test
    public void abRepeatReturnsToAOncePlaybackPassesB() {
        open();
        // Paused first, so the position moves only with the seeks below.
        view(R.id.pauseAndPlay).performClick();
        menu(R.id.ab_repeat);
        View controls = view(R.id.ab_repeatControls);
        assertEquals(View.VISIBLE, controls.getVisibility());
        Button start = (Button) view(R.id.repeat_ab_start);
        Button end = (Button) view(R.id.repeat_ab_end);

        // At 60000 ms, A takes the position and shows it as 00:01:00.
        seek(60000);
        start.performClick();
        assertEquals("00:01:00", start.getText().toString());
        // A B at 30000, before A, is refused, and the button keeps its label B.
        seek(30000);
        end.performClick();
        assertEquals("B", end.getText().toString());
        // B at 120000, after A, is accepted.
        seek(120000);
        end.performClick();
        assertEquals("00:02:00", end.getText().toString());
        // Seeking past B to 121000 and moving ahead 5 ms sends playback back to A at 60000.
        seek(121000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        assertEquals(60000, Device.player.getCurrentPosition(), 50);

        // Tapping A and then B again clears both back to their letters; afterwards a seek past the
        // old B stays where it is.
        start.performClick();
        end.performClick();
        assertEquals("A", start.getText().toString());
        assertEquals("B", end.getText().toString());
        seek(300000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        assertEquals(300000, Device.player.getCurrentPosition(), 50);
        view(R.id.close_ab_repeat).performClick();
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void theControlsHideAboutFourSecondsAfterTheLastTouchOnlyWhilePlaying() {
        open();
        View controls = view(R.id.controlContainer);
        // A tap at 3500 ms restarts the timer: 3000 ms after it the controls still show, and 5000
        // ms after it they are hidden, so the delay lies between 3 and 5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        tap(view(R.id.surfaceView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, controls.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, controls.getVisibility());

        // The tap shows the controls again; pausing then keeps them up through 6 seconds.
        tap(view(R.id.surfaceView));
        view(R.id.pauseAndPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(View.VISIBLE, controls.getVisibility());

        // While the activity is stopped, autoHideCount stays the same over 5 seconds, so the hide
        // timer isn't running.
        controller.pause().stop();
        int ticks = player.autoHideCount;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(ticks, player.autoHideCount);
        controller.restart().resume();
        // After resuming, playing again lets the controls hide within 5 seconds.
        view(R.id.pauseAndPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void rotationRefitsThePictureAndThePositionSurvivesRecreation() {
        open();
        int width = player.getActualScreenWidth();
        // Copies the current configuration so that only the orientation changes.
        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // In landscape the picture is half the width read before the change, and its height is
        // that width × 270 / 480.
        assertEquals(width / 2, surface.width);
        assertEquals(width / 2 * Device.HEIGHT / Device.WIDTH, surface.height);

        seek(90000);
        // recreate builds a new activity; the newest player still sits at 90000 ms.
        controller.recreate();
        assertNotSame(player, controller.get());
        assertEquals(90000, Device.player.getCurrentPosition(), 50);
    }

    @Test
    public void aPlaybackErrorShowsOneDialogWhoseOkClosesThePlayerWhenNothingPlays() {
        open();
        shadowOf(Device.player).invokeErrorListener(1, 0);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.player_error_message), shadowOf(first).getMessage().toString());
        // A second error while the first dialog is open shows no new one: the latest dialog is the
        // same object.
        shadowOf(Device.player).invokeErrorListener(1, 0);
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(Device.player.isPlaying());
        // OK with nothing playing finishes the activity.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void thePlayAndPauseBroadcastsPauseAndPlay() {
        open();
        // A closed screen comes first, so the broadcasts must reach the screen that is open now.
        controller.pause().stop().destroy();
        open();
        // The broadcast goes through the application and is delivered when the looper idles.
        app.sendBroadcast(new Intent(PlayerActivity.EVENT_MEDIA_PAUSE));
        idle();
        assertFalse(Device.player.isPlaying());
        assertEquals(View.VISIBLE, view(R.id.pauseView).getVisibility());
        app.sendBroadcast(new Intent(PlayerActivity.EVENT_MEDIA_PLAY));
        idle();
        assertTrue(Device.player.isPlaying());
        assertEquals(View.GONE, view(R.id.pauseView).getVisibility());
    }

    @Test
    public void touchesOnTheOuterScrollViewReachTheInnerOne() {
        open();
        List<Integer> reached = new ArrayList<>();
        // List.add returns true, so the listener consumes each event while it records the action.
        view(R.id.vertical).setOnTouchListener((v, event) -> reached.add(event.getAction()));
        // A tap on the outer scroll view must pass both down and up to the inner one.
        tap(view(R.id.horizontal));
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), reached);
    }
}
