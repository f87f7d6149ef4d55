/*
 * Checks the path from a channel to playback: a feed served by a loopback HTTP server is fetched
 * by ExplorationActivity, parsed and listed in a FeedTrackFragment, and tapping a row starts
 * PlayerActivity with that row's Track as an extra. It also checks that with no active network a
 * tap only shows a toast and starts no feed task. The RSS item parser and the channel list parser
 * are tested directly on in-memory XML, and the RSS parser test reuses the same FEED string the
 * server sends.
 */
package com.bk.lrandom.multilpodcastplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.bk.lrandom.multilpodcastplayer.business.XMLChannelParser;
import com.bk.lrandom.multilpodcastplayer.business.XMLRssItemParser;
import com.bk.lrandom.multilpodcastplayer.confs.constants;
import com.bk.lrandom.multilpodcastplayer.fragments.FeedTrackFragment;
import com.bk.lrandom.multilpodcastplayer.models.Channel;
import com.bk.lrandom.multilpodcastplayer.models.Track;
import com.sun.net.httpserver.HttpServer;
import com.wcre8tive.overdosepacito.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Job 3: a channel's feed is fetched, parsed and listed; a tapped track opens the player. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Two items cover both parser branches: the first has a CDATA description, iTunes author and
     * duration, and an enclosure; the second has only a title and a plain author, so its
     * description must come back empty and its download path null. The enclosure URL is never
     * fetched, so it needs no port.
     */
    static final String FEED = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">"
            + "<channel><title>Show</title>"
            + "<item><title>Episode 1</title><description><![CDATA[<p>First</p>]]></description>"
            + "<itunes:author>Ann</itunes:author><itunes:duration>12:00</itunes:duration>"
            + "<enclosure url=\"http://127.0.0.1/e1.mp3\" length=\"2048\" type=\"audio/mpeg\"/></item>"
            + "<item><title>Episode 2</title><author>Bob</author></item>"
            + "</channel></rss>";

    @Test
    public void loadingAChannelListsItsTracksAndATapOpensThePlayer() throws Exception {
        HttpServer server = Fixtures.server();
        // The handler runs on the server's pool thread; it declares the full length up front,
        // writes FEED and closes the exchange, which ends the response.
        server.createContext("/feed.xml", exchange -> {
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        ExplorationActivity activity = Robolectric.setupActivity(ExplorationActivity.class);
        ArrayList<Channel> channels = new ArrayList<Channel>();
        // The URL carries the port the server was actually given, so the feed task reaches this
        // handler.
        channels.add(new Channel("Local", Fixtures.url(server, "/feed.xml")));

        activity.LoadRssItem(channels, 0);
        // Blocks the test thread up to ten seconds for the background feed task; a slower fetch
        // fails with a timeout instead of hanging the run.
        activity.xmlFeedTask.get(10, TimeUnit.SECONDS);
        // Runs the main-looper tasks left pending, so UI work posted while the task ran is applied
        // before the screen is checked.
        shadowMainLooper().idle();
        // Stopped with no delay once the feed has been read; nothing later needs it.
        server.stop(0);

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(fragment instanceof FeedTrackFragment);
        assertEquals(activity.getString(R.string.feed_label), activity.getSupportActionBar().getTitle());
        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        // One row per item, including the second item, which has no enclosure.
        assertEquals(2, list.getCount());
        // Taps the second row, so the started Intent must carry Episode 2, not the first item.
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        Track track = started.getParcelableExtra(constants.TRACKS_KEY);
        assertEquals("Episode 2", track.getTitle());
    }

    @Test
    public void offlineTapShowsTheToastAndLoadsNothing() {
        ExplorationActivity activity = Robolectric.setupActivity(ExplorationActivity.class);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check report offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        // The launch screen is the channel list, so this taps the first bundled channel.
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.content)
                .getView().findViewById(R.id.list);
        shadowOf(list).performItemClick(0);

        assertEquals(activity.getString(R.string.open_network), ShadowToast.getTextOfLatestToast());
        // Offline, the feed task is never created, so the field stays null.
        assertNull(activity.xmlFeedTask);
    }

    @Test
    public void rssItemsWithAndWithoutEnclosureAndDescription() {
        // No server is involved here: the parser reads the bytes straight from memory.
        ArrayList<Track> tracks = XMLRssItemParser.parse(
                new ByteArrayInputStream(FEED.getBytes(StandardCharsets.UTF_8)));

        assertEquals(2, tracks.size());
        Track first = tracks.get(0);
        assertEquals("Episode 1", first.getTitle());
        assertEquals("<p>First</p>", first.getDescription());
        assertEquals("Ann", first.getAuthor());
        assertEquals("12:00", first.getDuration());
        assertEquals("http://127.0.0.1/e1.mp3", first.getDownloadPath());
        // Both the download path and the path take the enclosure URL.
        assertEquals("http://127.0.0.1/e1.mp3", first.getPath());
        assertEquals("2048", first.getSize());
        Track second = tracks.get(1);
        assertEquals("", second.getDescription());
        assertEquals("Bob", second.getAuthor());
        assertNull(second.getDownloadPath());
    }

    @Test
    public void channelListGivesTitlesAndUrls() {
        // Two channel entries; reading the second back shows entries are kept in document order
        // and do not overwrite one another.
        String xml = "<channels><channel><title>A</title><url>http://a/rss</url></channel>"
                + "<channel><title>B</title><url>http://b/rss</url></channel></channels>";
        ArrayList<Channel> channels = XMLChannelParser.parse(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        assertEquals(2, channels.size());
        assertEquals("B", channels.get(1).getTitle());
        assertEquals("http://b/rss", channels.get(1).getUrl());
    }
}
