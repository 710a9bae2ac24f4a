/*
 * Hides Universal Image Loader's options behind a small builder. The Builder forwards the memory
 * and disk cache switches to the library builder, and build wraps the result. The options field is
 * package-private, so only the loader package can hand it to the library.
 */
package com.gartetor.image.loader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How an image is cached; a thin wrapper over Universal Image Loader's options.
 */
public class DisplayOptions {

    final DisplayImageOptions options;

    private DisplayOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public Builder cacheInMemory(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            builder.cacheOnDisc(cache);
            return this;
        }

        public DisplayOptions build() {
            return new DisplayOptions(builder.build());
        }
    }
}
