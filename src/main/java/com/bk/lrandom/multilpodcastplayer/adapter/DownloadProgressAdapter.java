package com.bk.lrandom.multilpodcastplayer.adapter;

import android.content.Context;

import com.bk.lrandom.multilpodcastplayer.models.Track;

import java.util.ArrayList;

/**
 * One row a track being downloaded: its title and author like any track row, and a progress bar
 * (download_prg) that DownloadProgressActivity moves from the download service's broadcasts.
 */
public class DownloadProgressAdapter extends TrackAdapter {

    public DownloadProgressAdapter(Context context, int resource, ArrayList<Track> tracks) {
        super(context, resource, tracks);
    }
}
