/*
 * A lazily created single instance that passes each load to Glide with the target view's context.
 * Each call chooses whether Glide's caches are used or bypassed.
 */
package com.eltator.gamesdk.net.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Loads an image from a URL into an ImageView, through Glide (which keeps its own threads).
 */
public class ImageLoader {
    private static ImageLoader instance;

    public enum Type {
        FIFO, LIFO
    }

    /**
     * The first call creates the single instance, and every later call returns that same object.
     */
    public static ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * fromNet true loads the URL again instead of reusing a cached copy.
     */
    public void loadImage(String url, ImageView imageView, boolean fromNet) {
        Glide.with(imageView.getContext())
                .load(url)
                .diskCacheStrategy(fromNet ? DiskCacheStrategy.NONE : DiskCacheStrategy.ALL)
                .skipMemoryCache(fromNet)
                .into(imageView);
    }
}
