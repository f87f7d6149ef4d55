/*
 * Downloads the text at one URL on a background thread and posts it to a Handler. doInBackground
 * reads the whole response line by line in the configured charset. onPostExecute, on the main
 * thread, wraps the text in a Message's data for the handler to read.
 */
package com.bk.lrandom.multilpodcastplayer.business;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bk.lrandom.multilpodcastplayer.confs.constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a channel's feed off the main thread and hands its XML to the handler under
 * "XML_REMOTE"; a fetch that fails, or a cancelled task, sends nothing.
 */
public class XMLFeedTask extends AsyncTask<Void, Void, String> {
    Context context;
    String url;
    Handler handler;

    public XMLFeedTask(Context context, String url, Handler handler) {
        this.context = context;
        this.url = url;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), constants.STREAM_READER_CHARSET));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline back. The XML keeps
                // its line breaks, plus one trailing newline.
                builder.append(line).append('\n');
            }
            reader.close();
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // null marks failure for onPostExecute, which then posts nothing.
            return null;
        } finally {
            // Runs on success and on failure alike, so the connection is released either way.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String xml) {
        if (xml != null) {
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putString("XML_REMOTE", xml);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }
}
