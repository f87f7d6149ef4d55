/*
 * onStartCommand handles two kinds of start, which may also come together. An INDEX_KEY track is
 * queued and fetched by its own DownloadTask, unless a task with the same download path is still
 * in the list. A TRACKS_KEY extra makes the service broadcast the current list. The tracks list is
 * shared by these starts and by the tasks' main-thread callbacks, which remove their track when
 * done. The download path ties together the list, the progress broadcasts and the TrackDal record.
 */
package com.bk.lrandom.multilpodcastplayer.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;

import com.bk.lrandom.multilpodcastplayer.business.Ultils;
import com.bk.lrandom.multilpodcastplayer.confs.constants;
import com.bk.lrandom.multilpodcastplayer.dals.TrackDal;
import com.bk.lrandom.multilpodcastplayer.models.Track;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads tracks into the app's external files folder, one task each, broadcasting their
 * progress on ACTION; a finished track is stored as downloaded with its local path. A start with
 * TRACKS_KEY asks for the list of downloads under way. The service stops once that list is empty.
 */
public class AudioDownloaderService extends Service {
    public static final String ACTION = "com.bk.lrandom.multilpodcast.audiodownloaderService";
    /**
     * Filled in onStartCommand and emptied in DownloadTask.onPostExecute, both on the main thread,
     * so no locking is needed.
     */
    ArrayList<Track> tracks = new ArrayList<Track>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(constants.INDEX_KEY)) {
            Track track = intent.getParcelableExtra(constants.INDEX_KEY);
            // A second start for a path still in the list is ignored, so one file never gets two
            // writers. Once the task ends, the same track can be queued again.
            if (indexOf(track.getDownloadPath()) < 0) {
                tracks.add(track);
                // THREAD_POOL_EXECUTOR lets several downloads run at once, where the default
                // serial executor would run them one after another.
                new DownloadTask(track).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        if (intent != null && intent.hasExtra(constants.TRACKS_KEY)) {
            // A copy, so that the receiver's list stays as it was sent while downloads end here.
            Intent list = new Intent(ACTION);
            list.putParcelableArrayListExtra(constants.TRACKS_KEY, new ArrayList<Track>(tracks));
            sendBroadcast(list);
        }
        // Also called after a list-only start, so a request made while nothing is downloading
        // stops the service right away.
        stopIfDone();
        // Not sticky: if the process is killed, the service is not restarted and the in-memory
        // list is gone.
        return START_NOT_STICKY;
    }

    private int indexOf(String downloadPath) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getDownloadPath().equals(downloadPath)) {
                return i;
            }
        }
        return -1;
    }

    private void stopIfDone() {
        if (tracks.isEmpty()) {
            stopSelf();
        }
    }

    /**
     * Fetches one track; the result is 0 on success, else the HTTP status or -1 for an I/O error.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Integer> {
        private Track track;
        private File file;

        DownloadTask(Track track) {
            this.track = track;
            // Named after the URL's last path segment; for example, .../feed/episode.mp3 is saved
            // as episode.mp3 in the app's external files folder.
            file = new File(getExternalFilesDir(null),
                    Uri.parse(track.getDownloadPath()).getLastPathSegment());
        }

        @Override
        protected Integer doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(track.getDownloadPath()).openConnection();
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    // A non-200 status such as 404 becomes the result and is broadcast as
                    // ERROR_DOWNLOAD. No file is created.
                    return status;
                }
                // -1 when the server sends no length. Progress is then never published, though the
                // file is still written.
                long length = connection.getContentLength();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                int percent = -1;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    int now = Ultils.getProgressPercentage(done, length);
                    // Publishes only when the whole percent changes. For 40000 bytes, a read that
                    // brings done to 20000 sends 50, and later reads that leave it at 50 send
                    // nothing, so a download sends at most 101 updates whatever the read sizes.
                    if (length > 0 && now != percent) {
                        percent = now;
                        publishProgress(percent);
                    }
                }
                out.close();
                in.close();
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                // The partly written file is removed so it is never taken for a finished download.
                file.delete();
                return -1;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Intent progress = new Intent(ACTION);
            // Receivers match the update to a row by DOWNLOAD_PATH, so it must equal the path of
            // the track in the list broadcast earlier.
            progress.putExtra("DOWNLOAD_PATH", track.getDownloadPath());
            progress.putExtra("PERCENT_KEY", values[0]);
            sendBroadcast(progress);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread. 0 means the whole body was written.
            if (result == 0) {
                track.setPath(file.getAbsolutePath());
                track.setDownloaded(TrackDal.FLAG_DOWNLOADED);
                TrackDal dal = new TrackDal(AudioDownloaderService.this);
                dal.getConnect();
                // A record already stored under this download path is updated. Only a track not
                // yet stored is inserted as a new record.
                if (dal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
                    dal.updateDownloadedByDownloadPath(track);
                } else {
                    dal.insertTrack(track);
                }
                dal.close();
            } else {
                Intent error = new Intent(ACTION);
                error.putExtra("ERROR_DOWNLOAD", result);
                sendBroadcast(error);
            }
            // Removing the track on both outcomes lets it be queued again, and lets the service
            // stop once nothing is left.
            tracks.remove(track);
            stopIfDone();
        }
    }
}
