/*
 * Checks the home screen: at launch ExplorationActivity shows a ChannelFragment listing three
 * channels headed by Planet Money, and logs an ad request under the configured app id. Each
 * options-menu item swaps the fragment in R.id.content and the action-bar title, except the
 * download progress item, which starts DownloadProgressActivity instead.
 */
package com.bk.lrandom.multilpodcastplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bk.lrandom.multilpodcastplayer.fragments.AboutUsFragment;
import com.bk.lrandom.multilpodcastplayer.fragments.BookmarkedFragment;
import com.bk.lrandom.multilpodcastplayer.fragments.ChannelFragment;
import com.bk.lrandom.multilpodcastplayer.fragments.DownloadedFragment;
import com.wcre8tive.overdosepacito.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1 and 2: the launcher opens on the channel list; the menu switches the home screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launchListsTheBundledChannelsAndAsksForAnAd() {
        ExplorationActivity activity = Robolectric.setupActivity(ExplorationActivity.class);

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(fragment instanceof ChannelFragment);
        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        assertEquals(3, list.getCount());
        // Asks the adapter for row 0's view directly, which works whether or not the ListView has
        // laid out its children.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
        assertEquals("Planet Money", row.getText().toString());
        String appId = activity.getString(R.string.start_app_id);
        // The ad request shows up only in the log: an entry under tag StartAppAd whose message
        // begins with showAd and the app id from resources.
        assertTrue(ShadowLog.getLogsForTag("StartAppAd").stream()
                .anyMatch(log -> log.msg.startsWith("showAd for " + appId)));
    }

    @Test
    public void eachMenuItemShowsItsScreen() {
        ExplorationActivity activity = Robolectric.setupActivity(ExplorationActivity.class);

        // Each showScreen call clicks one menu item and returns the fragment then in R.id.content;
        // going back to channels last also checks that an earlier screen gets replaced.
        assertTrue(Fixtures.showScreen(activity, R.id.menu_bookmarked) instanceof BookmarkedFragment);
        assertEquals(activity.getString(R.string.menu_bookmarked), activity.getSupportActionBar().getTitle());
        assertTrue(Fixtures.showScreen(activity, R.id.menu_downloaded) instanceof DownloadedFragment);
        assertTrue(Fixtures.showScreen(activity, R.id.menu_channels) instanceof ChannelFragment);

        Fragment about = Fixtures.showScreen(activity, R.id.menu_about_us);
        assertTrue(about instanceof AboutUsFragment);
        // Inside the About fragment's own view, R.id.content names the WebView, not the activity's
        // container.
        WebView webView = (WebView) about.getView().findViewById(R.id.content);
        // The page is loaded as a data string, so the shadow keeps the last loadDataWithBaseURL
        // call for inspection.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h2>About us</h2>"));

        // No idle is needed here: the shadow records the Intent as soon as the click handler
        // starts the activity.
        shadowOf(activity).clickMenuItem(R.id.menu_download_progress);
        assertEquals(DownloadProgressActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
