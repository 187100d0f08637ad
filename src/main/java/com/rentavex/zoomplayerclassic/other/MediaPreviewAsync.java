/*
 * Background task that creates thumbnail and detail cache files for the video whose path is stored
 * in an ImageView's tag, then shows them if the view still carries that tag. The constructor
 * records the tag, doInBackground rebuilds both caches through AppUtility and reads them back, and
 * onPostExecute checks the tag again so a recycled row that now shows another file keeps its
 * content. setContext must be called before execute, and setTextView before the result arrives.
 */
package com.rentavex.zoomplayerclassic.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavex.zoomplayerclassic.R;

import java.io.File;

public class MediaPreviewAsync extends AsyncTask<Object, Void, Bitmap> {

    private ImageView imageView;
    public RecyclerView recyclerView;
    Context context;
    private int position;
    private TextView txtView;
    String cachedetails;
    String path_Tag;


    /**
     * The ImageView must already carry its file-path tag; getTag() on a view with no tag returns
     * null, and toString() would then throw.
     */
    public MediaPreviewAsync(ImageView imageView) {
        this.imageView = imageView;
        path_Tag = imageView.getTag().toString();
    }

    public void setTextView(TextView txtView) {
        this.txtView = txtView;
    }


    public void setContext(Context context) {
        this.context = context;
    }


    @Override
    protected Bitmap doInBackground(Object... params) {
        File f = new File(imageView.getTag().toString());
        // The placeholder is replaced at the next steps; if the saved thumbnail cannot be decoded,
        // the result is null.
        Bitmap cachebmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.wait_icon)).getBitmap();
        AppUtility utility = new AppUtility(context);
        utility.saveMediaThumbnail(f);
        utility.saveDetailsCache(f);
        cachebmp = utility.getSavedThumbnail(f);
        // Written on the worker thread and read in onPostExecute after the task finishes.
        cachedetails = utility.getCachedDetails(f);
        return cachebmp;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Compares the current tag with the recorded one; a null bitmap leaves both the image and
        // the text unchanged.
        if (imageView.getTag().equals(path_Tag)&&bitmap != null) {
            imageView.setImageBitmap(bitmap);
            txtView.setText(cachedetails);
        }
    }

}
