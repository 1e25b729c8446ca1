/*
 * Describes one piece of captured or placed content: its name, a timestamp, where it came from, a
 * model URL, a file path and whether it is an image or a video. Instances are made directly or
 * through the nested builder. The builder sets only the six constructor values, so renderable and
 * placedCount must be set afterwards through their setters. Items sort by timestamp in ascending
 * order, and getMimeType derives a MIME type from the image flag.
 */
package com.branelor.modules.scarcore.arcontent;

import com.google.ar.sceneform.rendering.ModelRenderable;

public class MediaItem implements Comparable {

    private String name;
    private long timestamp;
    private String source;
    private String modelUrl;
    /**
     * Null until setRenderable is called, because neither the constructor nor the builder takes a
     * renderable.
     */
    private ModelRenderable renderable;
    /**
     * Not set by the constructor or builder, so it stays 0 until setPlacedCount is called.
     */
    private int placedCount;
    private String filePath;
    private boolean image;

    public MediaItem(String name, long timestamp, String source, String modelUrl, String filePath, boolean image) {
        this.name = name;
        this.timestamp = timestamp;
        this.source = source;
        this.modelUrl = modelUrl;
        this.filePath = filePath;
        this.image = image;
    }

    public int getPlacedCount() {
        return placedCount;
    }

    /**
     * Compares the two values directly instead of subtracting them, so each result is exactly -1,
     * 0 or 1; for example, timestamps 5 and 9 give -1.
     */
    public int compareByTimestamp(MediaItem o) {
        return timestamp < o.getTimestamp() ? -1 : timestamp == o.getTimestamp() ? 0 : 1;
    }

    public void setPlacedCount(int placedCount) {
        this.placedCount = placedCount;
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
        // Uses the raw Comparable type, so passing anything but a MediaItem throws
        // ClassCastException here.
        final MediaItem mediaItem = (MediaItem) o;
        return compareByTimestamp(mediaItem);
    }

    public String getSource() {
        return source;
    }

    public String getModelUrl() {
        return modelUrl;
    }

    public ModelRenderable getRenderable() {
        return renderable;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isImage() {
        return image;
    }

    public String getMimeType() {
        return image ? "image/*" : "video/mp4";
    }

    /**
     * A field that is never set keeps its Java default, so build passes null strings, a timestamp
     * of 0 or image false to the constructor.
     */
    public static final class MediaItemBuilder {

        private String name;
        private long timestamp;
        private String source;
        private String modelUrl;
        private String filePath;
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
            return new MediaItem(name, timestamp, source, modelUrl, filePath, image);
        }

        public MediaItemBuilder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public MediaItemBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public MediaItemBuilder setModelUrl(String modelUrl) {
            this.modelUrl = modelUrl;
            return this;
        }
    }

}
