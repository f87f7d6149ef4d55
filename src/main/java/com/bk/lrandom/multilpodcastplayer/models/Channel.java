package com.bk.lrandom.multilpodcastplayer.models;

/**
 * A podcast channel read from the bundled channel list: its title and the URL of its RSS feed.
 */
public class Channel {
    private String title;
    private String url;

    public Channel(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
