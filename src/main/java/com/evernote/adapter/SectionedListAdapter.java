package com.evernote.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.TreeMap;

/**
 * One list made of several section adapters, shown one after the other in the order of their
 * section ids. Each section adapter brings its own rows (a header row too, if it has one).
 */
public class SectionedListAdapter extends BaseAdapter {

    private final TreeMap<Integer, Adapter> sections = new TreeMap<>();

    /** The context is that of the list; the section adapters make their own rows. */
    public SectionedListAdapter(Context context) {
    }

    /** Adds (or replaces) the section with this id; a lower id is shown higher up. The name only labels it. */
    public void addSection(int id, String name, Adapter adapter) {
        sections.put(id, adapter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter adapter : sections.values()) {
            count += adapter.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Adapter adapter : sections.values()) {
            if (position < adapter.getCount()) {
                return adapter.getItem(position);
            }
            position -= adapter.getCount();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int types = 0;
        for (Adapter adapter : sections.values()) {
            types += adapter.getViewTypeCount();
        }
        return Math.max(types, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (Adapter adapter : sections.values()) {
            if (position < adapter.getCount()) {
                int type = adapter.getItemViewType(position);
                return type < 0 ? type : typeOffset + type;
            }
            position -= adapter.getCount();
            typeOffset += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Adapter adapter : sections.values()) {
            if (position < adapter.getCount()) {
                return adapter.getView(position, convertView, parent);
            }
            position -= adapter.getCount();
        }
        return null;
    }
}
