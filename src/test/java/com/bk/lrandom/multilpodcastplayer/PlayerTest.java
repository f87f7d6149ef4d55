/*
 * Drives PlayerActivity against a real AudioPlayerService bound before each test, with
 * ShadowMediaPlayer supplying stream durations and preparation delays. The tests cover play and
 * pause from the button, a tap during buffering, seeking from the bar, bookmarking from the action
 * bar, surviving recreation, going up to the channel list, reopening without a track, and
 * ContentFragment's HTML-to-text display. Player state is read back through the service's getters,
 * not only from the screen.
 */
package com.bk.lrandom.multilpodcastplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bk.lrandom.multilpodcastplayer.business.Ultils;
import com.bk.lrandom.multilpodcastplayer.confs.constants;
import com.bk.lrandom.multilpodcastplayer.dals.TrackDal;
import com.bk.lrandom.multilpodcastplayer.fragments.ContentFragment;
import com.bk.lrandom.multilpodcastplayer.models.Track;
import com.bk.lrandom.multilpodcastplayer.services.AudioPlayerService;
import com.wcre8tive.overdosepacito.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Jobs 4 to 7 and 11 to 13: the player screen and the service that plays. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Neither URL is fetched; they only key the media info registered in bindService.
     */
    static final String STREAM = "http://127.0.0.1/episode.mp3";
    static final String SLOW_STREAM = "http://127.0.0.1/slow.mp3";

    Application app;
    AudioPlayerService service;
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh track and a freshly
     * bound service.
     */
    Track track = Fixtures.track("Episode", STREAM);

    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        // Bound before each test so that PlayerActivity's bindService reaches this service, whose
        // state the tests then inspect.
        service = Fixtures.bindPlayerService(app);
        // MediaInfo(240000, 0) means four minutes long and prepared with no delay; the slow stream
        // takes 5000 ms to prepare, which the buffering test relies on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(240000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SLOW_STREAM), new ShadowMediaPlayer.MediaInfo(240000, 5000));
    }

    @Test
    public void openingATrackShowsAndPlaysItAndTheButtonPausesAndResumes() {
        PlayerActivity activity = Fixtures.openPlayer(app, track);

        assertEquals("Episode", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The description is HTML, so only the text "About Episode" should show.
        assertEquals("About Episode", ((TextView) activity.findViewById(R.id.content)).getText().toString().trim());
        assertEquals(STREAM, service.getTrack().getDownloadPath());
        assertTrue(service.isPlay());

        ImageButton button = (ImageButton) activity.findViewById(R.id.btnPlayandPause);
        button.performClick();
        assertFalse(service.isPlay());
        // After a pause the button shows the play icon.
        assertEquals(R.drawable.ic_btn_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertTrue(service.isPlay());
    }

    @Test
    public void aTapWhileBufferingDecidesWhetherItPlaysOncePrepared() {
        PlayerActivity activity = Fixtures.openPlayer(app, Fixtures.track("Slow", SLOW_STREAM));
        // Right after opening, the slow stream is still preparing and the service means to play
        // once it is ready; total time stays 0 until then.
        assertTrue(service.getBuffering());
        assertTrue(service.getPlayAfterBuffering());
        assertEquals(0, service.getTotalTime());

        ((ImageButton) activity.findViewById(R.id.btnPlayandPause)).performClick();
        // A tap while buffering only clears the play-after-buffering flag.
        assertFalse(service.getPlayAfterBuffering());
        // Six seconds is past the 5000 ms preparation delay, so preparation completes; with the
        // flag cleared, the track ends up prepared but paused.
        shadowMainLooper().idleFor(Duration.ofSeconds(6));

        assertFalse(service.getBuffering());
        assertFalse(service.isPlay());
        assertEquals(240000, service.getTotalTime());
    }

    @Test
    public void lettingGoOfTheBarSeeksToTheMatchingPosition() {
        PlayerActivity activity = Fixtures.openPlayer(app, track);
        ((ImageButton) activity.findViewById(R.id.btnPlayandPause)).performClick();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.prgTrack);

        bar.setProgress(50);
        // Only releasing the bar seeks, so the listener's onStopTrackingTouch is called directly
        // after setting the progress.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowMainLooper().idleFor(Duration.ofMillis(200));

        // 50 percent of 240000 ms is 120000 ms.
        assertEquals(120000, service.getElapsedTime());
        assertEquals(50, bar.getProgress());
        // Also pins the percentage helper's result when its second argument is 0.
        assertEquals(0, Ultils.getProgressPercentage(100, 0));
    }

    @Test
    public void bookmarkAndUnbookmarkFromTheActionBar() {
        PlayerActivity activity = Fixtures.openPlayer(app, track);
        // Before bookmarking, exactly the bookmark and download items are visible.
        assertVisible(activity, R.id.btn_action_bookmark, R.id.btn_action_download);

        shadowOf(activity).clickMenuItem(R.id.btn_action_bookmark);
        shadowMainLooper().idle();
        assertVisible(activity, R.id.btn_action_un_bookmark, R.id.btn_action_download);
        // bookmarkedRows counts rows on a freshly launched home screen's bookmarked list, so this
        // reads what was stored, not this activity's state.
        assertEquals(1, bookmarkedRows());

        shadowOf(activity).clickMenuItem(R.id.btn_action_un_bookmark);
        shadowMainLooper().idle();
        assertVisible(activity, R.id.btn_action_bookmark, R.id.btn_action_download);
        assertEquals(0, bookmarkedRows());
        // Unbookmarking drops the track from the bookmarked list, yet its stored row is still
        // found by download path.
        TrackDal dal = new TrackDal(app);
        dal.getConnect();
        assertTrue(dal.checkExistTrackByDownloadPath(STREAM));
        dal.close();
    }

    @Test
    public void rotatingKeepsThePlaybackAndReleasesTheOldScreen() {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra(constants.TRACKS_KEY, track)).setup();
        // Two seconds of looper time let the stream play, so elapsed time can be compared after
        // recreation.
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        PlayerActivity old = controller.get();

        controller.recreate();
        shadowMainLooper().idle();

        // Playback carried on through recreation: elapsed time did not reset.
        assertTrue(service.getElapsedTime() >= 2000);
        assertEquals("Episode", controller.get().getSupportActionBar().getTitle());
        // A single bound connection means the old activity unbound when the new one bound.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // The old activity's handler must hold no pending message with what 0, so it no longer
        // posts work for a destroyed screen.
        assertFalse(old.handler.hasMessages(0));
    }

    @Test
    public void homeButtonReturnsToTheChannels() {
        PlayerActivity activity = Fixtures.openPlayer(app, track);
        int options = activity.getSupportActionBar().getDisplayOptions();
        // The action bar shows the up affordance.
        assertTrue((options & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertEquals(ExplorationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openedWithoutATrackShowsWhatTheServicePlays() {
        Fixtures.openPlayer(app, track);

        // The second opening has no track extra, so its title and action-bar title must come from
        // the service's current track.
        PlayerActivity again = Fixtures.openPlayer(app, null);

        assertEquals("Episode", ((TextView) again.findViewById(R.id.title)).getText().toString());
        assertEquals("Episode", again.getSupportActionBar().getTitle());
    }

    @Test
    public void contentFragmentShowsHtmlAsPlainText() {
        ExplorationActivity activity = Robolectric.setupActivity(ExplorationActivity.class);
        ContentFragment fragment = ContentFragment.newInstance();
        Bundle args = new Bundle();
        args.putString(constants.CONTENT_KEY, "<p>Hello <b>world</b></p>");
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its view exists for the lookup below.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNow();
        TextView text = (TextView) fragment.getView().findViewById(R.id.content);
        assertEquals("Hello world", text.getText().toString().trim());

        // setContent updates the same TextView after creation and also strips the tags.
        fragment.setContent("<i>Later</i>");
        assertEquals("Later", text.getText().toString());
    }

    /**
     * Checks that exactly the given items are visible: the count of visible items must equal the
     * number of ids, and each id's item must be visible.
     */
    private void assertVisible(PlayerActivity activity, int... ids) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        int visible = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                visible++;
            }
        }
        assertEquals(ids.length, visible);
        for (int id : ids) {
            assertTrue(menu.findItem(id).isVisible());
        }
    }

    private int bookmarkedRows() {
        // A new ExplorationActivity on each call, so the list is built from what is stored at that
        // moment.
        ExplorationActivity home = Robolectric.setupActivity(ExplorationActivity.class);
        return ((ListView) Fixtures.showScreen(home, R.id.menu_bookmarked).getView()
                .findViewById(R.id.list)).getCount();
    }
}
