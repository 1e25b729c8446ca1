package com.branelor.modules.scarcore.arcontent;

import com.google.ar.sceneform.rendering.ModelRenderable;

/**
 * A media entry ordered by timestamp. With raw Comparable, compareTo casts its argument and throws
 * ClassCastException for anything that is not a MediaItem.
 */
public class MediaItem implements Comparable {

    private String name;
    private long timestamp;
    private String source;
    private String thumbnailUrl;
    /**
     * Null until setRenderable is called; neither the constructor nor the builder sets it.
     */
    private ModelRenderable renderable;
    /**
     * Not set by the constructor or builder, so it stays 0 until setPosition is called.
     */
    private int position;
    private String description;
    private boolean image;

    public MediaItem(String name, long timestamp, String source, String thumbnailUrl, String description, boolean image) {
        this.name = name;
        this.timestamp = timestamp;
        this.source = source;
        this.thumbnailUrl = thumbnailUrl;
        this.description = description;
        this.image = image;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Compares explicitly instead of subtracting, so a large gap between two long timestamps
     * cannot overflow to the wrong sign. Always returns -1, 0 or 1.
     */
    public int compareByTimestamp(MediaItem o) {
        return timestamp < o.getTimestamp() ? -1 : timestamp == o.getTimestamp() ? 0 : 1;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRenderable(ModelRenderable renderable) {
        this.renderable = renderable;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int compareTo(Object o) {
        final MediaItem mediaItem = (MediaItem) o;
        return compareByTimestamp(mediaItem);
    }

    public String getSource() {
        return source;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public ModelRenderable getRenderable() {
        return renderable;
    }

    public String getDescription() {
        return description;
    }

    public boolean isImage() {
        return image;
    }

    public String getMimeType() {
        return image ? "image/*" : "video/mp4";
    }

    /**
     * Any field left unset keeps its default in the built item: null for strings, 0 for timestamp,
     * false for image.
     */
    public static final class MediaItemBuilder {

        private String name;
        private long timestamp;
        private String source;
        private String thumbnailUrl;
        private String description;
        private boolean image;

        public MediaItemBuilder() {
        }

        public MediaItemBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public MediaItemBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public MediaItemBuilder setImage(boolean image) {
            this.image = image;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(name, timestamp, source, thumbnailUrl, description, image);
        }

        public MediaItemBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public MediaItemBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public MediaItemBuilder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }
    }

}
