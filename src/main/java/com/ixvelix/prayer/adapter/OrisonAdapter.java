/*
 * Binds a mixed feed of IBaseItem entries into one row layout and picks background, avatar, colors
 * and text by the item's ItemType. Prayed and Thanks entries get a dark background, gold and
 * gallery text and a fixed title. Orison entries show the requester's name, the request title in a
 * template and a prayed-count badge, colored by whether DBHelper records that the current user
 * prayed for that request. Each bind first resets the shared defaults so a recycled row carries
 * nothing over from another type, and updateData swaps the whole list with a single change
 * notification.
 */
package com.ixvelix.prayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelix.prayer.R;
import com.ixvelix.prayer.data.IBaseItem;
import com.ixvelix.prayer.data.ItemType;
import com.ixvelix.prayer.data.OrisonItem;
import com.ixvelix.prayer.data.PrayedItem;
import com.ixvelix.prayer.data.ThanksItem;
import com.ixvelix.prayer.db.DBHelper;
import com.ixvelix.prayer.helper.Utils;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrisonAdapter extends ArrayAdapter<IBaseItem> {


    public OrisonAdapter(Context context, ArrayList<IBaseItem> objects) {
        // ArrayAdapter inflates row_requests and fills R.id.name with the item's toString; the
        // typed branches in getView then overwrite that text.
        super(context, R.layout.row_requests, R.id.name, objects);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        // This Holder is kept only when a new row is inflated; for a recycled row it is replaced
        // by the one stored in the tag.
        Holder holder = new Holder();
        if (convertView == null) {
            row = super.getView(position, convertView, parent);
            holder.avatar = (ImageView) row.findViewById(R.id.avatar);
            holder.name = (TextView) row.findViewById(R.id.name);
            holder.title = (TextView) row.findViewById(R.id.sub_title);
            holder.prayed_count = (TextView) row.findViewById(R.id.prayed_count);
            holder.createdTime = (TextView) row.findViewById(R.id.created_time);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (Holder) row.getTag();
        }
        IBaseItem baseItem = getItem(position);
        // Background, badge and time visibility and text colors are reset on every bind, because a
        // recycled row may come from a Prayed or Thanks item or from a row that showed the count
        // or time.
        row.setBackgroundColor(Color.TRANSPARENT);
        holder.prayed_count.setVisibility(View.GONE);
        holder.createdTime.setVisibility(View.GONE);
        if (baseItem.getCreatedTime() != null) {
            holder.createdTime.setVisibility(View.VISIBLE);
            // The Date is turned into epoch milliseconds for Utils.getTimeAgo.
            holder.createdTime.setText(Utils.getTimeAgo(baseItem.getCreatedTime().getTime()));
        }
        holder.name.setTextColor(getContext().getResources().getColor(R.color.color_dark));
        holder.title.setTextColor(getContext().getResources().getColor(R.color.color_grey));
        if (baseItem.getType() == ItemType.Praied) {
            row.setBackgroundColor(getContext().getResources().getColor(R.color.mineShaft));
            //Activity
            PrayedItem item = (PrayedItem) baseItem;
            //Avatar
            try {
                // Load errors thrown here are only printed; the placeholder stays in the avatar
                // while Picasso loads.
                Picasso.with(getContext()).load(item.getAvatar()).placeholder(R.drawable.img_placeholder).into(holder.avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //text
            holder.name.setText(getContext().getString(R.string.praied_name, item.getUserName()));
            // The name line fills the praied_name format with the user's name, while the title is
            // the fixed praied_title string.
            holder.title.setText(R.string.praied_title);
            //colors
            holder.name.setTextColor(getContext().getResources().getColor(R.color.color_gold));
            holder.title.setTextColor(getContext().getResources().getColor(R.color.color_gallery));
        } else if (baseItem.getType() == ItemType.Thanks) {
            row.setBackgroundColor(getContext().getResources().getColor(R.color.mineShaft));
            //Activity
            ThanksItem item = (ThanksItem) baseItem;
            //Avatar
            try {
                Picasso.with(getContext()).load(item.getAvatar()).placeholder(R.drawable.img_placeholder).into(holder.avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //text
            holder.name.setText(getContext().getString(R.string.thanks_name, item.getUserName()));
            // Same layout as the Prayed branch, only with the thanks_name and thanks_title
            // strings.
            holder.title.setText(R.string.thanks_title);
            //colors
            holder.name.setTextColor(getContext().getResources().getColor(R.color.color_gold));
            holder.title.setTextColor(getContext().getResources().getColor(R.color.color_gallery));
        } else if (baseItem.getType() == ItemType.Orison) {
            OrisonItem orisonItem = (OrisonItem) baseItem;

            // A request from the signed-in user gets a brown name; any other requester gets the
            // dark default.
            if (isMyselfRequest(orisonItem)) {
                holder.name.setTextColor(getContext().getResources().getColor(R.color.color_brown));
            } else {
                holder.name.setTextColor(getContext().getResources().getColor(R.color.color_dark));
            }
            //Avatar
            try {
                Picasso.with(getContext()).load(orisonItem.getAvatar()).placeholder(R.drawable.img_placeholder).into(holder.avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //prayed count
            if (orisonItem.getPrayedCount() != 0) {
                // A zero count hides the badge. Otherwise it is brown with the prayed icon if the
                // local database says the current user prayed for this object id, and grey with
                // the grey icon if not.
                holder.prayed_count.setVisibility(View.VISIBLE);
                //if current user prayed or not
                if (DBHelper.checkIfCurrentUserPrayedForRequestWithID(orisonItem.getObjectId())) {
                    //yes
                    holder.prayed_count.setTextColor(getContext().getResources().getColor(R.color.color_brown));
                    holder.prayed_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bage_prayed_times, 0, 0, 0);
                } else {
                    //no
                    holder.prayed_count.setTextColor(getContext().getResources().getColor(R.color.color_grey));
                    holder.prayed_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bage_prayed_times_gray, 0, 0, 0);
                }
                // The count is both the plural selector and the format argument, so 3 picks the
                // plural form and prints 3.
                holder.prayed_count.setText(getContext().getResources().getQuantityString(R.plurals.prayed, orisonItem.getPrayedCount(), orisonItem.getPrayedCount()));
            } else {
                holder.prayed_count.setVisibility(View.GONE);
            }
            //Text
            holder.name.setText(TextUtils.isEmpty(orisonItem.getUserName()) ? getContext().getString(R.string.default_name) : orisonItem.getUserName());
            holder.title.setText(String.format(getContext().getString(R.string.request_text_template), orisonItem.getTitle()));
        }
        return row;
    }


    public boolean isMyselfRequest(IBaseItem item) {
        // Compares the item's user id with the ParseUser object id; it needs a signed-in ParseUser
        // and a non-null user id on the item.
        return item.getUserId().equals(ParseUser.getCurrentUser().getObjectId());
    }

    /**
     * clean data in list and add new.
     */
    public void updateData(ArrayList<IBaseItem> list) {
        // With notification off, clear and addAll do not each refresh the list; switching it back
        // on and calling notifyDataSetChanged gives one refresh for the whole swap.
        setNotifyOnChange(false);
        clear();
        addAll(list);
        setNotifyOnChange(true);
        notifyDataSetChanged();
    }

    /**
     * divider is not assigned anywhere in this adapter.
     */
    public static class Holder {

        public ImageView avatar;
        public TextView name;
        public TextView title;
        public TextView createdTime;
        public TextView prayed_count;
        public View divider;
    }
}
