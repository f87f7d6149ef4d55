/*
 * Holds one episode's metadata and its bookmark and download states, and flattens to a Parcel so
 * it can travel in Intents and Bundles. writeToParcel and the Parcel constructor must handle the
 * fields in the same order and with the same types: ints for id, bookmark and downloaded, strings
 * for the rest. CREATOR is what Android uses to rebuild a Track on the receiving side.
 */
package com.bk.lrandom.multilpodcastplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of a feed, as parsed from RSS or stored by TrackDal; it travels between screens and
 * services in Bundles.
 */
public class Track implements Parcelable {
    private int id;
    private String title;
    private String description;
    private String author;
    private String duration;
    private String size;
    /**
     * Where the track plays from: the enclosure URL as parsed, and after AudioDownloaderService
     * finishes it, the absolute path of the local file.
     */
    private String path;
    /**
     * Stays the enclosure URL. The downloader uses it to spot a track already queued and to find
     * the stored record, and the player streams from it when the track is not downloaded.
     */
    private String downloadPath;
    /**
     * bookmark and downloaded hold TrackDal flag constants such as FLAG_UNBOOKMARK or
     * FLAG_DOWNLOADED, not booleans.
     */
    private int bookmark;
    private int downloaded;

    public Track() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one side only would shift
     * every later field, for example reading a string where an int was written.
     */
    protected Track(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        author = in.readString();
        duration = in.readString();
        size = in.readString();
        path = in.readString();
        downloadPath = in.readString();
        bookmark = in.readInt();
        downloaded = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(author);
        dest.writeString(duration);
        dest.writeString(size);
        dest.writeString(path);
        dest.writeString(downloadPath);
        dest.writeInt(bookmark);
        dest.writeInt(downloaded);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }
}
