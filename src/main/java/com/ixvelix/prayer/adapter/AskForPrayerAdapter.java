/*
 * Shows the prayer categories from the PrayerCatParser singleton as a single-choice list of radio
 * rows and passes the chosen category title to an ICheckCatTitleRequest listener. getView ties
 * each recycled row's check state to checked_position and keeps checked_item pointing at the
 * button shown for that position. Clicks on a row or on its button both go through handleCheckCat,
 * which unchecks the previous button, checks the new one and notifies the listener. The listener
 * has to be set before the first row is built, because creating row 0 while checked_item is null
 * calls it at once.
 */
package com.ixvelix.prayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelix.prayer.R;
import com.ixvelix.prayer.helper.Constants;
import com.ixvelix.prayer.helper.Lo;
import com.ixvelix.prayer.helper.Utils;
import com.ixvelix.prayer.interfaces.ICheckCatTitleRequest;
import com.ixvelix.prayer.parser.PrayerCatParser;

import java.util.ArrayList;

/**
 * Single-choice list of prayer categories drawn as radio rows; checked_position is the checked
 * row, checked_item the RadioButton last shown checked, and the listener gets the chosen title.
 */
public class AskForPrayerAdapter extends BaseAdapter {

    /**
     * Set only by getView and handleCheckCat; handleCheckCat calls methods on it, so a row at
     * checked_position must have been bound before any click.
     */
    public RadioButton checked_item;
    /**
     * Starts at 0, so the first category is the selected one until the user picks another.
     */
    private int checked_position;
    private ArrayList<PrayerCatParser.PrayersCatHolder> prayers_list;
    private LayoutInflater inflater;
    private Context context;
    private View itemView;
    private TextView title;
    private final Lo Lo = new Lo(this);
    private ICheckCatTitleRequest listener;

    public void setOnCheckTitleListener(ICheckCatTitleRequest listener){
        this.listener = listener;
    }

    public AskForPrayerAdapter() {
        // getCount and getItem index straight into this list, so positions here match positions in
        // the parser's list.
        prayers_list = PrayerCatParser.getInstance().getPrayers_list();
    }

    @Override
    public int getCount() {
        return prayers_list.size();
    }

    @Override
    public PrayerCatParser.PrayersCatHolder getItem(int position) {
        return prayers_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        Holder holder;
        if (itemView == null) {
            holder = new Holder();
            context = parent.getContext();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.row_ask_for_praying, parent, false);
            holder.row = (RelativeLayout) itemView.findViewById(R.id.row);
            holder.btn_radio = (RadioButton) itemView.findViewById(R.id.btn_radio);
            holder.title = (TextView) itemView.findViewById(R.id.sub_title);
            // Only a freshly inflated view for position 0, built while nothing is recorded yet,
            // sets the default choice and reports the first title without waiting for a tap.
            if(position == 0 && checked_item == null){
                Lo.ge("# position  /position: " + position);
                holder.btn_radio.setChecked(true);
                checked_item = holder.btn_radio;
                listener.onCheckTitle(String.valueOf(getItem(position).getTitle()));
            }
            itemView.setTag(holder);
        } else {
            holder = (Holder) itemView.getTag();
        }
        // The list recycles row views for other positions, so the check follows the position.
        holder.btn_radio.setChecked(position == checked_position);
        // Whichever view now shows the checked position becomes the one handleCheckCat unchecks on
        // the next pick.
        if (position == checked_position) {
            checked_item = holder.btn_radio;
        }
        // Both listeners are set again on every bind, so the captured position is the row's
        // current position and not the one it was first inflated for.
        holder.btn_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                Lo.ge("# onClick: " + position + " / " + checked_item);
                Lo.ge("# onClick.equals(buttonView): " + checked_item.equals(buttonView));
                handleCheckCat(buttonView, position);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Lo.ge("# onClick: " + position + " / " + checked_item);
                handleCheckCat(v, position);
            }
        });
        // The first letter is upper-cased and the rest lower-cased, so "DAILY BREAD" becomes
        // "Daily bread"; charAt(0) needs a non-empty title.
        holder.title.setText(Character.toUpperCase(getItem(position).getTitle().charAt(0)) + getItem(position).getTitle().toLowerCase().substring(1));
        return itemView;
    }

    /**
     * v is either the row or its radio button; findViewById also matches the view itself, so both
     * give the button. Tracking fires on every click, but the check moves and the listener is told
     * only when a different position is picked.
     */
    private void handleCheckCat(View v, int position){
        RadioButton rad_btn = (RadioButton) v.findViewById(R.id.btn_radio);
        Utils.setTracker(Constants.TRACKER_CAT_SCREEN_VIEW, Constants.TRACKER_ACTION_REQUEST_SELECT, Constants.TRACKER_LB_REQUEST_SELECT);
        Lo.ge("# onClick.equals(buttonView): " + checked_item.equals(rad_btn));
        // For example, with checked_position 0 and a tap on row 3, row 0's button is unchecked,
        // row 3's is checked, checked_position becomes 3 and the listener gets row 3's title.
        if (position != checked_position) {
            Lo.ge("# if1 " + checked_item.isChecked());
            checked_item.setChecked(false);
            rad_btn.setChecked(true);
            Lo.ge("# if2 "+checked_item.isChecked());
            checked_item = rad_btn;
            checked_position = position;
            Lo.ge("# if3 "+checked_item.isChecked());
            listener.onCheckTitle(String.valueOf(getItem(position).getTitle()));
        }
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById; avatar is not
     * assigned in this adapter.
     */
    public static class Holder {
        public RadioButton btn_radio;
        public ImageView avatar;
        public RelativeLayout row;
        public TextView title;
    }
}
