/*
 * Parses a whole RSS document into Tracks in document order. Each field comes from getText, which
 * takes the first matching descendant's trimmed text. Fixed flags mark every parsed track as
 * neither bookmarked nor downloaded.
 */
package com.bk.lrandom.multilpodcastplayer.business;

import com.bk.lrandom.multilpodcastplayer.dals.TrackDal;
import com.bk.lrandom.multilpodcastplayer.models.Track;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Turns each <item> of an RSS feed into a Track; the enclosure's URL is both where the track
 * streams from and where it is downloaded from.
 */
public class XMLRssItemParser {

    public static ArrayList<Track> parse(InputStream is) {
        ArrayList<Track> tracks = new ArrayList<Track>();
        try {
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
                    .getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                Track track = new Track();
                track.setTitle(getText(item, "title"));
                String description = getText(item, "description");
                // The description is never null: a missing tag becomes an empty string.
                track.setDescription(description == null ? "" : description);
                String author = getText(item, "author");
                // Falls back to itunes:author. If both tags are missing, the author stays null.
                track.setAuthor(author == null ? getText(item, "itunes:author") : author);
                // Kept as the feed's raw text, unparsed, and null when the tag is missing.
                track.setDuration(getText(item, "itunes:duration"));
                NodeList enclosures = item.getElementsByTagName("enclosure");
                // Only the first enclosure counts. An item without one keeps null paths and a null
                // size.
                if (enclosures.getLength() > 0) {
                    Element enclosure = (Element) enclosures.item(0);
                    track.setDownloadPath(enclosure.getAttribute("url"));
                    track.setPath(enclosure.getAttribute("url"));
                    track.setSize(enclosure.getAttribute("length"));
                }
                track.setBookmark(TrackDal.FLAG_UNBOOKMARK);
                track.setDownloaded(TrackDal.FLAG_DOWNLOAD_CANCEL);
                tracks.add(track);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tracks;
    }

    /**
     * The text of the first element of that tag under parent, or null when there is none.
     */
    static String getText(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        // A non-namespace-aware parse matches by the qualified tag name at any depth, which is how
        // "itunes:author" with its prefix is found. A same-named element nested deeper is matched
        // too if it comes first.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }
}
