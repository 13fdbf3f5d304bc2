/*
 * File-system helpers. createFile makes the folder and an empty file at dirPath/name.extension,
 * and saveBitmap builds on it to write a bitmap there as PNG and return its path.
 */
package com.mireno.android.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TXFileUtils {

    public static boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        // True when the folder already exists or mkdirs creates it along with any missing parents.
        // False otherwise, and createFile ignores that result.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates (if missing) the file dirPath/name.extension; null when it cannot be created.
     */
    public static File createFile(String dirPath, String name, String extension) {
        createDir(dirPath);
        File file = new File(dirPath, name + "." + extension);
        try {
            if (!file.exists()) {
                // An existing file is kept here, not emptied, and saveBitmap's stream then writes
                // over its old content.
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bitmap as dirPath/name.png and returns its path, null when writing fails.
     */
    public static String saveBitmap(Bitmap bitmap, String dirPath, String name) {
        File file = createFile(dirPath, name, "png");
        if (file == null) {
            return null;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
