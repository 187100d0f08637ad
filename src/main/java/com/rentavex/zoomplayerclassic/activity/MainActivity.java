/*
 * Builds a three-page tab screen from fixed fragment instances and links the pages to each other
 * through broadcasts rather than direct calls. Selecting Folders or Search sends that list's
 * reload event. The runnable handed to StoragePermitListener starts the service and sends refresh
 * events to those same two lists. Recent gets no broadcast: onResume refills it through the
 * fragment's static fields. The fragment and title arrays share one order, so index i in one names
 * index i in the other.
 */
package com.rentavex.zoomplayerclassic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rentavex.zoomplayerclassic.R;
import com.rentavex.zoomplayerclassic.fragments.FilterFragment;
import com.rentavex.zoomplayerclassic.fragments.FolderFragment;
import com.rentavex.zoomplayerclassic.fragments.RecentFragment;
import com.rentavex.zoomplayerclassic.other.AppUtility;
import com.rentavex.zoomplayerclassic.other.StoragePermitListener;
import com.rentavex.zoomplayerclassic.services.AsyncThumbnailService;

/**
 * Launcher: the folder, search and recent lists in tabs. Once storage may be read and written it
 * starts the thumbnail service and asks the lists to reload.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Made once per activity and returned as they are by getItem; titles must keep the same length
     * and order.
     */
    final Fragment[] fragments = {new FolderFragment(), new FilterFragment(), new RecentFragment()};
    final String[] titles = {"Folders", "Search", "Recent"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // A limit of length minus one (2 here) keeps all three pages attached, so each list stays
        // built while another tab shows.
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // The receivers reload a list only when it isn't showing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 2, Recent, sends nothing here; onResume refreshes that list instead.
                if (tab.getPosition() == 0) {
                    sendBroadcast(new Intent(FolderFragment.EVENT_FRAGMENT_SHOW_MEDIAFOLDER));
                } else if (tab.getPosition() == 1) {
                    sendBroadcast(new Intent(FilterFragment.EVENT_GENERATE_FILTER));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        StoragePermitListener permitListener = new StoragePermitListener(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread runs this at once on the main thread and posts it from any other
                // thread, so the callback may come from either.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startService(new Intent(MainActivity.this, AsyncThumbnailService.class));
                        // Only Folders and Search get refresh events; Recent is not among them.
                        sendBroadcast(new Intent(FolderFragment.EVENT_FOLDER_REFRESH));
                        sendBroadcast(new Intent(FilterFragment.EVENT_REFRESH_FILTER));
                    }
                });
            }
        });
        permitListener.setContext(this);
        permitListener.execute();
    }

    /**
     * Shows the current recent list in the Recent tab, so that a video played from any tab is
     * listed when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Recent's list, adapter and views are static fields; this check skips the refresh while
        // no adapter is set.
        if (RecentFragment.adapter != null) {
            // The list is refilled in place rather than replaced, so the object the static field
            // points to stays the same.
            RecentFragment.videoList.clear();
            RecentFragment.videoList.addAll(new AppUtility(this).getRecentVideos());
            RecentFragment.adapter.notifyDataSetChanged();
            // An empty list shows the message and hides the list; a non-empty list does the
            // reverse.
            boolean none = RecentFragment.videoList.isEmpty();
            RecentFragment.recyclerView.setVisibility(none ? View.GONE : View.VISIBLE);
            RecentFragment.messageTextView.setVisibility(none ? View.VISIBLE : View.GONE);
        }
    }
}
