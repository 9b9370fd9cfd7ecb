package com.telvivo.blur.square.photo.album;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumSorter {

    /**
     * Sorts in place, newest first. The sort is stable, so items with the same date keep their
     * order.
     */
    public static void sortByDateDesc(List<AlbumItem> albums) {
        Collections.sort(albums, new Comparator<AlbumItem>() {
            @Override
            public int compare(AlbumItem a, AlbumItem b) {
                return Long.compare(b.getDateAdded(), a.getDateAdded());
            }
        });
    }
}
