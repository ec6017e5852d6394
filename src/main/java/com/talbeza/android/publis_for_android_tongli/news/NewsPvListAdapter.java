/*
 * Adapter for the news list. It counts and returns RSS items from the list it was given and fills
 * each row's title and summary, with the badge hidden. Rows reuse a recycled view when one is
 * passed in and inflate the thumbnail layout otherwise.
 */
package com.talbeza.android.publis_for_android_tongli.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;

import java.util.ArrayList;

class NewsPvListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference. A null list makes the adapter report zero rows and
     * null items.
     */
    private ArrayList    items;
    private LayoutInflater  inflater;
    private Context         context;
    private int             layoutResId;

    /**
     * These are looked up again on every getView call, so they only ever hold the widgets of the
     * row bound last.
     */
    private ImageView       thumbnailView;
    private TextView        titleView;
    private TextView        summaryView;
    private ImageView       badgeView;

    NewsPvListAdapter(Context aContext, ArrayList values) {
        context     = aContext;
        items       = values;
        layoutResId = R.layout.news_pv_list_thumbnail_item;
        inflater    = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View    newView;
        if (convertView == null) {
            newView = inflater.inflate(layoutResId, null);
        }else {
            newView = convertView;
        }
        // A null element leaves the row view as recycled or freshly inflated, with no text
        // rebound.
        RSSTextView.RssItem rowData = (RSSTextView.RssItem)items.get(position);
        if (rowData != null) {
            badgeView       = (ImageView)newView.findViewById(R.id.item_badge);
            titleView       = (TextView)newView.findViewById(R.id.item_title);
            summaryView     = (TextView)newView.findViewById(R.id.item_summary);
            thumbnailView   = (ImageView)newView.findViewById(R.id.item_thumbnail);

            badgeView.setVisibility(View.GONE);
            titleView.setText(rowData.getTitle());
            summaryView.setText(rowData.getDescription());
        }
        return newView;
    }

}
