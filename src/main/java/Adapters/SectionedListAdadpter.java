/*
 * Holds an append-only list of rows built with SectionedListItem. Section rows use the
 * section_header layout and are disabled. Item rows use section_item with an optional subtitle,
 * and they report their id to the callback when tapped.
 */
package Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import interfaces.ITouchCallBack;

import java.util.ArrayList;

import tortevan.es.R;

/**
 * A list of section titles (not clickable) and items; tapping an item calls back with its id.
 */
public class SectionedListAdadpter extends BaseAdapter {

    private LayoutInflater my_Inflater;
    /**
     * Rows in display order; addItem only appends and nothing removes.
     */
    private ArrayList<SectionedListItem> all_items = new ArrayList<SectionedListItem>();
    private ITouchCallBack callback;

    public SectionedListAdadpter(Context con, ITouchCallBack cb) {
        this.my_Inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.callback = cb;
    }

    public void addItem(SectionedListItem item) {
        all_items.add(item);
        // Every add refreshes the list, so adding many rows triggers one refresh each.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return all_items.size();
    }

    @Override
    public Object getItem(int position) {
        return all_items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Section rows return -1, the id CreateSection gives them.
        return all_items.get(position).id;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types: 0 for section headers, 1 for items, as getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return all_items.get(position).isSection ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must be false for the ListView to consult isEnabled row by row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !all_items.get(position).isSection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SectionedListItem item = all_items.get(position);
        if (item.isSection) {
            View row = my_Inflater.inflate(R.layout.section_header, parent, false);
            ((TextView) row.findViewById(R.id.section_title)).setText(item.title);
            return row;
        }
        View row = my_Inflater.inflate(R.layout.section_item, parent, false);
        ((TextView) row.findViewById(R.id.item_title)).setText(item.title);
        TextView sub = (TextView) row.findViewById(R.id.item_subtitle);
        sub.setText(item.subtitle);
        // A null or empty subtitle collapses its view instead of leaving a blank line.
        sub.setVisibility(item.subtitle == null || item.subtitle.length() == 0 ? View.GONE : View.VISIBLE);
        // The screen sets no item-click listener on the ListView, so the row handles the tap itself.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onTouch(item.id);
            }
        });
        return row;
    }
}
