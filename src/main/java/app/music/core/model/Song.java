package app.music.core.model;

import java.io.Serializable;

/**
 * A song of the device's library. albumArt holds the embedded picture only while a notification
 * is built for it.
 */
public class Song implements Serializable {

    public String path;
    public String title;
    public String artist;
    public byte[] albumArt;

    public Song(String path, String title, String artist) {
        this.path = path;
        this.title = title;
        this.artist = artist;
    }
}
