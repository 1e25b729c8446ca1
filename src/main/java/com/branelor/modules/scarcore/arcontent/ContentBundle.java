/*
 * Groups the media items to show with optional about-page links and a title.
 */
package com.branelor.modules.scarcore.arcontent;

import java.util.List;

public class ContentBundle {

    private List<MediaItem> items;
    private List<AboutItem> links;
    private String title;

    /**
     * Leaves links and title null, so getLinks and getTitle return null for a bundle made this
     * way.
     */
    public ContentBundle(List<MediaItem> items) {
        this.items = items;
    }

    public ContentBundle(List<MediaItem> items, List<AboutItem> aboutPages, String title) {
        this.items = items;
        this.links = aboutPages;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public List<AboutItem> getLinks() {
        return links;
    }
}
