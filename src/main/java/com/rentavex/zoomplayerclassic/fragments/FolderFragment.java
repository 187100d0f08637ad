/*
 * Lists the folders on external storage that hold videos, and shows a folder's videos in a bottom
 * sheet when it is tapped; tapping a video there starts PlayerActivity. A background task collects
 * video paths from the MediaStore video table. It adds media files found by a recursive walkdir
 * over the storage root, reduces all of them to distinct parent directories sorted by name, and
 * fills MMFolderList. The list adapter is then built on the main thread. A receiver registered on
 * the application context reacts to broadcast actions by showing progress or by rescanning. The
 * asyncActivated flag stops setUpRecycleView from starting a second scan while one runs, and
 * loadFlipper shows child 1 while loading, 2 when folders exist, 0 when there are none, and 3 when
 * read permission is missing.
 */
package com.rentavex.zoomplayerclassic.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavex.zoomplayerclassic.R;
import com.rentavex.zoomplayerclassic.activity.PlayerActivity;
import com.rentavex.zoomplayerclassic.other.AppUtility;
import com.rentavex.zoomplayerclassic.other.RecycleClickInterface;
import com.rentavex.zoomplayerclassic.other.RecycleMediaAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class FolderFragment extends Fragment {
    Context context;
    BottomSheetDialog bottomSheetDialog;
    /**
     * Folder paths shown by the list: cleared in onPreExecute and filled at the end of
     * doInBackground. The folder adapter keeps this same list object, so a click position indexes
     * straight into it.
     */
    ArrayList<String> MMFolderList = new ArrayList<>();
    /**
     * Video file paths for the current scan, rebuilt from the MediaStore set on each run and then
     * extended in place by walkdir, which must run after this is assigned.
     */
    ArrayList<String> downloadedList;
    /**
     * Actions of the broadcasts this fragment handles; the filter built in onCreate decides which
     * of them reach FolderFragReceiver.
     */
    public static final String EVENT_CODE_START_PROGRESS = "com.rentavex.zoomplayerclassic.EVENT_CODE_START";
    public static final String EVENT_CODE_PROGRESS = "com.rentavex.zoomplayerclassic.EVENT_CODE_PROGRESS";
    public static final String EVENT_CODE_DONE = "com.rentavex.zoomplayerclassic.EVENT_CODE_DONE";
    public static final String EVENT_CODE_THUMBNAIL_UPDATE = "com.rentavex.zoomplayerclassic.EVENT_CODE_THUMBNAIL_UPDATE";
    public static final String EVENT_FRAGMENT_SHOW_MEDIAFOLDER = "com.rentavex.zoomplayerclassic.EVENT_FRAGMENT_SHOW_MEDIAFOLDER";
    public static final String EVENT_FOLDER_REFRESH = "com.rentavex.zoomplayerclassic.EVENT_FOLDER_REFRESH";
    public static final String EVENT_MAIN_PAUSE = "com.rentavex.zoomplayerclassic.EVENT_MAIN_PAUSE";
    public static final String EVENT_MAIN_RESUME = "com.rentavex.zoomplayerclassic.EVENT_MAIN_RESUME";
    /**
     * True from onPreExecute until the end of onPostExecute, so a refresh requested while a scan
     * runs starts no second task; the flag is set, cleared and checked on the main thread.
     */
    boolean asyncActivated = false;
    RecyclerView recyclerView;
    Button refreshBtn;
    RecycleFolderAdapter adapter;
    RecycleMediaAdapter mediaAdapter;
    MediaFolderLoaderAsync folderLoaderAsync;
    ViewFlipper loadFlipper;
    /**
     * Static, so it holds the layout most recently inflated by any instance; the receiver and the
     * permission button look up their views through it.
     */
    static View view;
    LinearLayout messageParent;
    /**
     * Orders paths by their last segment, ignoring case, so /y/alpha sorts before /x/Zeta;
     * Collections.sort is stable, so folders with equal names keep their earlier order.
     */
    Comparator<String> myComparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            File f1 = new File(o1);
            File f2 = new File(o2);
            return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
        }
    };

    boolean activityPaused = false;
    FolderFragReceiver receiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter  = new IntentFilter();
        filter.addAction(EVENT_CODE_START_PROGRESS);
        filter.addAction(EVENT_CODE_PROGRESS);
        filter.addAction(EVENT_CODE_DONE);
        filter.addAction(EVENT_FRAGMENT_SHOW_MEDIAFOLDER);
        filter.addAction(EVENT_FOLDER_REFRESH);
        receiver = new FolderFragReceiver();
        // onAttach runs before onCreate, so context is already set here. The registration is on
        // the application, because a retained instance outlives the activity it was created in.
        context.getApplicationContext().registerReceiver(receiver,filter);
        // A retained instance is not recreated on configuration changes, so onCreate and the
        // registration run once per instance and pair with the unregister in onDestroy.
        setRetainInstance(true);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must use the same application context and receiver object that onCreate registered.
        context.getApplicationContext().unregisterReceiver(receiver);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Assigned before setUpRecycleView, because the task callbacks and the receiver read
        // loadFlipper and view.
        view = inflater.inflate(R.layout.fragment_folder, container, false);
        recyclerView = view.findViewById(R.id.recycleView);
        messageParent = view.findViewById(R.id.messageParent);
        refreshBtn = view.findViewById(R.id.refreshBtn);
        loadFlipper = view.findViewById(R.id.loadFlipper);

        setUpRecycleView();
        return view;
    }


    private void setUpBannerAd() {
        AdView mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }


    private void setUpRecycleView() {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        if (!asyncActivated) {
            folderLoaderAsync = new MediaFolderLoaderAsync();
            folderLoaderAsync.execute();
        }
    }


    /**
     * Builds a new sheet for each tap, listing the given folder's media. mediaAdapter is replaced
     * on each call and the click listener reads that field, so a tap resolves against the latest
     * adapter.
     */
    private void showBottomSheetDialog(String path) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_media_listing, null);
        RecyclerView mediaRecyclerView = view.findViewById(R.id.mediaRecycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mediaAdapter = new RecycleMediaAdapter(context, path);
        mediaAdapter.setRecycleClickInterface(new RecycleClickInterface() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(context, PlayerActivity.class);
                intent.putExtra("video_path", mediaAdapter.getItem(position).getAbsolutePath());
                startActivity(intent);


            }

            @Override
            public void onLongItemClick(int position) {

            }
        });
        mediaRecyclerView.setLayoutManager(layoutManager);
        mediaRecyclerView.addItemDecoration(new DividerItemDecoration(context, layoutManager.getOrientation()));
        mediaRecyclerView.setAdapter(mediaAdapter);


        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }


    class MediaFolderLoaderAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground: it shows the loading child and
            // empties the list that the background work will refill.
            loadFlipper.setDisplayedChild(1);
            MMFolderList.clear();
            asyncActivated = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A set drops repeated DATA paths before they become downloadedList.
            HashSet<String> videoItemHashSet = new HashSet<>();
            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
            try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
                // If the cursor is null or has no rows, the first read throws, the catch prints
                // it, and the set stays empty, which leaves walkdir as the only source.
                cursor.moveToFirst();
                do {
                    videoItemHashSet.add((cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))));
                } while (cursor.moveToNext());

            } catch (Exception e) {
                e.printStackTrace();
            }

            downloadedList = new ArrayList<>(videoItemHashSet);


            // walkdir adds media files under the storage root that the MediaStore query did not
            // return, checking each one against downloadedList with contains.
            File homeDir = Environment.getExternalStorageDirectory();
            walkdir(homeDir);
            List<String> tempList = new ArrayList<>();
            // Reduces file paths to distinct parent folders: /s/DCIM/a.mp4 and /s/DCIM/b.mp4 both
            // give /s/DCIM, which is added once. Null entries and files whose parent is missing or
            // is not a directory are skipped.
            for (int i = 0; i < downloadedList.size(); i++) {
                String folderPath;
                if (downloadedList.get(i) != null) {
                    File file = new File(downloadedList.get(i));
                    File parentFile = file.getParentFile();
                    if (parentFile != null && parentFile.isDirectory()) {
                        folderPath = parentFile.getAbsolutePath();
                        if (!tempList.contains(folderPath)) {
                            tempList.add(folderPath);
                        }
                    }
                }
            }

            Collections.sort(tempList, myComparator);
            // Filled on the background thread; onPostExecute reads it only after doInBackground
            // has returned.
            MMFolderList.addAll(tempList);

            return null;
        }

        /**
         * Acts only when READ_EXTERNAL_STORAGE is not granted. It switches to child 3 and wires
         * permitBtn to request read and write permission through TedPermission. A grant only shows
         * a toast and starts no rescan.
         */
        private void checkReadWritePermission() {


            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                loadFlipper.setDisplayedChild(3);
                Button permitBtn = view.findViewById(R.id.permitBtn);
                permitBtn.setOnClickListener(view -> {
                    PermissionListener permissionListener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            Toast.makeText(context, "Permission Granted Successfully!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {

                        }
                    };

                    TedPermission.with(context)
                            .setPermissionListener(permissionListener)
                            .setDeniedMessage("If you reject permission,you can not use this service\n\n" + "Please turn on permissions at [Setting] > [Permission]")
                            .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .check();


                });
            }

        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            Log.d("num_Size", String.valueOf(MMFolderList.size()));


            // The adapter keeps MMFolderList itself, so the index passed to the click handler
            // matches the row shown.
            adapter = new RecycleFolderAdapter(context, MMFolderList);
            adapter.setRecycleClickInterface(new RecycleClickInterface() {
                @Override
                public void onItemClick(int position) {
                    showBottomSheetDialog(MMFolderList.get(position));
                }

                @Override
                public void onLongItemClick(int position) {

                }
            });

            LinearLayoutManager listManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(listManager);

            DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), listManager.getOrientation());


            // onPostExecute runs on every rescan against the same RecyclerView, so the divider is
            // added only the first time; otherwise dividers would stack.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(itemDecoration);
            }

            recyclerView.setAdapter(adapter);


            for (String str : MMFolderList) {
                Log.d("MMFolderList", str);
            }

            // With no folders, it shows child 0, then checks permission (which may switch to child
            // 3), and lets refreshBtn run the scan again.
            if (MMFolderList.isEmpty()) {
                loadFlipper.setDisplayedChild(0);
                checkReadWritePermission();
                refreshBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setUpRecycleView();
                    }
                });

            } else {
                loadFlipper.setDisplayedChild(2);
            }
            // Cleared only after the views are set, which lets the next setUpRecycleView call
            // start a new scan.
            asyncActivated = false;


        }
    }

    // Recursively adds media files under dir that are not yet in downloadedList
    public void walkdir(File dir) {
        // listFiles gives null for a folder that cannot be read or for a non-directory, which ends
        // that branch; recursion depth follows folder nesting.
        File listFile[] = dir.listFiles();

        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    walkdir(listFile[i]);
                } else {
                    if (AppUtility.isMediaFile(listFile[i])) {
                        String path = listFile[i].getAbsolutePath();
                        if (!downloadedList.contains(path)) {
                            downloadedList.add(path);
                        }
                    }
                }
            }
        }
    }

    public class FolderFragReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Both views are looked up in the static view on every broadcast, so they come from
            // the most recently inflated layout.
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            LinearLayout prepareParent = view.findViewById(R.id.prepareParent);


            if (EVENT_CODE_START_PROGRESS.equals(intent.getAction())) {
                prepareParent.setVisibility(View.VISIBLE);


            } else if (EVENT_CODE_PROGRESS.equals(intent.getAction())) {
                // max and value default to 0 when absent; for example, max 40 and value 10 show a
                // quarter-full bar.
                progressBar.setMax(intent.getIntExtra("max", 0));
                progressBar.setProgress(intent.getIntExtra("value", 0));
                prepareParent.setVisibility(View.VISIBLE);
            } else if (EVENT_CODE_DONE.equals(intent.getAction())) {
                prepareParent.setVisibility(View.GONE);
            } else if (EVENT_FRAGMENT_SHOW_MEDIAFOLDER.equals(intent.getAction())) {
                // Rescans only when the list child (2) is not showing, so a populated list is left
                // as it is.
                if (loadFlipper.getDisplayedChild() != 2) {
                    setUpRecycleView();
                }
            } else if (EVENT_MAIN_PAUSE.equals(intent.getAction())) {
                if (loadFlipper.getDisplayedChild() == 3) {
                    activityPaused = true;
                }
            } else if (EVENT_MAIN_RESUME.equals(intent.getAction())) {
                activityPaused = false;
            } else if (EVENT_FOLDER_REFRESH.equals(intent.getAction())) {
                setUpRecycleView();
            }


        }
    }


    /**
     * An inner class, so onBindViewHolder can call the fragment's getString for the count label.
     */
    class RecycleFolderAdapter extends RecyclerView.Adapter<RecycleFolderAdapter.ViewHolder> {
        List<String> dataList;
        Context context;
        RecycleClickInterface recycleClickInterface;

        public RecycleFolderAdapter(Context context, ArrayList<String> dataList) {
            this.context = context;
            this.dataList = dataList;
        }

        public void setRecycleClickInterface(RecycleClickInterface recycleClickInterface) {
            this.recycleClickInterface = recycleClickInterface;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.folder_row, null, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String text;
            holder.nameView.setText((new File(dataList.get(position))).getName());

            // The count is computed on every bind. Only counts above 1 use the plural string, so 0
            // and 1 use the singular one; for example, 3 gives "3 " followed by videos_text.
            int mediaCount = AppUtility.getMediaCount(new File(dataList.get(position)));
            if (mediaCount > 1) {
                text = Integer.toString(mediaCount) + " " + getString(R.string.videos_text);
            } else {
                text = Integer.toString(mediaCount) + " " + getString(R.string.video_text);
            }
            holder.countView.setText(text);
            holder.locationView.setText((new File(dataList.get(position))).getAbsolutePath());
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            TextView nameView, countView, locationView;
            RelativeLayout parent;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.foldname_textView);
                countView = itemView.findViewById(R.id.count_textView);
                locationView = itemView.findViewById(R.id.location_textView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);

            }

            @Override
            public void onClick(View view) {
                // recycleClickInterface is set in onPostExecute before the adapter is attached, so
                // it is present for any click.
                recycleClickInterface.onItemClick(getAdapterPosition());
            }

            @Override
            public boolean onLongClick(View view) {
                recycleClickInterface.onLongItemClick(getAdapterPosition());
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        }
    }
}
