/*
 * Lists the tracks being downloaded and moves each row's progress bar as broadcasts arrive from
 * the download service. onCreate registers a receiver for the service's broadcast action before
 * onResume starts the service with a TRACKS_KEY extra, so a broadcast carrying the track list can
 * be caught. When a broadcast carries tracks, the receiver replaces the list and the adapter. A
 * progress broadcast is matched to a track by its download path, and the percent is set on that
 * track's row if the row is on screen. The receiver stays registered until onDestroy.
 */
package com.bk.lrandom.multilpodcastplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bk.lrandom.multilpodcastplayer.adapter.DownloadProgressAdapter;
import com.bk.lrandom.multilpodcastplayer.confs.constants;
import com.bk.lrandom.multilpodcastplayer.models.Track;
import com.bk.lrandom.multilpodcastplayer.services.AudioDownloaderService;
import com.wcre8tive.overdosepacito.R;

import java.util.ArrayList;

public class DownloadProgressActivity extends AppCompatActivity {
    /**
     * Replaced by each broadcast that carries a track list; the adapter is built from the same
     * list, so a position found here is also a position in the ListView.
     */
    ArrayList<Track> tracks = new ArrayList<Track>();
    ListView list;
    Track track;
    Receiver receiver;
    DownloadProgressAdapter adapter;

    /**
     * Linear search that returns the position of the first track whose download path equals key,
     * or -1 when none matches; key must be non-null because equals is called on it. Example: paths
     * [a, b, c] with key "b" returns 1.
     */
    private int getIndexByDownloadPath(String key) {
        for (int i = 0; i < tracks.size(); i++) {
            if (key.equals(tracks.get(i).getDownloadPath())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_container_layout);
        list = (ListView) findViewById(R.id.list);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        // configure receiver
        receiver = new Receiver();

        // The action string must match the one the service broadcasts; onReceive compares the
        // action again, ignoring case.
        IntentFilter filter = new IntentFilter(
                "com.bk.lrandom.multilpodcast.audiodownloaderService");
        registerReceiver(receiver, filter);
        getSupportActionBar().setTitle(getResources().getString(R.string.download_in_progress));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Start service here
        Intent i = new Intent(this, AudioDownloaderService.class);
        // Runs on every resume, so the service gets a fresh start command with this extra each
        // time the screen comes back.
        i.putExtra(constants.TRACKS_KEY, "ok");
        Log.i("SEND", "SEND");
        startService(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(receiver);
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(
                    "com.bk.lrandom.multilpodcast.audiodownloaderService")) {
                Bundle bundle = intent.getExtras();
                ProgressBar pbProgress;
                String downloadPath;
                int index;

                // update progress
                if (bundle.containsKey("DOWNLOAD_PATH") && bundle.containsKey("PERCENT_KEY")) {
                    // get download path to update download gui
                    downloadPath = bundle.getString("DOWNLOAD_PATH");
                    // getChildAt counts only rows currently laid out on screen, so the track's
                    // position is taken from the first visible row; a row off screen, or an
                    // unknown track, yields null and the update is dropped.
                    index = getIndexByDownloadPath(downloadPath) - list.getFirstVisiblePosition();
                    // Example: a track at list position 7 while row 5 is first on screen gives
                    // child 2; a search result of -1 gives a negative index, for which getChildAt
                    // returns null.
                    if (list.getChildAt(index) != null) {
                        // re-format actual donwload listview
                        pbProgress = (ProgressBar) list.getChildAt(index).findViewById(R.id.download_prg);
                        pbProgress.setProgress(bundle.getInt("PERCENT_KEY"));
                    }
                }

                if (intent.hasExtra("ERROR_DOWNLOAD")) {
                    int error_code = intent.getExtras().getInt("ERROR_DOWNLOAD");
                }

                //grab track should be downloaded
                if (intent.hasExtra(constants.TRACKS_KEY)) {
                    // A new adapter is set on the new list, so later progress lookups search the
                    // tracks from this broadcast.
                    tracks = intent.getExtras().getParcelableArrayList(constants.TRACKS_KEY);
                    adapter = new DownloadProgressAdapter(DownloadProgressActivity.this, R.layout.download_track_item_layout, tracks);
                    list.setAdapter(adapter);
                }
            }
        }

    }


}
