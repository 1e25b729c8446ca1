// Stand-in for Sceneform (a renderer, not served here): called members only; it draws nothing.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

/** A model loaded from the app's assets; the placeholder models have no animations. */
public class ModelRenderable {

    private static final String ASSET_PREFIX = "/android_asset/";

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Always 0 here; Sceneform counts the model's animations.
     */
    public int getAnimationDataCount() {
        return 0;
    }

    /**
     * Always throws here; Sceneform returns the indexed animation.
     */
    public AnimationData getAnimationData(int index) {
        throw new IndexOutOfBoundsException("no animation " + index);
    }

    public static class Builder {
        private Context context;
        private Uri source;

        public Builder setSource(Context context, Uri source) {
            this.context = context;
            this.source = source;
            return this;
        }

        /** Completes on the main thread: with the model when its asset exists, else exceptionally. */
        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
            Throwable error = null;
            String path = source.getPath();
            if (path == null || !path.startsWith(ASSET_PREFIX)) {
                error = new FileNotFoundException("not an asset: " + source);
            } else {
                // Only opens the asset and reads one byte; Sceneform parses and loads the model.
                try (InputStream in = context.getAssets().open(path.substring(ASSET_PREFIX.length()))) {
                    in.read();
                } catch (IOException e) {
                    error = e;
                }
            }
            final Throwable failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failure == null) {
                    future.complete(new ModelRenderable());
                } else {
                    future.completeExceptionally(failure);
                }
            });
            return future;
        }
    }
}
