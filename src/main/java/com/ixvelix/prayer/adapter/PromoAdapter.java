/*
 * Lists cross-promotion apps from the CrossPromo SDK in the menu, each row showing the app name,
 * an optional teaser and an icon with a badge value. Tapping a row tracks the click under the
 * app's name, records a visit for its package, toggles the menu through MenuActivity and launches
 * the target app. The adapter holds the list it was given, so clearAll empties the caller's list
 * too before refreshing.
 */
package com.ixvelix.prayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelix.crosspromosdk.CrossPromo;
import com.ixvelix.crosspromosdk.CrossPromoItem;
import com.ixvelix.prayer.R;
import com.ixvelix.prayer.activity.MenuActivity;
import com.ixvelix.prayer.custom_views.ShapeImageView;
import com.ixvelix.prayer.helper.Constants;
import com.ixvelix.prayer.helper.Lo;
import com.ixvelix.prayer.helper.Utils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PromoAdapter extends BaseAdapter {
    private final Lo Lo = new Lo(this);
    private ArrayList<CrossPromoItem> items;
    /**
     * Taken from the parent when a row is first inflated and used later by the click handler and
     * Picasso; the handler casts it to MenuActivity, so the list has to live in that activity.
     */
    private Context context;
    private int parent_height;

    public PromoAdapter(ArrayList<CrossPromoItem> items) {
        this.items = items;
        // Logs the incoming items as JSON through Gson.
        Lo.g("# PromoAdapter: " + new Gson().toJson(items));
    }

    public void clearAll() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public CrossPromoItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoler holder;
        if (convertView == null) {
            context = parent.getContext();
            // Inflated with no parent; holder lookups below read from this view.
            convertView = View.inflate(context, R.layout.row_menu_promo, null);
            holder = new ViewHoler();
            holder.content = (RelativeLayout) convertView.findViewById(R.id.content);
            holder.title = (TextView) convertView.findViewById(R.id.promo_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.promo_sub_title);
            holder.icon = (ShapeImageView) convertView.findViewById(R.id.promo_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHoler) convertView.getTag();
        }
        // Set again on every bind so the captured position matches the row's current item after
        // recycling.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Lo.g("# onClick  ");
                // The tracker action is the app name plus "_click", so an app named "X" is tracked
                // as "X_click" with an empty label.
                Utils.setTracker(Constants.TRACKER_CAT_CROSS_PROMO, getItem(position).getName()+"_click", "");
                CrossPromo.trackVisit(context, getItem(position).getPackage());
                ((MenuActivity) context).toggleMenu();
                CrossPromo.launchTargetApp(context, getItem(position));
            }
        });
        CrossPromoItem item = getItem(position);
        holder.title.setText(item.getName());
        holder.subTitle.setText(item.getTeaser());
        // Both branches set visibility because a recycled row may have hidden the teaser for an
        // earlier item.
        if(TextUtils.isEmpty(item.getTeaser())){
            holder.subTitle.setVisibility(View.GONE);
        }else {
            holder.subTitle.setVisibility(View.VISIBLE);
        }

        // The icon loads with no callback; the badge value is set right after, whether or not the
        // load has finished.
        Picasso.with(context).load(item.getIconUri()).into(holder.icon, null);
        holder.icon.setValue(item.getBadgeValue());
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private class ViewHoler {
        RelativeLayout content;
        TextView title;
        TextView subTitle;
        ShapeImageView icon;

    }
}
