/*
 * Renders MenuItem2 rows with label, key, icon and credit card icon, always using the
 * lsit_kartu_kredit_doku row. As in ContactAdapter, getView inflates only when no recycled view is
 * given and keeps the child views in a ViewHolder set as the view's tag.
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

public class CreditCardAdapter extends ArrayAdapter<MenuItem2> {
    Context context;
    private ArrayList<MenuItem2> dataSet;

    private int selectedIndex = -1;

    public CreditCardAdapter(ArrayList<MenuItem2> data, Context context) {
        // The list_contact resource passed here is not used by getView, which inflates its own
        // row.
        super(context, R.layout.list_contact, data);
        this.dataSet = data;
        this.context = context;

    }


    private static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView, creditIconView;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        MenuItem2 item = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lsit_kartu_kredit_doku, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.data);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.id);
            holder.iconView = (ImageView) convertView.findViewById(R.id.image);
            holder.creditIconView = (ImageView) convertView.findViewById(R.id.image_kredit);

            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.titleView.setText(item.getLabel());
        holder.subtitleView.setText(item.getKey());
        holder.iconView.setImageResource(item.getIconResource());

        // Items built with the three-argument MenuItem2 constructor have creditIconResource 0,
        // which sets no drawable and clears any icon left on a recycled row.
        holder.creditIconView.setImageResource(item.getCreditIconResource());


        return convertView;
    }

}
