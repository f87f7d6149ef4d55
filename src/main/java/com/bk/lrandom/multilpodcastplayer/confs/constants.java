/*
 * Shared string constants: bundle keys for content, index, tracks and feed, plus the stream reader
 * charset.
 */
package com.bk.lrandom.multilpodcastplayer.confs;

public class constants {
    public static String CONTENT_KEY = "CONTENT_KEY";
    public static String INDEX_KEY = "INDEX_KEY";
    public static String TRACKS_KEY = "TRACKS_KEY";
    public static String FEED_KEY = "FEED_KEY";
    public static String STREAM_READER_CHARSET = "utf-8";
}
