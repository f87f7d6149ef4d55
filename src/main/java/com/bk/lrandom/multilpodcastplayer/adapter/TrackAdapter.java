/*
 * Fills a list with tracks, writing each track's title and author into the title and author views
 * of the row layout given to the constructor. DownloadProgressAdapter reuses it for its rows.
 */
package com.bk.lrandom.multilpodcastplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bk.lrandom.multilpodcastplayer.models.Track;
import com.wcre8tive.overdosepacito.R;

import java.util.ArrayList;

/**
 * One row a track, showing its title and author.
 */
public class TrackAdapter extends ArrayAdapter<Track> {
    private int resource;

    public TrackAdapter(Context context, int resource, ArrayList<Track> tracks) {
        super(context, resource, tracks);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when none is recycled. Both text views are set every time, so a
        // recycled row never keeps another track's text.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Track track = getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(track.getTitle());
        ((TextView) row.findViewById(R.id.author)).setText(track.getAuthor());
        return row;
    }
}
