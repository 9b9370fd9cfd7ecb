package com.telvivo.blur.square.photo.album;

/**
 * One image file of the save folder as the album grid shows it.
 */
public class AlbumItem {
    private int position;
    private long dateAdded;
    private String path;
    private String name;

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The file's last-modified time in milliseconds.
     */
    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }
}
