/*
 * RecyclerView adapter listing the video files directly inside one folder, sorted by name without
 * regard to case. Each bind shows the cached thumbnail and detail text when a thumbnail exists,
 * then always starts a MediaPreviewAsync that rebuilds both caches and refreshes the row. The
 * ImageView is tagged with the file path so that late results for recycled rows are dropped. Taps
 * and long presses go to the RecycleClickInterface given to setRecycleClickInterface, which must
 * be set before the user touches a row.
 */
package com.rentavex.zoomplayerclassic.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavex.zoomplayerclassic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecycleMediaAdapter extends RecyclerView.Adapter<RecycleMediaAdapter.ViewHolder> {

    ArrayList<File> videoList = new ArrayList<File>();
    File[] requestedFiles;
    Context context;
    RecycleClickInterface recycleClickInterface;

    /**
     * s is a folder path; if listFiles returns null (missing or unreadable folder), the list stays
     * empty.
     */
    public RecycleMediaAdapter(Context context, String s) {
        this.context = context;
        setHasStableIds(true);
        File file = new File(s);
        requestedFiles = file.listFiles();
        if (requestedFiles != null) {
            for (File f :
                    requestedFiles) {
                if (AppUtility.isMediaFile(f)) {
                    videoList.add(f);
                }
            }
        }
        // myComparator is already set here, because field initializers run before the constructor
        // body.
        Collections.sort(videoList, myComparator);
    }

    public void setRecycleClickInterface(RecycleClickInterface onItemClick) {
        recycleClickInterface = onItemClick;
    }

    Comparator<File> myComparator = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            // Lowercases both names first, so "A.mkv" sorts before "b.mp4".
            return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());

        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With a null parent, the row root's layout_ attributes are not applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.media_row, null, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppUtility utility = new AppUtility(context);
        File mediaFile = videoList.get(position);
        // Cached branch: name, saved thumbnail and cached detail text are shown at once; any
        // failure is printed and leaves the row partly filled.
        if (utility.isThumbnailAvailableFor(mediaFile)) {
            try {
                holder.nameView.setText(mediaFile.getName());
                holder.imageView.setImageBitmap(utility.getSavedThumbnail(mediaFile));
                holder.imageView.setTag(mediaFile.getAbsolutePath());
                holder.detailView.setText(utility.getCachedDetails(mediaFile));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            holder.nameView.setText(mediaFile.getName());
        }
        // Set in both branches and before the task is built, because the MediaPreviewAsync
        // constructor reads this tag.
        holder.imageView.setTag(mediaFile.getAbsolutePath());
        MediaPreviewAsync mediaPreviewAsync = new MediaPreviewAsync(holder.imageView);
        mediaPreviewAsync.setContext(context);
        mediaPreviewAsync.setTextView(holder.detailView);
        // Starts on every bind, even when caches already exist, so both caches are rebuilt each
        // time a row is bound.
        mediaPreviewAsync.execute();
    }

    public File getItem(int position) {
        return videoList.get(position);
    }


    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Ids equal positions; the list does not change after construction.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so a holder is reused only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView imageView;
        TextView detailView, nameView;
        RelativeLayout parent;

        public ViewHolder(View convertView) {
            super(convertView);
            parent = convertView.findViewById(R.id.media_row_parent);
            imageView = convertView.findViewById(R.id.mediaImageView);
            nameView = convertView.findViewById(R.id.medianame_textView);
            detailView = convertView.findViewById(R.id.duration_textView);
            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while a row's position is
            // being updated; the value is passed on unchecked.
            recycleClickInterface.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            recycleClickInterface.onLongItemClick(getAdapterPosition());
            return true;
        }

    }
}
