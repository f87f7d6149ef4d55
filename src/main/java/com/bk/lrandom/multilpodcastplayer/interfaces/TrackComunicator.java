package com.bk.lrandom.multilpodcastplayer.interfaces;

import com.bk.lrandom.multilpodcastplayer.models.Channel;

import java.util.ArrayList;

/**
 * Implemented by the activity that hosts ChannelFragment: loads the feed of the tapped channel.
 */
public interface TrackComunicator {
    void LoadRssItem(ArrayList<Channel> channels, int i);
}
