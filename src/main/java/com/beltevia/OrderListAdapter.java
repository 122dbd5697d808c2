/*
 * Feeds a RecyclerView with booking rows. setItems swaps in a new list and refreshes,
 * onCreateViewHolder inflates custom_row and caches its child views in an OrderRowHolder, and
 * onBindViewHolder copies one BookingItem into those views. Because rows are recycled, each bind
 * sets the avatar image and both button states explicitly, choosing them from the item's gender
 * and status strings.
 */
package com.beltevia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevia.BookingItem;

import java.util.ArrayList;

public class OrderListAdapter
        extends RecyclerView.Adapter<OrderListAdapter.OrderRowHolder> {

    /**
     * Starts empty, so getItemCount returns 0 until setItems runs; setItems keeps the caller's
     * list itself, not a copy.
     */
    private ArrayList<BookingItem> items = new ArrayList<>();
    private Context context;
    private final LayoutInflater inflater;//untuk add bbrape file xml

    public OrderListAdapter(Context context) {
        this.context = context;//untuk asing Context
        inflater = LayoutInflater.from(context);//untuk memanggil layout yang mana untuk add layar baru
    }

    @Override
    public int getItemCount() {
        return items.size();//untuk dapat banya nya items
    }


    View v;
    OrderRowHolder rh;
    public OrderRowHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets custom_row's layout params be resolved.
        v = inflater.inflate(R.layout.custom_row, parent, false);
        rh = new OrderRowHolder(v);
        return rh;
    }

    @Override
    public void onBindViewHolder(OrderRowHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(OrderRowHolder holder, int position) {
        BookingItem item = items.get(position);
        holder.nameView.setText(item.getType());
        holder.contentView.setText(item.getPickup());
        holder.timeView.setText(item.getDateTime());
        holder.codeView.setText(item.getCode());
        holder.destinationView.setText(item.getDestination());

        // Only the exact, case-sensitive string "Bapak" picks the male drawable; any other value
        // gets the female one, and a null gender throws here.
        if (item.getGender().equals("Bapak")) {
            holder.imageView.setImageResource(R.drawable.m_male);
        } else {
            holder.imageView.setImageResource(R.drawable.m_female);
        }

        // Shared zero-margin params that stretch the detail button across the row when the cancel
        // button is hidden.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );

        params.setMargins(0, 0, 0, 0);

        holder.statusView.setText(item.getLabel());
        // Statuses "5" and "1" both hide the cancel button with GONE, so it takes no space, and
        // stretch the detail button; any other status, such as "2", takes the inner else branch.
        if (item.getStatus().equals("5")) {
            holder.cancelButton.setVisibility(View.GONE);
            holder.detailButton.setLayoutParams(params);
        } else {
            if (item.getStatus().equals("1")) {
                holder.cancelButton.setVisibility(View.GONE);
                holder.detailButton.setLayoutParams(params);
            } else {
                // A recycled row may come from a booking of status 5 or 1: restore the layout's pair.
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.detailButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    public void setItems(ArrayList<BookingItem> items) {
        this.items = items;
        // Rebinds every visible row, since the adapter does not track which positions changed.
        notifyDataSetChanged();
    }

    @Override
    public OrderRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class OrderRowHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView nameView, timeView, codeView, destinationView;
        TextView contentView, statusView;
        ImageView imageView;
        Button cancelButton, detailButton;

        /**
         * Each child is looked up once per inflated row so bindHolder can reuse the references on
         * every rebind; an id missing from custom_row leaves that field null.
         */
        public OrderRowHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            contentView = (TextView) itemView.findViewById(R.id.content);
            timeView = (TextView) itemView.findViewById(R.id.time);
            codeView = (TextView) itemView.findViewById(R.id.KODE);
            destinationView = (TextView) itemView.findViewById(R.id.destination);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            statusView = (TextView) itemView.findViewById(R.id.status);
            cancelButton = (Button) itemView.findViewById(R.id.cancel);
            detailButton = (Button) itemView.findViewById(R.id.detail);

        }

        @Override
        public void onClick(View v) {
        }
    }
}
