/*
 * Lists bookmarked tracks. When the view is built, it opens a TrackDal, reads rows whose bookmark
 * flag is set, passes them with the list view and item layout to Ultils.sendTrackToPlayer, and
 * closes the DAL. The query runs once per view creation, so bookmark changes appear only when the
 * view is rebuilt.
 */
package com.bk.lrandom.multilpodcastplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bk.lrandom.multilpodcastplayer.business.Ultils;
import com.bk.lrandom.multilpodcastplayer.dals.TrackDal;
import com.bk.lrandom.multilpodcastplayer.models.Track;
import com.wcre8tive.overdosepacito.R;

import java.util.ArrayList;

public class BookmarkedFragment extends Fragment {

    public BookmarkedFragment(){

    }

    private ArrayList<Track> tracks;
    private Context context;

    public static final BookmarkedFragment newInstance() {
        return new BookmarkedFragment();
    }

    ListView list;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because onCreateView needs a Context for the DAL, and onAttach runs before it.
        context=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.listview_container_layout,null);

        TrackDal dal=new TrackDal(context);
        dal.getConnect();
        tracks=dal.getTracksByBookmarked();
        list=(ListView)v.findViewById(R.id.list);
        Ultils.sendTrackToPlayer(getActivity(),tracks,list,R.layout.track_item_layout);
        dal.close();

        return v;
    }


}
