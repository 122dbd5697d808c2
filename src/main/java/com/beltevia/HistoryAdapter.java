/*
 * Fills a RecyclerView with trip-history rows. setItems swaps in a new list and asks for a full
 * redraw. RecyclerView then calls onCreateViewHolder and onBindViewHolder, which pass straight to
 * createHolder and bindHolder. Binding copies each text field into the row, picks an avatar from a
 * stored preference, and starts up to two background downloads: one for the map picture and one
 * for the driver photo. Each download task tags its ImageView with itself, so a row that is
 * rebound while a download is running ignores the older result.
 */
package com.beltevia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltevia.HistoryItem;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 until setItems runs. setItems stores the caller's
     * list itself, not a copy.
     */
    private ArrayList<HistoryItem> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private Context context;
    /**
     * rowView and holder keep only the most recently created row. bindHolder works on its own
     * holder parameter, which shadows this field.
     */
    View rowView;
    HistoryViewHolder holder;

    public HistoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        // Passing parent supplies the layout params, and attachToRoot is false because
        // RecyclerView adds the row itself.
        rowView = inflater.inflate(R.layout.custom_row_history, parent, false);
        holder = new HistoryViewHolder(rowView);
        return holder;
    }

    /**
     * A recycled holder arrives still showing its previous trip. Every text view and the avatar
     * are overwritten here, and the map download is either started again or cut off by clearing
     * the tag.
     */
    public void bindHolder(HistoryViewHolder holder, int position) {
        HistoryItem current = items.get(position);
        holder.codeView.setText(current.getCode());
        holder.datetimeView.setText(current.getDatetime());
        holder.statusView.setText(current.getStatus());
        holder.feeView.setText(current.getFee());
        holder.driverNameView.setText(current.getDriverName());
        holder.pickupView.setText(current.getPickup());
        holder.destinationView.setText(current.getDestination());

        String driver = current.getDriverImage();
        holder.pickup = current.getPickup();
        holder.destination = current.getDestination();

        // gender is read once, when the holder is built. Any value other than "Bapak", including
        // the empty default, selects the female drawable.
        if (holder.gender.equals("Bapak")) {
            holder.avatarView.setImageResource(R.drawable.m_male);
        } else {
            holder.avatarView.setImageResource(R.drawable.m_female);
        }

        // The literal "cancel" in place of a map URL means no picture is fetched and the
        // placeholder is shown at once.
        if (current.getMapImage().equals("cancel")) {
            // A download still running for the trip this holder showed before must not land here.
            holder.mapView.setTag(null);
            holder.progressBar.setVisibility(View.GONE);
            holder.mapView.setImageResource(R.drawable.map);
        } else {
            // MapImageTask shows a progress bar and falls back to R.drawable.map on failure. It
            // is the task used for the map picture here.
            new MapImageTask(holder.mapView, holder.progressBar).execute(current.getMapImage());
        }

        // DriverImageTask loads the driver photo. It changes the view only when the download
        // succeeds.
        new DriverImageTask(holder.driverImageView).execute(driver);
    }

    public void setItems(ArrayList<HistoryItem> items) {
        // notifyDataSetChanged rebinds every visible row, which starts new downloads for each of
        // them.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Looks up every row view once, in the constructor, so binding only sets values.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SharedPreferences prefs;
        private List<com.google.android.gms.maps.model.Polyline> routePoints = new ArrayList<>();
        String mapsApiKey = "YOUR_GOOGLE_MAPS_API_KEY";
        String staticMapUrl = "https://maps.googleapis.com/maps/api/staticmap?";
        String pickup, destination, gender;
        TextView codeView;
        TextView statusView;
        ImageView mapView;
        TextView datetimeView;
        TextView feeView;
        TextView driverNameView;
        ImageView driverImageView;
        TextView pickupView;
        TextView destinationView;
        ProgressBar progressBar;
        ImageView avatarView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // Reads key "jk" from preference file "cek". A missing value gives "", so gender is
            // never null.
            prefs = itemView.getContext().getSharedPreferences("cek", Context.MODE_PRIVATE);
            gender = prefs.getString("jk", "");

            codeView = (TextView) itemView.findViewById(R.id.KODE);
            statusView = (TextView) itemView.findViewById(R.id.status);
            datetimeView = (TextView) itemView.findViewById(R.id.datetime);
            feeView = (TextView) itemView.findViewById(R.id.biaya);
            driverNameView = (TextView) itemView.findViewById(R.id.namaDriver);
            pickupView = (TextView) itemView.findViewById(R.id.pickup);
            destinationView = (TextView) itemView.findViewById(R.id.destination);
            driverImageView = (ImageView) itemView.findViewById(R.id.imageDriver);
            mapView = (ImageView) itemView.findViewById(R.id.peta);
            avatarView = (ImageView) itemView.findViewById(R.id.image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Downloads and decodes one image URL off the UI thread. The status is "1" when decoding ran
     * without an exception, otherwise "404". Each task keeps its own status, and a task shows its
     * result only while its view still carries it as tag, that is, until the holder is bound again.
     */
    private class DriverImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView = null;
        Bitmap bitmap = null;
        String status;

        public DriverImageTask(ImageView imageView) {
            this.imageView = imageView;
            // The tag is set on the UI thread before execute. A later task built for the same view
            // overwrites it, and this task's result is then dropped.
            imageView.setTag(this);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Set before parsing, so a malformed URL or a failed connection leaves "404".
            status = "404";
            String imageUrl = params[0];

            try {
                URL urls = new URL(imageUrl);
                try (InputStream in = urls.openStream()) {
                    // decodeStream returns null for data it cannot decode, without throwing.
                    // Status can then be "1" with a null bitmap, and setImageBitmap(null) empties
                    // the view.
                    bitmap = BitmapFactory.decodeStream(in);
                }
                status = "1";
            } catch (Exception e) {
                status = "404";
                // String.valueOf turns a null exception message into the text "null".
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (status.equals("1") && imageView.getTag() == this) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Performs the same download as DriverImageTask but also drives the row's progress bar.
     */
    private class MapImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView = null;
        Bitmap bitmap = null;
        ProgressBar progressBar;
        String status;

        public MapImageTask(ImageView imageView, ProgressBar progressBar) {
            this.imageView = imageView;
            this.progressBar = progressBar;
            // The constructor runs on the UI thread inside bindHolder, so the spinner appears
            // before the download begins.
            this.progressBar.setVisibility(View.VISIBLE);
            imageView.setTag(this);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            status = "404";
            String imageUrl = params[0];

            try {
                URL urls = new URL(imageUrl);
                try (InputStream in = urls.openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                status = "1";
            } catch (Exception e) {
                status = "404";
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A holder bound again since this task started belongs to another trip now.
            if (imageView.getTag() != this) {
                return;
            }
            // The progress bar is hidden on either outcome. The else branch shows the placeholder
            // map instead.
            if (status.equals("1")) {
                imageView.setImageBitmap(bitmap);
                this.progressBar.setVisibility(View.GONE);
            } else {
                imageView.setImageResource(R.drawable.map);
                this.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
