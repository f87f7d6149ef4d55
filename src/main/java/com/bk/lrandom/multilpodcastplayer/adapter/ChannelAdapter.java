/*
 * Fills a list with channels, one row each, and sets only the title view of the row layout given
 * to the constructor.
 */
package com.bk.lrandom.multilpodcastplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bk.lrandom.multilpodcastplayer.models.Channel;
import com.wcre8tive.overdosepacito.R;

import java.util.ArrayList;

/**
 * One row a channel, showing its title.
 */
public class ChannelAdapter extends ArrayAdapter<Channel> {
    private int resource;

    public ChannelAdapter(Context context, int resource, ArrayList<Channel> channels) {
        super(context, resource, channels);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a missing one is inflated. parent supplies
        // just the layout params. The title is overwritten in both cases.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((TextView) row.findViewById(R.id.title)).setText(getItem(position).getTitle());
        return row;
    }
}
