package com.bk.lrandom.multilpodcastplayer.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bk.lrandom.multilpodcastplayer.PlayerActivity;
import com.bk.lrandom.multilpodcastplayer.adapter.TrackAdapter;
import com.bk.lrandom.multilpodcastplayer.confs.constants;
import com.bk.lrandom.multilpodcastplayer.models.Track;

import java.util.ArrayList;

/**
 * Helpers shared by the screens: network state, track lists that open the player, and the
 * conversions between playback time and the progress bar's percent.
 */
public class Ultils {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Lists the tracks in the given row layout; a tap opens the player on the tapped track.
     */
    public static void sendTrackToPlayer(final Activity activity, final ArrayList<Track> tracks,
                                         ListView list, int layout) {
        list.setAdapter(new TrackAdapter(activity, layout, tracks));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(activity, PlayerActivity.class);
                intent.putExtra(constants.TRACKS_KEY, tracks.get(pos));
                activity.startActivity(intent);
            }
        });
    }

    public static int getProgressPercentage(long elapsed, long total) {
        if (total == 0) {
            return 0;
        }
        return (int) (elapsed * 100 / total);
    }

    /**
     * The position in ms that a percent of the total stands for.
     */
    public static int progressToTimer(int progress, int total) {
        return (int) ((long) progress * total / 100);
    }
}
