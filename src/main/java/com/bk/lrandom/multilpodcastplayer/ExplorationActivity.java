/*
 * Extends the home screen so that choosing a channel fetches its RSS feed in the background and
 * shows the parsed items in a feed fragment. LoadRssItem starts an XMLFeedTask with the channel
 * URL and the handler. When a message's data holds XML_REMOTE, the handler parses that text into
 * tracks and replaces the content pane with a FeedTrackFragment carrying them. onCreate also
 * starts the StartApp ad SDK and shows an ad, and onDestroy cancels the most recently started
 * task.
 */
package com.bk.lrandom.multilpodcastplayer;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.SeekBar;

import com.bk.lrandom.multilpodcastplayer.business.XMLFeedTask;
import com.bk.lrandom.multilpodcastplayer.business.XMLRssItemParser;
import com.bk.lrandom.multilpodcastplayer.confs.constants;
import com.bk.lrandom.multilpodcastplayer.fragments.FeedTrackFragment;
import com.bk.lrandom.multilpodcastplayer.interfaces.TrackComunicator;
import com.bk.lrandom.multilpodcastplayer.models.Channel;
import com.bk.lrandom.multilpodcastplayer.models.Track;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.wcre8tive.overdosepacito.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ExplorationActivity extends HomeActivity implements SeekBar.OnSeekBarChangeListener,
        TrackComunicator {
    private StartAppAd startAppAd = new StartAppAd(this);

    ArrayList<Track> tracks;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    XMLFeedTask xmlFeedTask;

    /**
     * Created without a Looper during construction, so it runs messages on the main thread and the
     * fragment transaction below is done there; messages without XML_REMOTE are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data.containsKey("XML_REMOTE")) {
                // Parser XML process
                ByteArrayInputStream is = new ByteArrayInputStream(data.getString("XML_REMOTE").getBytes());
                tracks = XMLRssItemParser.parse(is);

                // start fragment
                FeedTrackFragment feedFragment = new FeedTrackFragment();
                Bundle b = new Bundle();
                b.putParcelableArrayList(constants.FEED_KEY, tracks);
                feedFragment.setArguments(b);

                // reset Fragment
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // commitAllowingStateLoss lets the replacement go through even if the message
                // arrives after the activity's state was saved, at the cost that the change may
                // not survive a restore.
                fragmentTransaction.replace(R.id.content, feedFragment).commitAllowingStateLoss();
                getSupportActionBar().setTitle(getResources().getString(R.string.feed_label));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, getResources().getString(R.string.start_app_id), true);
        startAppAd.showAd();
        startAppAd.loadAd();
    }

    @Override
    public void LoadRssItem(ArrayList<Channel> channels, int i) {

        // Get remote channel xml file async then post to handler
        xmlFeedTask = new XMLFeedTask(this, channels.get(i).getUrl(), handler);
        // From API 11, tasks run serially by default, so the thread pool executor is chosen to let
        // this fetch run alongside other AsyncTasks; older versions use plain execute.
        if (Build.VERSION.SDK_INT >= 11) {
            xmlFeedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            xmlFeedTask.execute();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (xmlFeedTask != null) {
            // Passing true lets the task's worker thread be interrupted if it is still running.
            xmlFeedTask.cancel(true);
        }
    }
}
