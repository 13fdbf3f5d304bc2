package com.mireno.office.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

import imageselector.ImageSelectorActivity;

/**
 * Camera, album and crop requests. Answers come back to the activity's onActivityResult with
 * request code 1 (拍照), 2 (相册) or 3 (裁剪).
 */
public class ImagePickerUtil {

    public static final String AUTHORITY = "com.zkkj.oa.fileprovider";

    /**
     * 拍照: the picture is written to file; returns the file's Uri.
     */
    public static Uri takePhone(Activity activity, File file) {
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 1);
        return uri;
    }

    /**
     * 系统相册: the answer's data is the picked image's Uri.
     */
    public static void selectImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 2);
    }

    /**
     * 多图选择: the answer's "select_result" holds the picked paths.
     */
    public static void selectImage(Activity activity, boolean single, int max) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra("select_single", single);
        intent.putExtra("select_max", max);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * 裁剪: the cropped 300x300 image is written to file.
     */
    public static void startCrop(Activity activity, Uri uri, File file) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, AUTHORITY, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 3);
    }
}
