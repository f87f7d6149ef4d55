/*
 * Robolectric tests that run the downloader service against a local HTTP server. episode.mp3 sends
 * the audio bytes at once, while slow.mp3 stops halfway until the secondHalf latch is released.
 * The tests check the saved bytes, the downloaded list, playback from the local file, progress
 * reaching the right row, a 404 error broadcast and removal. They also check that a download click
 * starts nothing when the track is already downloaded or the network is off.
 */
package com.bk.lrandom.multilpodcastplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bk.lrandom.multilpodcastplayer.confs.constants;
import com.bk.lrandom.multilpodcastplayer.dals.TrackDal;
import com.bk.lrandom.multilpodcastplayer.models.Track;
import com.bk.lrandom.multilpodcastplayer.services.AudioDownloaderService;
import com.sun.net.httpserver.HttpServer;
import com.wcre8tive.overdosepacito.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

/** Jobs 8 to 10: download a track, watch its progress, play it from the file, remove it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    final byte[] audio = new byte[40000];
    final CountDownLatch secondHalf = new CountDownLatch(1);
    Application app;
    HttpServer server;
    ArrayList<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void serveAudio() throws Exception {
        new Random(7).nextBytes(audio);
        app = RuntimeEnvironment.getApplication();
        server = Fixtures.server();
        server.createContext("/episode.mp3", exchange -> {
            exchange.sendResponseHeaders(200, audio.length);
            exchange.getResponseBody().write(audio);
            exchange.close();
        });
        // Sends half the body and flushes it so the client receives it, then waits on secondHalf.
        // The download sits at 50 percent until a test counts the latch down.
        server.createContext("/slow.mp3", exchange -> {
            exchange.sendResponseHeaders(200, audio.length);
            OutputStream out = exchange.getResponseBody();
            out.write(audio, 0, audio.length / 2);
            out.flush();
            try {
                secondHalf.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            out.write(audio, audio.length / 2, audio.length / 2);
            exchange.close();
        });
        // Records the shadow of each MediaPlayer created, so a test can check which data source
        // the player was given.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Robolectric's shadow player needs media info registered for each data source it is asked
        // to play. MediaInfo(1000, 0) is a 1000 ms track prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Fixtures.url(server, "/episode.mp3")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Fixtures.bindPlayerService(app);
    }

    @After
    public void stopServer() {
        // Releases a slow.mp3 handler still blocked on the latch, so no server thread stays parked
        // once the test ends.
        secondHalf.countDown();
        server.stop(0);
    }

    @Test
    public void downloadFromThePlayerSavesTheFileListsItAndPlaysIt() throws Exception {
        Track track = Fixtures.track("Episode", Fixtures.url(server, "/episode.mp3"));
        PlayerActivity player = Fixtures.openPlayer(app, track);

        // The click only records the service start, because Robolectric does not run started
        // services. The test then builds the service from that very intent.
        shadowOf(player).clickMenuItem(R.id.btn_action_download);
        Intent started = downloaderStarts().get(0);
        assertEquals(track.getDownloadPath(),
                ((Track) started.getParcelableExtra(constants.INDEX_KEY)).getDownloadPath());
        Robolectric.buildService(AudioDownloaderService.class, started).create().startCommand(0, 1);
        // The download finishes on a pool thread, so the test waits until the stored track shows
        // up in a freshly built downloaded list.
        Fixtures.waitFor(() -> downloadedRows().getCount() == 1);

        Track saved = (Track) downloadedRows().getItemAtPosition(0);
        assertArrayEquals(audio, Files.readAllBytes(new File(saved.getPath()).toPath()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Opened with the original, undownloaded track, yet the player is expected to play the
        // local file, so the downloaded state has to come from the stored record.
        Fixtures.openPlayer(app, track);
        // The first player created, expected to be the player service's own.
        assertEquals(DataSource.toDataSource(saved.getPath()), players.get(0).getDataSource());
    }

    @Test
    public void progressActivityListsTheDownloadAndMovesItsBar() throws Exception {
        Track track = Fixtures.track("Slow", Fixtures.url(server, "/slow.mp3"));
        ServiceController<AudioDownloaderService> service = Robolectric.buildService(AudioDownloaderService.class,
                new Intent(app, AudioDownloaderService.class).putExtra(constants.INDEX_KEY, track));
        // Start 1 queues the track. Its download blocks at half, so the track stays in the
        // service's list.
        service.create().startCommand(0, 1);

        DownloadProgressActivity activity = Robolectric.setupActivity(DownloadProgressActivity.class);
        // Services built with buildService are not recorded as started, so get(0) is the
        // activity's own start request. Passing it to the running service as start 2 is meant to
        // make the service broadcast its list.
        service.withIntent(downloaderStarts().get(0)).startCommand(0, 2);
        ListView list = (ListView) activity.findViewById(R.id.list);
        Fixtures.waitFor(() -> list.getCount() == 1 && list.getChildAt(0) != null);

        // Lets slow.mp3 send the rest, so progress moves from 50 to 100 and the task finishes.
        secondHalf.countDown();
        ProgressBar bar = (ProgressBar) list.getChildAt(0).findViewById(R.id.download_prg);
        Fixtures.waitFor(() -> bar.getProgress() == 100);
        // With its only download done, the list is empty and stopIfDone calls stopSelf.
        Fixtures.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void progressReachesTheRowOfItsTrackWhenTheListIsScrolled() {
        DownloadProgressActivity activity = Robolectric.setupActivity(DownloadProgressActivity.class);
        ArrayList<Track> tracks = new ArrayList<Track>();
        // Thirty tracks with distinct download paths; only track 20's path gets a progress update
        // below.
        for (int i = 0; i < 30; i++) {
            tracks.add(Fixtures.track("Track " + i, "http://127.0.0.1/" + i + ".mp3"));
        }
        String action = "com.bk.lrandom.multilpodcast.audiodownloaderService";
        // A list broadcast like the one the service sends for a TRACKS_KEY start. Idling the
        // looper delivers it to the activity's receiver.
        app.sendBroadcast(new Intent(action).putParcelableArrayListExtra(constants.TRACKS_KEY, tracks));
        shadowMainLooper().idle();
        ListView list = (ListView) activity.findViewById(R.id.list);
        list.setSelection(20);
        shadowMainLooper().idle();

        app.sendBroadcast(new Intent(action).putExtra("DOWNLOAD_PATH", "http://127.0.0.1/20.mp3").putExtra("PERCENT_KEY", 42));
        shadowMainLooper().idle();

        // ListView children are only the visible rows, so adapter position 20 is child 20 minus
        // the first visible position, for example child 0 when row 20 is at the top.
        View row = list.getChildAt(20 - list.getFirstVisiblePosition());
        assertEquals("Track 20", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(42, ((ProgressBar) row.findViewById(R.id.download_prg)).getProgress());
    }

    @Test
    public void aMissingFileBroadcastsAnErrorAndIsNotMarkedDownloaded() throws Exception {
        // No context serves /missing.mp3, so the server answers 404, and DownloadTask returns that
        // status.
        Track track = Fixtures.track("Missing", Fixtures.url(server, "/missing.mp3"));
        Robolectric.buildService(AudioDownloaderService.class,
                new Intent(app, AudioDownloaderService.class).putExtra(constants.INDEX_KEY, track))
                .create().startCommand(0, 1);

        // getIntExtra defaults to 0, so progress and list broadcasts in the history never match.
        Fixtures.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> intent.getIntExtra("ERROR_DOWNLOAD", 0) == 404));
        assertEquals(0, downloadedRows().getCount());
    }

    @Test
    public void removeDeletesTheFileAndTheTrackLeavesTheDownloadedList() throws Exception {
        Track track = Fixtures.track("Episode", Fixtures.url(server, "/episode.mp3"));
        // The same name DownloadTask would give this URL: its last path segment.
        File file = new File(app.getExternalFilesDir(null), "episode.mp3");
        Files.write(file.toPath(), audio);
        Track stored = Fixtures.track("Episode", track.getDownloadPath());
        stored.setPath(file.getAbsolutePath());
        stored.setDownloaded(TrackDal.FLAG_DOWNLOADED);
        TrackDal dal = new TrackDal(app);
        dal.getConnect();
        dal.insertTrack(stored);
        dal.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        PlayerActivity player = Fixtures.openPlayer(app, track);
        // The remove item must be visible for a track the store holds as downloaded.
        assertTrue(shadowOf(player).getOptionsMenu().findItem(R.id.btn_action_remove).isVisible());

        shadowOf(player).clickMenuItem(R.id.btn_action_remove);

        assertFalse(file.exists());
        assertEquals(0, downloadedRows().getCount());
    }

    @Test
    public void downloadOfATrackThatFinishedMeanwhileStartsNothing() {
        Track track = Fixtures.track("Episode", Fixtures.url(server, "/episode.mp3"));
        Track stored = Fixtures.track("Episode", track.getDownloadPath());
        stored.setPath(new File(app.getExternalFilesDir(null), "episode.mp3").getAbsolutePath());
        TrackDal dal = new TrackDal(app);
        dal.getConnect();
        dal.insertTrack(stored);
        // The player opens while the stored record is still not downloaded, and the record is
        // marked downloaded only afterwards.
        PlayerActivity player = Fixtures.openPlayer(app, track);
        stored.setDownloaded(TrackDal.FLAG_DOWNLOADED);
        dal.updateDownloadedByDownloadPath(stored);
        dal.close();

        // The click is expected to check the store again at that moment and find the download
        // already finished.
        shadowOf(player).clickMenuItem(R.id.btn_action_download);

        assertTrue(downloaderStarts().isEmpty());
    }

    @Test
    public void offlineDownloadShowsTheToastAndStartsNothing() {
        Track track = Fixtures.track("Episode", Fixtures.url(server, "/episode.mp3"));
        PlayerActivity player = Fixtures.openPlayer(app, track);
        // Cut after the player is open, so the check happens at click time. A null active network
        // makes Ultils.isConnectingToInternet return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        shadowOf(player).clickMenuItem(R.id.btn_action_download);

        assertEquals(app.getString(R.string.open_network), ShadowToast.getTextOfLatestToast());
        assertTrue(downloaderStarts().isEmpty());
    }

    private List<Intent> downloaderStarts() {
        return shadowOf(app).getAllStartedServices().stream().filter(intent -> intent.getComponent()
                .getClassName().equals(AudioDownloaderService.class.getName())).collect(Collectors.toList());
    }

    private ListView downloadedRows() {
        // A fresh activity on each call, so the downloaded screen reads the store as it is now
        // rather than a list built earlier.
        ExplorationActivity home = Robolectric.setupActivity(ExplorationActivity.class);
        return (ListView) Fixtures.showScreen(home, R.id.menu_downloaded).getView().findViewById(R.id.list);
    }
}
