/*
 * Lists tracks marked downloaded. Each time the view is created, it opens a TrackDal, reads rows
 * whose downloaded flag equals FLAG_DOWNLOADED, passes them with the list view and item layout to
 * Ultils.sendTrackToPlayer, then closes the DAL. The list reflects the table only as it was when
 * the view was built.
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

public class DownloadedFragment extends Fragment {

    public DownloadedFragment(){

    }

    private ArrayList<Track> tracks;
    private Context context;

    public static final DownloadedFragment newInstance(){
        return new DownloadedFragment();
    }

    ListView list;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the DAL in onCreateView, which runs after attach.
        context=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.listview_container_layout,null);
        TrackDal dal=new TrackDal(context);
        dal.getConnect();
        tracks=dal.getTracksByDownloaded();
        list=(ListView)v.findViewById(R.id.list);

        Ultils.sendTrackToPlayer(getActivity(),tracks,list,R.layout.track_item_layout);

        dal.close();
        return v;
    }
}
