/*
 * Renders MenuItem2 rows for a ListView, showing label, key and icon, with a second row layout
 * that adds a credit card icon. getView inflates a row only when no recycled view is supplied,
 * caching its child views in a ViewHolder stored as the view's tag so later binds skip
 * findViewById.
 */
package com.beltevia.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.R;

import java.util.ArrayList;

public class ContactAdapter extends ArrayAdapter<MenuItem2> {
    Context context;
    private ArrayList<MenuItem2> dataSet;

    private int selectedIndex = -1;

    /**
     * Chooses the row layout; the constructor sets 1, and recycled rows stay consistent only
     * because the value does not change afterwards.
     */
    int layout;

    public ContactAdapter(ArrayList<MenuItem2> data, Context context) {
        super(context, R.layout.list_contact, data);
        this.dataSet = data;
        this.context = context;
        this.layout = 1;
    }


    private static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        ImageView kk;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        MenuItem2 item = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();


            if (layout == 1) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_contact, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.data);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.id);
                holder.iconView = (ImageView) convertView.findViewById(R.id.image);
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lsit_kartu_kredit, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.data);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.id);
                holder.iconView = (ImageView) convertView.findViewById(R.id.image);
                // Only this layout fills kk, so the layout == 2 check below must stay in step with
                // it.
                holder.kk = (ImageView) convertView.findViewById(R.id.image_kredit);
            }

            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.titleView.setText(item.getLabel());
        holder.subtitleView.setText(item.getKey());
        // An icon resource of 0, as Bahasa uses for unchecked rows, leaves the ImageView with no
        // drawable, which also clears a recycled row's old icon.
        holder.iconView.setImageResource(item.getIconResource());

        if (layout == 2) {holder.kk.setImageResource(item.getCreditIconResource());}


        return convertView;
    }


}
