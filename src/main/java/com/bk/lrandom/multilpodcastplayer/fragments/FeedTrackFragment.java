/*
 * Shows the tracks of one feed. They arrive as a Parcelable list under FEED_KEY in the fragment
 * arguments and are passed with the list view and item layout to Ultils.sendTrackToPlayer, with no
 * database access.
 */
package com.bk.lrandom.multilpodcastplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bk.lrandom.multilpodcastplayer.business.Ultils;
import com.bk.lrandom.multilpodcastplayer.confs.constants;
import com.bk.lrandom.multilpodcastplayer.models.Track;
import com.wcre8tive.overdosepacito.R;

import java.util.ArrayList;

public class FeedTrackFragment extends Fragment {
    public static final FeedTrackFragment newInstance(){
        return new FeedTrackFragment();
    }

    ArrayList<Track> tracks;
    ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.listview_container_layout,container,false);

        // Without arguments, the list view is returned with nothing bound to it.
        if(getArguments() != null){
            tracks=getArguments().getParcelableArrayList(constants.FEED_KEY);
            list=(ListView)v.findViewById(R.id.list);
            Ultils.sendTrackToPlayer(getActivity(),tracks,list,R.layout.track_item_layout);
        }

        return v;
    }
}
