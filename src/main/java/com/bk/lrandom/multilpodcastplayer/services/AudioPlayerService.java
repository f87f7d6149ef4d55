/*
 * Bound service that owns one MediaPlayer for as long as it lives. Clients reach it through
 * PlayerBinder.getService and call play, pause, resume and seek. play resets the player and
 * prepares it asynchronously, and onPrepared then clears buffering and sets prepared. resume, seek
 * and the two time getters check prepared, so they do nothing or return 0 while a track is still
 * loading.
 */
package com.bk.lrandom.multilpodcastplayer.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.bk.lrandom.multilpodcastplayer.dals.TrackDal;
import com.bk.lrandom.multilpodcastplayer.models.Track;

import java.io.IOException;

/**
 * Plays one track at a time with a single MediaPlayer: a downloaded track from its local file,
 * any other streamed from its download path. The player buffers until it is prepared, then starts
 * only if play-after-buffering is still set.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener {
    private final IBinder binder = new PlayerBinder();
    private MediaPlayer mediaPlayer;
    private Track track;
    /**
     * True from prepareAsync until onPrepared, or false at once if setting the source failed.
     */
    private boolean buffering;
    private boolean prepared;
    private boolean playAfterBuffering;
    /**
     * The last buffering percent reported for a streamed source, reset to 0 by each play.
     */
    private int bufferingDownload;

    public class PlayerBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void play(Track track) {
        this.track = track;
        // Cleared first, so no caller sees the old track's prepared state while the new track
        // loads.
        prepared = false;
        bufferingDownload = 0;
        // Set true on every play. A client that sets it false during buffering keeps the new track
        // paused once it is prepared.
        playAfterBuffering = true;
        // reset returns the player to idle, which setDataSource needs whatever state the previous
        // track left it in.
        mediaPlayer.reset();
        try {
            if (track.getDownloaded() == TrackDal.FLAG_DOWNLOADED) {
                mediaPlayer.setDataSource(track.getPath());
            } else {
                mediaPlayer.setDataSource(track.getDownloadPath());
            }
            buffering = true;
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            buffering = false;
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        buffering = false;
        prepared = true;
        if (playAfterBuffering) {
            mp.start();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferingDownload = percent;
    }

    public Track getTrack() {
        return track;
    }

    public boolean isPlay() {
        // prepared is checked first, so isPlaying is never asked of a player that is still
        // loading.
        return prepared && mediaPlayer.isPlaying();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void resume() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void seek(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public boolean getBuffering() {
        return buffering;
    }

    public boolean getPlayAfterBuffering() {
        return playAfterBuffering;
    }

    public void setPlayAfterBuffering(boolean playAfterBuffering) {
        this.playAfterBuffering = playAfterBuffering;
    }

    public int getBufferingDownload() {
        return bufferingDownload;
    }

    public int getTotalTime() {
        // In milliseconds, and 0 until prepared. For a 1000 ms track, Ultils.progressToTimer turns
        // 50 percent into a seek to 500.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getElapsedTime() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void onDestroy() {
        // Frees the native player. The service's methods must not be called after this.
        mediaPlayer.release();
        super.onDestroy();
    }
}
