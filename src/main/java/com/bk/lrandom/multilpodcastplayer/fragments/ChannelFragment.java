/*
 * Shows the podcast channels listed in a bundled XML resource and forwards a tapped channel to the
 * hosting activity. onAttach parses the resource into the channel list and keeps the activity as a
 * TrackComunicator. onCreateView binds that list to a ChannelAdapter. A tap calls LoadRssItem only
 * when Ultils reports a connection, and otherwise shows a toast.
 */
package com.bk.lrandom.multilpodcastplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bk.lrandom.multilpodcastplayer.adapter.ChannelAdapter;
import com.bk.lrandom.multilpodcastplayer.business.Ultils;
import com.bk.lrandom.multilpodcastplayer.business.XMLChannelParser;
import com.bk.lrandom.multilpodcastplayer.interfaces.TrackComunicator;
import com.bk.lrandom.multilpodcastplayer.models.Channel;
import com.wcre8tive.overdosepacito.R;

import java.util.ArrayList;

public class ChannelFragment extends Fragment {
    private ArrayList<Channel> channels;

    public static final ChannelFragment newInstance() {
        return new ChannelFragment();
    }

    private TrackComunicator listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        channels = XMLChannelParser.parse(activity.getResources().openRawResource(R.raw.channel));
        // The host activity must implement TrackComunicator, or this cast throws
        // ClassCastException during attach.
        listener = (TrackComunicator) activity;
        context=activity;
    }

    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.listview_container_layout, container, false);

        ListView listView = (ListView) v.findViewById(R.id.list);
        listView.setAdapter(new ChannelAdapter(getActivity(),R.layout.channel_item_layout,channels));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos,
                                    long id) {
                if(Ultils.isConnectingToInternet(context)){
                    // Passes the whole list and the tapped position, so the receiver picks out the
                    // channel itself.
                    listener.LoadRssItem(channels,pos);
                }else {
                    // The toast duration is a string resource parsed as an integer, so that
                    // resource must hold a number or a NumberFormatException is thrown.
                    Toast.makeText(context,getResources().getString(R.string.open_network),
                            Integer.parseInt(getResources().getString(R.string.toast_time_out))
                    ).show();
                }
            }

        });

        return v;
    }


}
