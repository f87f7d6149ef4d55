/*
 * Shows one screen at a time in R.id.content. onCreate puts the channel list there, and the
 * options menu swaps in the bookmarked, downloaded or about screen or opens the download progress
 * activity. Every swap goes through showFragment, which replaces whatever fragment is in the
 * container and sets the action bar title to match.
 */
package com.bk.lrandom.multilpodcastplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.bk.lrandom.multilpodcastplayer.fragments.AboutUsFragment;
import com.bk.lrandom.multilpodcastplayer.fragments.BookmarkedFragment;
import com.bk.lrandom.multilpodcastplayer.fragments.ChannelFragment;
import com.bk.lrandom.multilpodcastplayer.fragments.DownloadedFragment;
import com.wcre8tive.overdosepacito.R;

/**
 * The home screen: R.id.content holds the channels, the bookmarked or the downloaded tracks, or
 * the about page, switched from the options menu, which also opens the download progress.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_layout);
        // Only on a fresh start. After recreation the fragment manager restores the fragment that
        // was showing, and adding the channel list here would replace it.
        if (savedInstanceState == null) {
            showFragment(ChannelFragment.newInstance(), R.string.menu_channels);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_channels:
                showFragment(ChannelFragment.newInstance(), R.string.menu_channels);
                return true;
            case R.id.menu_bookmarked:
                showFragment(BookmarkedFragment.newInstance(), R.string.menu_bookmarked);
                return true;
            case R.id.menu_downloaded:
                showFragment(DownloadedFragment.newInstance(), R.string.menu_downloaded);
                return true;
            case R.id.menu_about_us:
                showFragment(AboutUsFragment.newInstance(), R.string.menu_about_us);
                return true;
            // The only item that leaves this activity, so the fragment and the title stay as they
            // are.
            case R.id.menu_download_progress:
                startActivity(new Intent(this, DownloadProgressActivity.class));
                return true;
        }
        // Items not matched above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * title is a string resource id, not text. replace removes the current fragment, so at most
     * one screen sits in the container.
     */
    private void showFragment(Fragment fragment, int title) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        getSupportActionBar().setTitle(title);
    }
}
