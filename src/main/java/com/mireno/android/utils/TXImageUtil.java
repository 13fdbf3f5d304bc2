/*
 * Holds one lazily made instance whose init configures the global Universal Image Loader with a
 * disk cache in cacheDir. Call init before any image is loaded.
 */
package com.mireno.android.utils;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Starts the image loader with its disk cache in the given folder.
 */
public class TXImageUtil {
    private static TXImageUtil instance;

    public static synchronized TXImageUtil getInstance() {
        if (instance == null) {
            instance = new TXImageUtil();
        }
        return instance;
    }

    /**
     * cacheDir must be a folder the app can write to. The disk cache keeps its files without any
     * size limit.
     */
    public void init(Application application, String cacheDir) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(application)
                .diskCache(new UnlimitedDiskCache(new File(cacheDir)))
                .build();
        ImageLoader.getInstance().init(config);
    }
}
