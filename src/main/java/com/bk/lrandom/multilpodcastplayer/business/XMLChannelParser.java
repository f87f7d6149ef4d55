/*
 * Builds the channel list from an XML stream. Every channel element, at any depth, becomes a
 * Channel from its first title and url texts, read through XMLRssItemParser.getText.
 */
package com.bk.lrandom.multilpodcastplayer.business;

import com.bk.lrandom.multilpodcastplayer.models.Channel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the bundled channel list: each <channel> holds a <title> and the <url> of its RSS feed.
 */
public class XMLChannelParser {

    public static ArrayList<Channel> parse(InputStream is) {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
                    .getElementsByTagName("channel");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element channel = (Element) nodes.item(i);
                channels.add(new Channel(XMLRssItemParser.getText(channel, "title"),
                        XMLRssItemParser.getText(channel, "url")));
            }
        } catch (Exception e) {
            // A failure is only logged. The caller gets whatever channels were added before it, or
            // an empty list if the document would not parse, never null.
            e.printStackTrace();
        }
        return channels;
    }
}
