/*
 * Binds PromotionItem objects into grid cells. Each cell shows the item's name and code and starts
 * its own background download of the item's image. Cells are inflated from grid_list_promotion and
 * wrapped in PromotionViewHolder, which handles taps. Because RecyclerView reuses cells, each
 * download task tags its ImageView with itself and sets the bitmap only if it is still the tag
 * when it finishes.
 */
package com.beltevia.promotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltevia.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionViewHolder> {

    private List<PromotionItem> promotions;
    private Context context;

    public PromotionAdapter(Context context, List<PromotionItem> promotions){
        this.promotions = promotions;
        this.context = context;
    }

    @Override
    public int getItemCount(){
        return promotions.size();
    }

    @Override
    public PromotionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing a null parent means the root layout parameters from the XML are not applied, and
        // the layout manager supplies default ones.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_list_promotion, null);
        PromotionViewHolder promoViewHolder = new PromotionViewHolder(view);
        return promoViewHolder;
    }

    @Override
    public void onBindViewHolder(final PromotionViewHolder holder, final int position) {
        holder.nameText.setText(promotions.get(position).getName());
        // The code goes into linkText, and PromotionViewHolder reads it back on a tap as the
        // promotion code to request.
        holder.linkText.setText(promotions.get(position).getCode());
        // Every bind starts a new task. Earlier tasks for the same ImageView keep running, but the
        // tag check discards their results.
        new AdapterImageTask(holder.imageView).execute(promotions.get(position).getImageUrl());
    }

    private class AdapterImageTask extends AsyncTask<String,Void,Bitmap> {

        ImageView imageView;
        Bitmap bitmap = null;
        String status;

        public AdapterImageTask(ImageView imageView) {
            this.imageView = imageView;
            // The latest bind's task, so that a download for a cell bound again since is dropped.
            imageView.setTag(this);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // As in the detail screen, "1" marks a finished decode and "11" marks a thrown
            // exception.
            status = "404";
            String urlToImage = params[0];
            String tag = "promotion";
            Log.i(tag,urlToImage);
            try {
                URL url = new URL(urlToImage);
                InputStream stream = url.openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(stream);
                } finally {
                    stream.close();
                }
                status = "1";
            }
            catch (Exception e){
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
                status = "11";
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Example: a cell is bound to item 3 and then rebound to item 9 before item 3's image
            // arrives. The view's tag now holds item 9's task, so item 3's bitmap is dropped. A
            // failed download leaves the view unchanged.
            if(status.equals("1") && imageView.getTag() == this) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
