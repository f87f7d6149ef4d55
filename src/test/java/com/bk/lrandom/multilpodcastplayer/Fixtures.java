/*
 * Helpers shared by the Robolectric tests: a loopback HTTP server and its URLs, sample tracks, a
 * player service bound through the shadow application, and ways to open the player, switch home
 * screens and wait for a condition. Each helper that touches the UI idles the main looper before
 * returning, so queued work has run by the time the caller asserts.
 */
package com.bk.lrandom.multilpodcastplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.bk.lrandom.multilpodcastplayer.confs.constants;
import com.bk.lrandom.multilpodcastplayer.models.Track;
import com.bk.lrandom.multilpodcastplayer.services.AudioPlayerService;
import com.sun.net.httpserver.HttpServer;
import com.wcre8tive.overdosepacito.R;

import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** What the tests share: a local HTTP server, tracks, the bound player service, waiting. */
final class Fixtures {

    static HttpServer server() throws Exception {
        // Port 0 lets the system choose a free port, which url reads back; only the loopback
        // address is bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Handlers run on pooled threads, so the server can answer while a test blocks on its own
        // thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static Track track(String title, String url) {
        Track track = new Track();
        track.setTitle(title);
        track.setAuthor("Host");
        track.setDescription("<p>About <b>" + title + "</b></p>");
        // Download path and path hold the same URL; the HTML description lets tests check that
        // markup is stripped down to "About" and the title.
        track.setDownloadPath(url);
        track.setPath(url);
        return track;
    }

    /** The host's part of bindService: hands PlayerActivity the real service's binder. */
    static AudioPlayerService bindPlayerService(Application app) {
        // create() runs the service's onCreate before its binder is taken.
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), service.onBind(null));
        return service;
    }

    static PlayerActivity openPlayer(Application app, Track track) {
        Intent intent = new Intent(app, PlayerActivity.class);
        // A null track leaves out the extra, so the player has to show whatever the service
        // already holds.
        if (track != null) {
            intent.putExtra(constants.TRACKS_KEY, track);
        }
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Runs tasks queued during setup, such as the service connection, before the activity is
        // handed back.
        shadowMainLooper().idle();
        return activity;
    }

    static Fragment showScreen(ExplorationActivity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        shadowMainLooper().idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds: each advances the main looper's clock by 10 ms, checks done, then
        // sleeps 25 ms of real time so background threads can progress, giving about 5 s of real
        // waiting before the test fails.
        for (int i = 0; i < 200; i++) {
            shadowMainLooper().idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
