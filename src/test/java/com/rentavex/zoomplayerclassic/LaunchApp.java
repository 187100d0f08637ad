/*
 * launch builds the fake device, grants storage, starts MainActivity and waits for the Search list
 * before printing. For the play step it clicks each row whose name ends the given path and reads
 * the intent that the click recorded. It builds PlayerActivity from that intent, then brings the
 * main activity back so its resume refills Recent. print waits for both lists and for every row's
 * duration text. printShown and collect turn the visible text under each page into printed lines.
 */
package com.rentavex.zoomplayerclassic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rentavex.zoomplayerclassic.activity.MainActivity;
import com.rentavex.zoomplayerclassic.activity.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric, the Android host here, on the videos in the folder that
 * -Dvideos names, and prints each tab's rows; with -Dplay=FILE it then opens that video as a tap on
 * its Search row would, prints the player's position and duration labels and, back on the list,
 * the Recent tab. Left out of the test run; the README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        // Without -Dvideos the current directory is scanned; making the path absolute matches the
        // absolute paths in the fake MediaStore rows.
        Device.use(new File(System.getProperty("videos", ".")).getAbsoluteFile());
        // The grant comes before setup, so the first load already finds storage permitted.
        Device.grantStorage();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pages = main.get().findViewById(R.id.viewPager);
        TabLayout tabs = main.get().findViewById(R.id.tabLayout);
        RecyclerView search = Device.list(pages, 1);
        print(tabs, pages);

        String play = System.getProperty("play");
        if (play == null) {
            return;
        }
        String path = new File(play).getAbsolutePath();
        for (int i = 0; i < search.getChildCount(); i++) {
            // Rows show only a file name, so a row matches when the path ends with a separator
            // followed by that name.
            if (path.endsWith(File.separator + Device.rows(search, R.id.medianame_textView).get(i))) {
                search.getChildAt(i).performClick();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // The click only records an intent with the shadow; the player screen is built from it by
        // hand below.
        Intent tap = shadowOf(app).getNextStartedActivity();
        // No intent, or one for another file, means no Search row matched the path.
        if (tap == null || !path.equals(tap.getStringExtra("video_path"))) {
            throw new IllegalArgumentException("Search lists no " + path);
        }
        // Main is paused and stopped as it would be behind the player, so the restart below runs
        // onResume and refreshes Recent.
        main.pause().stop();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, tap).setup();
        PlayerActivity screen = player.get();
        // Advances the main looper by two seconds so updates posted for the labels run before they
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("== Player: " + path);
        System.out.println(((TextView) screen.findViewById(R.id.leftDuration)).getText() + " / "
                + ((TextView) screen.findViewById(R.id.rightDuration)).getText());
        player.pause().stop().destroy();
        main.restart().start().resume();
        print(tabs, pages);
    }

    static void print(TabLayout tabs, ViewPager pages) {
        // The Folders list is waited for and then discarded, so both pages have left the loading
        // state before printing.
        Device.list(pages, 0);
        RecyclerView search = Device.list(pages, 1);
        // Lets the rows' previews finish.
        Device.waitFor(() -> !Device.rows(search, R.id.duration_textView).contains(""));
        // Page i is printed under tab i's title.
        for (int i = 0; i < pages.getChildCount(); i++) {
            System.out.println("== " + tabs.getTabAt(i).getText());
            printShown(pages.getChildAt(i));
        }
    }

    /** Prints the text that the screen shows under view, a list's rows one a line. */
    static void printShown(View view) {
        // A hidden view prints nothing, nor does anything under it; edit boxes are skipped so the
        // search field's text isn't printed as a line.
        if (view.getVisibility() != View.VISIBLE || view instanceof EditText) {
            return;
        }
        // The list case comes before the general ViewGroup case, so each row becomes one joined
        // line rather than one line per text.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> row = new ArrayList<>();
                collect(list.getChildAt(i), row);
                System.out.println(String.join(" | ", row));
            }
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printShown(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Gathers the trimmed text of every TextView under view in tree order; unlike printShown, it
     * ignores visibility and includes edit boxes.
     */
    static void collect(View view, List<String> row) {
        if (view instanceof TextView) {
            row.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
