/*
 * Holds one credit as four strings fixed at construction; nothing here checks or fills them, so
 * readers must handle null in each.
 */
package com.branelor.modules.scarcore.arcontent;

/**
 * One credit of a page's AR content: its title, author, link and licence link; any may be null.
 */
public class AboutItem {

    private final String title;
    private final String author;
    private final String link;
    private final String license;

    public AboutItem(String title, String author, String link, String license) {
        this.title = title;
        this.author = author;
        this.link = link;
        this.license = license;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getLink() {
        return link;
    }

    public String getLicense() {
        return license;
    }
}
