/*
 * Lists the media files found on the device, filters them by typed text and opens the chosen one
 * in PlayerActivity. PrepareFilter collects paths off the main thread by merging a MediaStore
 * video query with a recursive walk of external storage. Then, on the main thread, it builds the
 * list for the current filter text and rebuilds it on each text change. A ViewFlipper shows child
 * 1 during a scan, child 0 with a refresh button when nothing was found, and child 2 otherwise. A
 * receiver registered from onCreate to onDestroy reruns the scan when it gets either of the two
 * action strings.
 */
package com.rentavex.zoomplayerclassic.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavex.zoomplayerclassic.R;
import com.rentavex.zoomplayerclassic.activity.PlayerActivity;
import com.rentavex.zoomplayerclassic.other.AppUtility;
import com.rentavex.zoomplayerclassic.other.MediaPreviewAsync;
import com.rentavex.zoomplayerclassic.other.RecycleClickInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterFragment extends Fragment {

    public static final String EVENT_GENERATE_FILTER = "com.rentavex.zoomplayerclassic.fragments.EVENT_GENERATE_FILTER";
    public static final String EVENT_REFRESH_FILTER = "com.rentavex.zoomplayerclassic.fragments.EVENT_REFRESH_FILTER";
    RecyclerView recyclerView;
    EditText editText;
    /**
     * bodyList holds every path from the last scan. filterBodyList is refilled in place by
     * getFilter, and that same instance backs the adapter and is read by the click handler, so
     * clicked positions match the rows shown.
     */
    ArrayList<String> bodyList = new ArrayList<>();
    ArrayList<String> filterBodyList = new ArrayList<>();
    Context context;
    RecycleFilterAdapter adapter;
    View view;
    ViewFlipper filterLoadFlipper;
    Button refreshBtn;
    /**
     * Rebuilt by getAllMedia and appended to by walkDir, which needs it to be non-null.
     */
    ArrayList<String> downloadedVideoList;
    FilterFragReceiver receiver;
    /**
     * Sorts by file name alone, ignoring case and directory; for example, "/b/apple.mp4" comes
     * before "/a/Zoo.mp4" because "apple.mp4" is less than "zoo.mp4".
     */
    Comparator<String> myComparator = new Comparator<String>() {
        public int compare(String m1, String m2) {
            File f1 = new File(m1);
            File f2 = new File(m2);
            return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for registerReceiver in onCreate, which runs after onAttach.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(EVENT_GENERATE_FILTER);
        filter.addAction(EVENT_REFRESH_FILTER);
        receiver = new FilterFragReceiver();
        // Registered on the attached context; onDestroy unregisters the same receiver.
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_filter, container, false);
        editText = view.findViewById(R.id.filterText);
        recyclerView = view.findViewById(R.id.recycleView);
        filterLoadFlipper = view.findViewById(R.id.filterLoadFlipper);
        refreshBtn = view.findViewById(R.id.refreshBtn);
        // A scan starts each time the view is created.
        setUpRecycleViewOverall();
        return view;
    }

    public void setUpRecycleViewOverall() {
        // Each call starts a new task; AsyncTask's default executor is serial, so repeated calls
        // run one after another.
        new PrepareFilter().execute();
    }

    /**
     * Matches case-insensitively anywhere in the full path, not just the name: "MOVIE" matches
     * "/Movies/a.avi", and "" matches every path. The shared list is cleared and returned, not a
     * copy.
     */
    public ArrayList<String> getFilter(CharSequence character) {

        filterBodyList.clear();

        for (String data : bodyList) {
            if (data.toLowerCase().contains(String.valueOf(character).toLowerCase()))
                filterBodyList.add(data);
        }
        return filterBodyList;

    }

    /**
     * Depth-first recursion. listFiles returns null for a directory it cannot read, and that
     * directory is skipped. The contains check keeps paths that the MediaStore step already added
     * from being repeated.
     */
    public void walkDir(File dir) {
        File listFile[] = dir.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    walkDir(listFile[i]);
                } else {
                    if (AppUtility.isMediaFile(listFile[i])) {
                        String path = listFile[i].getAbsolutePath();
                        if (!downloadedVideoList.contains(path)) {
                            downloadedVideoList.add(path);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the background thread. The HashSet removes duplicate cursor rows, and only paths
     * accepted by isMediaFile are kept before the walk adds files that MediaStore did not return.
     */
    public ArrayList<String> getAllMedia() {

        final String[] columns = {MediaStore.Video.Media.DATA
                , MediaStore.Video.Media.DISPLAY_NAME};
        Set<String> videoItemHashSet = new HashSet<>();

        // Try-with-resources closes the cursor. A null cursor or an exception from reading rows is
        // caught below, leaving the set with whatever was added so far.
        try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,
                null, null)) {
            cursor.moveToFirst();
            // On an empty result the body still runs once, and the exception it raises is handled
            // by the catch, so the set stays empty.
            do {
                videoItemHashSet.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)));
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // HashSet order is unspecified; the sort below sets the final order.
        ArrayList<String> videoList = new ArrayList<>(videoItemHashSet);

        downloadedVideoList = new ArrayList<>();

        for (String st : videoList) {
            if (AppUtility.isMediaFile(new File(st)))
                downloadedVideoList.add(st);
        }

        // Starts at the external storage root to reach files that the query did not list.
        walkDir(Environment.getExternalStorageDirectory());

        Collections.sort(downloadedVideoList, myComparator);

        return downloadedVideoList;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch views, while doInBackground
     * only replaces bodyList.
     */
    class PrepareFilter extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Child 1 is shown for the whole scan.
            filterLoadFlipper.setDisplayedChild(1);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bodyList = getAllMedia();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An empty query fills the list with every path.
            queryRecycleView("");

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change rebuilds the adapter from the full text typed so far.
                    queryRecycleView(String.valueOf(s));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        /**
         * Replaces the layout manager and adapter on every call, but the item count check keeps
         * the divider from being added more than once.
         */
        private void queryRecycleView(String command) {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
            // add the divider only once
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(decoration);
            }
            adapter = new RecycleFilterAdapter(context, getFilter(command));

            adapter.setRecycleClickInterface(new RecycleClickInterface() {
                @Override
                public void onItemClick(int pos) {
                    Intent intent = new Intent(context, PlayerActivity.class);
                    // Reads the shared filtered list at the clicked position and passes the path
                    // as the "video_path" extra.
                    intent.putExtra("video_path", filterBodyList.get(pos));
                    startActivity(intent);
                }

                @Override
                public void onLongItemClick(int pos) {

                }
            });
            recyclerView.setAdapter(adapter);

            // Checks the full scan, not the filtered list, so a filter with no matches still shows
            // child 2 with an empty list.
            if (bodyList.isEmpty()) {
                filterLoadFlipper.setDisplayedChild(0);
                refreshBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The refresh button reruns the whole scan.
                        setUpRecycleViewOverall();
                    }
                });
            } else {
                filterLoadFlipper.setDisplayedChild(2);
            }
        }
    }

    /**
     * Keeps the list it is given by reference, so refilling filterBodyList changes its data
     * directly.
     */
    class RecycleFilterAdapter extends RecyclerView.Adapter<RecycleFilterAdapter.ViewHolder> {
        List<String> downloadedData;
        Context context;
        RecycleClickInterface recycleClickInterface;

        public RecycleFilterAdapter(Context context, List<String> downloadedData) {
            this.context = context;
            this.downloadedData = downloadedData;
        }

        public void setRecycleClickInterface(RecycleClickInterface recycleClickInterface) {
            this.recycleClickInterface = recycleClickInterface;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated with a null parent, so the inflater does not turn layout_ attributes on the
            // row's root into layout params.
            LayoutInflater inflater =
                    LayoutInflater.from(context);

            // Inflate the layout

            View itemView = inflater.inflate(R.layout.filter_row, null, false);

            // Return a new holder instance

            ViewHolder viewHolder = new ViewHolder(itemView);

            return viewHolder;
        }

        /**
         * Forwards taps with getLayoutPosition. recycleClickInterface must be set before a tap, as
         * queryRecycleView does before attaching the adapter.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            LinearLayout parent;
            ImageView imageView;
            TextView nameView, detailView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.mediaImageView);
                nameView = itemView.findViewById(R.id.medianame_textView);
                detailView = itemView.findViewById(R.id.duration_textView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                recycleClickInterface.onItemClick(getLayoutPosition());
            }

            @Override
            public boolean onLongClick(View view) {
                recycleClickInterface.onLongItemClick(getLayoutPosition());
                // Returning true consumes the long click, so no plain click follows.
                return true;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder vHolder, final int i) {
            // A thumbnail found in the cache is used directly, along with its cached details.
            // Otherwise MediaPreviewAsync is started for this row's image and detail views. The
            // image view is tagged with the file's path in both branches.
            AppUtility utility = new AppUtility(context);

            File file = new File(downloadedData.get(i));
            vHolder.nameView.setText(file.getName());
            if (utility.isThumbnailAvailableFor(file)) {
                try {
                    vHolder.imageView.setImageBitmap(utility.getSavedThumbnail(file));
                    vHolder.imageView.setTag(file.getAbsolutePath());
                    vHolder.detailView.setText(utility.getCachedDetails(file));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                vHolder.imageView.setTag(file.getAbsolutePath());
                MediaPreviewAsync mediaPreviewAsync = new MediaPreviewAsync(vHolder.imageView);
                mediaPreviewAsync.setContext(context);
                mediaPreviewAsync.setTextView(vHolder.detailView);
                mediaPreviewAsync.execute(vHolder.imageView);
            }
        }

        @Override
        public int getItemCount() {
            return downloadedData.size();
        }
    }

    class FilterFragReceiver extends BroadcastReceiver {
        /**
         * A receiver registered without a handler runs on the main thread, so it can read the
         * flipper and start a task.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (EVENT_GENERATE_FILTER.equals(intent.getAction())) {
                // Child 2 means a list is already shown, so a generate event only causes a scan
                // while the empty or scanning view is up; a refresh event always rescans.
                if (filterLoadFlipper.getDisplayedChild() != 2) {
                    setUpRecycleViewOverall();
                }
            } else if (EVENT_REFRESH_FILTER.equals(intent.getAction())) {
                setUpRecycleViewOverall();
            }
        }
    }
}
