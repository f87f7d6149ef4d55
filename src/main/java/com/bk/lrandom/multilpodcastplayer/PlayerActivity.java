/*
 * Plays one track through a bound playback service and shows its title, description, play/pause
 * button, seek bar and an action bar menu for bookmarking and downloading. onCreate starts and
 * binds the service and loads the track from the launch intent, preferring the stored database
 * row. onServiceConnected then either plays that track or adopts the service's current one, and
 * updateUI fills the views, rebuilds the enabled menu items from the database and starts a 100 ms
 * polling loop that moves the seek bar. onPrepareOptionsMenu reads the enableItems and
 * disableItems sets; menu actions swap paired items in enableItems and invalidate the menu.
 */
package com.bk.lrandom.multilpodcastplayer;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bk.lrandom.multilpodcastplayer.adapter.PagerAdapter;
import com.bk.lrandom.multilpodcastplayer.business.Ultils;
import com.bk.lrandom.multilpodcastplayer.confs.constants;
import com.bk.lrandom.multilpodcastplayer.dals.TrackDal;
import com.bk.lrandom.multilpodcastplayer.models.Track;
import com.bk.lrandom.multilpodcastplayer.services.AudioDownloaderService;
import com.bk.lrandom.multilpodcastplayer.services.AudioPlayerService;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.wcre8tive.overdosepacito.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class PlayerActivity extends AppCompatActivity implements
        SeekBar.OnSeekBarChangeListener {

    // for Startapp ads
    private StartAppAd startAppAd = new StartAppAd(this);

    // for track info
    Track track;
    ImageButton btnPlayAndPause;
    SeekBar prgTrack;
    TextView txtTitle;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; updateUI, the play
     * button listener, updateTime and the seek callbacks call it directly.
     */
    AudioPlayerService audioPlayerService;
    /**
     * Created on the main thread, so updateTime runs there and may touch the seek bar.
     */
    Handler handler = new Handler();
    Intent intenService;
    PagerAdapter pagerAdapter;
    /**
     * True when this activity was opened, not recreated, with a track to play; then the bound
     * service is told to play it instead of reporting its own track.
     */
    Boolean newTask = false;
    int trackIndex;
    /**
     * One iterator is shared by both loops in onPrepareOptionsMenu and reassigned before each.
     */
    private Iterator<Integer> iter;
    // contain action can be shown in action bar menu
    private LinkedHashSet<Integer> enableItems = new LinkedHashSet<Integer>();

    // contain action that should be hide
    private LinkedHashSet<Integer> disableItems = new LinkedHashSet<Integer>();

    /**
     * Replaces the set reference; callers in this class pass enableItems itself, so the change
     * only shows after refreshActionBarMenu.
     */
    public void setEnableItem(LinkedHashSet<Integer> items) {
        enableItems = items;
    }

    public void setDisableItem(LinkedHashSet<Integer> items) {
        disableItems = items;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // hide items in action bar
        if (!disableItems.isEmpty()) {
            // The hide loop runs before the show loop, so an id present in both sets ends up
            // visible.
            iter = disableItems.iterator();
            while (iter.hasNext()) {
                MenuItem mItem = menu.findItem(iter.next());
                mItem.setVisible(false);
            }
        }

        // show items in action bar
        if (!enableItems.isEmpty()) {
            iter = enableItems.iterator();
            // The menu resource hides every item; only the enabled ones are shown.
            while (iter.hasNext()) {
                MenuItem mItem = menu.findItem(iter.next());
                mItem.setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu adjusts this inflated menu each time the menu is invalidated.
        getMenuInflater().inflate(R.menu.player_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // add short cut launch from anyside in app
            case android.R.id.home:
                // Up navigation starts ExplorationActivity as a new launch instead of finishing
                // this screen.
                Intent i1 = new Intent(PlayerActivity.this, ExplorationActivity.class);
                startActivity(i1);
                break;

            // set bookmark item
            case R.id.btn_action_bookmark:
                // A track with no stored row is inserted with the bookmark flag; an existing row,
                // keyed by download path, only has its flag updated. Either way the bookmark item
                // is swapped for un-bookmark.
                TrackDal trackDal = new TrackDal(PlayerActivity.this);
                trackDal.getConnect();
                if (!trackDal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
                    track.setBookmark(TrackDal.FLAG_BOOKMARK);
                    trackDal.insertTrack(track);
                } else {
                    trackDal.updateBookmarkedByDownloadPath(TrackDal.FLAG_BOOKMARK, track.getDownloadPath());
                }
                // add selected item
                enableItems.remove(R.id.btn_action_bookmark);
                enableItems.add(R.id.btn_action_un_bookmark);
                setEnableItem(enableItems);
                refreshActionBarMenu();
                trackDal.close();
                break;

            // remove book mark item
            case R.id.btn_action_un_bookmark:
                // Mirrors bookmarking with the unbookmark flag; a track with no stored row is
                // still inserted, so afterwards a row always exists for it.
                TrackDal unBookmarkedTrackDal = new TrackDal(PlayerActivity.this);
                unBookmarkedTrackDal.getConnect();
                if (!unBookmarkedTrackDal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
                    track.setBookmark(TrackDal.FLAG_UNBOOKMARK);
                    unBookmarkedTrackDal.insertTrack(track);
                } else {
                    unBookmarkedTrackDal.updateBookmarkedByDownloadPath(TrackDal.FLAG_UNBOOKMARK, track.getDownloadPath());
                }
                // remove item from list man
                enableItems.remove(R.id.btn_action_un_bookmark);
                enableItems.add(R.id.btn_action_bookmark);
                setEnableItem(enableItems);
                refreshActionBarMenu();
                unBookmarkedTrackDal.close();
                break;

            //download item
            case R.id.btn_action_download:
                // Without a network the case ends here, before any database work, and the menu
                // stays unchanged.
                if (!Ultils.isConnectingToInternet(PlayerActivity.this)) {
                    Toast.makeText(PlayerActivity.this, getResources().getString(R.string.open_network),
                            Integer.parseInt(getResources().getString(R.string.toast_time_out)))
                            .show();
                    break;
                }

                // check this track is already downloaded?
                TrackDal downloadTrackdal = new TrackDal(PlayerActivity.this);
                downloadTrackdal.getConnect();
                // The download service is started only when no row for this path carries the
                // downloaded flag, with the track passed under INDEX_KEY; in every case the menu
                // switches to the remove item.
                if (!downloadTrackdal.checkExistTrackByDownloadPathAndDownloadFlag(track.getDownloadPath(), TrackDal.FLAG_DOWNLOADED)) {
                    // start download service
                    Intent intent = new Intent(PlayerActivity.this, AudioDownloaderService.class);
                    intent.putExtra(constants.INDEX_KEY, track);
                    startService(intent);
                }

                // add selected item
                enableItems.remove(R.id.btn_action_download);
                enableItems.add(R.id.btn_action_remove);
                setEnableItem(enableItems);
                refreshActionBarMenu();
                downloadTrackdal.close();
                break;

            // remove downloaded item
            case R.id.btn_action_remove:
                // Deletes the local file named by the stored row's path, ignoring any exception,
                // and marks the row as download cancelled; when no row exists, only the menu
                // changes.
                TrackDal rmDal = new TrackDal(PlayerActivity.this);
                rmDal.getConnect();
                if (rmDal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
                    Track trackUpdate = rmDal.getTrackByDownloadPath(track.getDownloadPath());
                    try {
                        File file = new File(trackUpdate.getPath());
                        file.delete();
                    } catch (Exception e) {
                    }

                    // update database
                    trackUpdate.setDownloaded(TrackDal.FLAG_DOWNLOAD_CANCEL);
                    rmDal.updateTrackByPath(trackUpdate, trackUpdate.getDownloadPath());
                }
                enableItems.remove(R.id.btn_action_remove);
                enableItems.add(R.id.btn_action_download);
                setEnableItem(enableItems);
                refreshActionBarMenu();
                rmDal.close();
                break;
        }
        // Every item, including those handled above, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);

    }

    public void refreshActionBarMenu() {
        // Makes the framework call onPrepareOptionsMenu again, which applies the current sets.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, getResources().getString(R.string.start_app_id), true);
        startAppAd.showAd();
        startAppAd.loadAd();
        setContentView(R.layout.player_activity_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both starting and binding use the application context, so onDestroy must unbind through
        // that same context.
        Intent intent = new Intent(getApplicationContext(), AudioPlayerService.class);

        // started as well as bound, so playback outlives this screen once it unbinds
        startService(intent);
        // binding service
        getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Create for new activity
        Bundle bundle = getIntent().getExtras();
        // Extras mean a launch with a track, fresh unless there is a saved state; the stored row, if
        // any, replaces it so bookmark and download flags are current.
        if (bundle != null) {
            newTask = savedInstanceState == null;
            track = (Track) bundle.getParcelable(constants.TRACKS_KEY);

            // get track from database
            TrackDal dal = new TrackDal(PlayerActivity.this);
            dal.getConnect();
            // The stored row, when present, carries the current bookmark and download flags that
            // the intent's copy may lack.
            if (dal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
                track = dal.getTrackByDownloadPath(track.getDownloadPath());
            }
            dal.close();
        }

        // check playing isn't downloaded => show message warning connect
        if (track != null && track.getDownloaded() != TrackDal.FLAG_DOWNLOADED) {
            // Only a warning; playback is still requested in onServiceConnected.
            if (!Ultils.isConnectingToInternet(PlayerActivity.this)) {
                // we need network connection for streaming
                Toast.makeText(PlayerActivity.this, getResources().getString(R.string.open_network),
                        5000).show();
            }
        }
    }

    /**
     * Needs a non-null track and a connected service; it is called from onServiceConnected,
     * onResume and LoadTrackAndPlay, and each call sets the click listener and posts the polling
     * loop.
     */
    private void updateUI() {
        // action bar
        getSupportActionBar().setTitle(track.getTitle());
        TrackDal dal = new TrackDal(PlayerActivity.this);
        dal.getConnect();

        // check update set bookmark item; the set is rebuilt so one item of each pair is enabled
        enableItems.clear();
        // Example: a stored row flagged both bookmarked and downloaded gives {un_bookmark,
        // remove}; a track with no row gives {bookmark, download}.
        if (dal.checkExistTrackByDownloadPathAndBookmarkFlag(track.getDownloadPath(), TrackDal.FLAG_BOOKMARK)) {
            enableItems.add(R.id.btn_action_un_bookmark);
        } else {
            enableItems.add(R.id.btn_action_bookmark);
        }

        // update download
        if (dal.checkExistTrackByDownloadPathAndDownloadFlag(track.getDownloadPath(), TrackDal.FLAG_DOWNLOADED)) {
            enableItems.add(R.id.btn_action_remove);
        } else {
            enableItems.add(R.id.btn_action_download);
        }
        setEnableItem(enableItems);
        refreshActionBarMenu();

        btnPlayAndPause = (ImageButton) findViewById(R.id.btnPlayandPause);
        prgTrack = (SeekBar) findViewById(R.id.prgTrack);
        prgTrack.setOnSeekBarChangeListener(this);
        btnPlayAndPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check buffering
                if (!audioPlayerService.getBuffering()) {
                    if (audioPlayerService.isPlay()) {
                        audioPlayerService.pause();
                        btnPlayAndPause.setImageResource(R.drawable.ic_btn_play);
                    } else {
                        audioPlayerService.resume();
                        btnPlayAndPause.setImageResource(R.drawable.ic_btn_pause);
                    }
                } else {
                    if (audioPlayerService.getPlayAfterBuffering()) {
                        audioPlayerService.setPlayAfterBuffering(false);
                        btnPlayAndPause.setImageResource(R.drawable.ic_btn_play);
                    } else {
                        audioPlayerService.setPlayAfterBuffering(true);
                        btnPlayAndPause.setImageResource(R.drawable.ic_btn_pause);
                    }
                }
            }
        });
        //check play or buffering mean that service is opening media play list
        if (audioPlayerService.isPlay() || audioPlayerService.getBuffering()) {
            btnPlayAndPause.setImageResource(R.drawable.ic_btn_pause);
        } else {
            btnPlayAndPause.setImageResource(R.drawable.ic_btn_play);
        }
        updateProgress();

        ((TextView) findViewById(R.id.content)).setText(Html.fromHtml(track.getDescription()));
        ((TextView) findViewById(R.id.title)).setText(track.getTitle());
        dal.close();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("Destroy player", "start player");
    }

    @Override
    protected void onResume() {
        // alway check paly position and update play position except change track
        super.onResume();
        // When newTask is true, onServiceConnected plays the new track. Otherwise, once the
        // service is connected, the screen is refreshed from the service's current track, which
        // may have changed while the screen was away. On a first launch the binding callback has
        // not run yet, so this branch is skipped and onServiceConnected does the work.
        if (!newTask && audioPlayerService != null) {
            // update activity when track info changed in some case like repeat...
            track = audioPlayerService.getTrack();
            updateUI();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        // binding playerService
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so onResume skips its refresh until the service connects again.
            audioPlayerService = null;
        }

        @SuppressLint("NewApi")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because the service runs in this process and returns its
            // PlayerBinder; getService hands back the instance itself.
            AudioPlayerService.PlayerBinder playerBinder = (AudioPlayerService.PlayerBinder) service;
            audioPlayerService = playerBinder.getService();
            // Without a new track the service's current track is shown; with one, or when the
            // service has none left to show, playback of it starts.
            if (!newTask && audioPlayerService.getTrack() != null) {
                track = audioPlayerService.getTrack();
            } else {
                // new media play only
                audioPlayerService.play(track);
            }
            updateUI();
        }
    };


    private Runnable updateTime = new Runnable() {
        // Copies the buffered amount to the secondary progress and elapsed time against total time
        // to the main progress, then reposts itself every 100 ms until its callbacks are removed.
        public void run() {
            // show progress update
            prgTrack.setSecondaryProgress(audioPlayerService.getBufferingDownload());
            long totalTime = audioPlayerService.getTotalTime();
            int progress = Ultils.getProgressPercentage(audioPlayerService.getElapsedTime(), totalTime);
            prgTrack.setProgress(progress);
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("Pause", "pause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Stop", "stop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop so it no longer runs once the screen is destroyed.
        handler.removeCallbacks(updateTime);
        // Unbinding leaves the service running because it was also started in onCreate.
        getApplicationContext().unbindService(serviceConnection);
        Log.i("Destroy", "destroy");
    }

    public void updateProgress() {
        // Schedules the first run 100 ms ahead; updateTime reposts itself from then on.
        handler.postDelayed(updateTime, 100);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        handler.removeCallbacks(updateTime);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Polling is removed so it cannot overwrite the dragged position; the bar position is
        // converted to a time within the total, sent to the service as a seek, and then polling
        // resumes.
        handler.removeCallbacks(updateTime);
        int totalTime = audioPlayerService.getTotalTime();
        int currentPosition = Ultils.progressToTimer(seekBar.getProgress(), totalTime);
        audioPlayerService.seek(currentPosition);
        updateProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }


    /**
     * Plays the track held in the track field, sets the pause icon and refreshes the screen; any
     * exception, such as one thrown while the service is not yet bound, is printed and otherwise
     * ignored.
     */
    public void LoadTrackAndPlay(int i, ArrayList<Track> tracks, Boolean reload) {
        try {
            audioPlayerService.play(track);
            btnPlayAndPause.setImageResource(R.drawable.ic_btn_pause);
            updateUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
