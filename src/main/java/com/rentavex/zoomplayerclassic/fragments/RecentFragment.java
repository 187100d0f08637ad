/*
 * Shows the app's recent videos as a list with thumbnails and details, and opens PlayerActivity
 * with the path of the tapped video. onCreateView inflates the layout and starts
 * PrepareRecentVideos. That task fetches the list from AppUtility.getRecentVideos in the
 * background, then calls setRecyclerView on the main thread to attach the adapter and choose
 * between the list and the empty message. The list, adapter, RecyclerView and message view are
 * static fields, so all instances share them and they refer to whatever was set last.
 */
package com.rentavex.zoomplayerclassic.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavex.zoomplayerclassic.R;
import com.rentavex.zoomplayerclassic.activity.PlayerActivity;
import com.rentavex.zoomplayerclassic.other.AppUtility;
import com.rentavex.zoomplayerclassic.other.MediaPreviewAsync;
import com.rentavex.zoomplayerclassic.other.RecycleClickInterface;
import com.rentavex.zoomplayerclassic.other.Video;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends Fragment {
    Context context;
    public static RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    public static RecycleRecentAdapter adapter;
    /**
     * Assigned in the background task, then read on the main thread by setRecyclerView and by the
     * click handler.
     */
    public static ArrayList<Video> videoList;
    public static TextView messageTextView;
    View view;
    AdRequest adRequest;
    AppUtility appUtility;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_recent, container, false);
        recyclerView = view.findViewById(R.id.recycleView);
        messageTextView = view.findViewById(R.id.recentTextView);

        // A new task starts each time the view is created, so the recent list is reloaded with
        // every new view.
        new PrepareRecentVideos().execute();

        return view;
    }


    private void setUpBannerAd() {
        AdView mAdView = view.findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Needs videoList to be set, so it is called only from onPostExecute. Each view gets one task,
     * so each RecyclerView receives a single divider along with its new layout manager and
     * adapter.
     */
    private void setRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        adapter = new RecycleRecentAdapter(context, videoList);
        adapter.setRecycleClickInterface(new RecycleClickInterface() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(context, PlayerActivity.class);
                intent.putExtra("video_path", videoList.get(position).getVideoPath());
                context.startActivity(intent);


            }

            @Override
            public void onLongItemClick(int position) {

            }
        });

        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);


        // An empty list hides the RecyclerView and shows messageTextView; a non-empty list does
        // the reverse.
        if (videoList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            messageTextView.setVisibility(View.VISIBLE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.GONE);
        }
    }


    /**
     * Static nested, so it uses only the context and list passed to it, not fragment state.
     */
    public static class RecycleRecentAdapter extends RecyclerView.Adapter<RecycleRecentAdapter.ViewHolder> {

        Context context;
        List<Video> videoList;
        RecycleClickInterface recycleClickInterface;

        public RecycleRecentAdapter(Context context, ArrayList<Video> videoList) {
            this.context = context;
            this.videoList = videoList;
        }

        public void setRecycleClickInterface(RecycleClickInterface recycleClickInterface) {
            this.recycleClickInterface = recycleClickInterface;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.recent_row, null, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Uses the cached thumbnail and details when AppUtility has them; otherwise
            // MediaPreviewAsync fills the image and the duration text in the background. The tag
            // is set before the task starts, so it carries the path of the row being bound.
            AppUtility appUtility = new AppUtility(context);
            File file = new File(videoList.get(position).getVideoPath());
            holder.nameView.setText(file.getName());

            if (appUtility.isThumbnailAvailableFor(file)) {
                try {
                    holder.imageView.setImageBitmap((appUtility.getSavedThumbnail(file)));
                    holder.imageView.setTag(file.getAbsolutePath());
                    holder.durationView.setText(appUtility.getCachedDetails(file));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                holder.imageView.setTag(file.getAbsolutePath());
                MediaPreviewAsync previewAsync = new MediaPreviewAsync(holder.imageView);
                previewAsync.setContext(context);
                previewAsync.setTextView(holder.durationView);
                previewAsync.execute();
            }

        }


        @Override
        public int getItemCount() {
            return videoList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            LinearLayout parentLayout;
            TextView nameView, durationView;
            ImageView imageView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.mediaImageView);
                nameView = itemView.findViewById(R.id.medianame_textView);
                durationView = itemView.findViewById(R.id.duration_textView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View view) {
                recycleClickInterface.onItemClick(getAdapterPosition());
            }

            @Override
            public boolean onLongClick(View view) {
                recycleClickInterface.onLongItemClick(getAdapterPosition());
                return true;
            }
        }
    }

    class PrepareRecentVideos extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread and only assigns fields; the empty list is replaced at once
            // by the result of getRecentVideos, and the views are touched only in onPostExecute.
            videoList = new ArrayList<>();
            appUtility = new AppUtility(context);
            videoList = appUtility.getRecentVideos();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setRecyclerView();
        }
    }
}
