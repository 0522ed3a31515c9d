/*
 * Mutable holder for one audio file's title, artist, album, absolute path and File, filled through
 * setters by TrackScanner.
 */
package app.music;

import java.io.File;

/**
 * Fields are package-private, so code in app.music can also read and write them directly without
 * the setters.
 */
public class Track {
    String title;
    String artist;
    String path;

    public String getPath() {
        return path;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setPath(String path) {
        this.path = path;
    }

    String album;

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    File file;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

}
