package com.mireno.office.utils;

import com.mireno.office.Constants;
import com.mireno.office.model.MyObjectBox;

import java.io.File;

import io.objectbox.BoxStore;

/**
 * 数据库管理: the one store of the app, built from MyObjectBox on first use in Constants.DB_DIR
 * (the directory is created if missing).
 */
public class BoxStoreManager {

    private static BoxStoreManager instance;

    private BoxStore boxStore;

    private BoxStoreManager() {
    }

    public static synchronized BoxStoreManager getInstance() {
        if (instance == null) {
            instance = new BoxStoreManager();
        }
        return instance;
    }

    public synchronized BoxStore getBoxStore() {
        if (boxStore == null) {
            Logger.o(new Exception(), "open store in " + Constants.DB_DIR);
            boxStore = MyObjectBox.builder().directory(new File(Constants.DB_DIR)).build();
        }
        return boxStore;
    }
}
