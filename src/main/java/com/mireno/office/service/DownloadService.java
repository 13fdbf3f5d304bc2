/*
 * Runs each start request as its own download on a new worker thread. It reads the URL, target
 * directory and name, file type and progress flag from the intent extras, streams the response
 * into the file, and optionally updates one progress notification. On success an APK goes to the
 * package installer through a FileProvider Uri; on failure a toast is posted to the main thread.
 * Each thread calls stopSelf with its own start id, so the service stops only when the most
 * recently started request's thread finishes.
 */
package com.mireno.office.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.mireno.android.utils.TXToastUtil;
import com.mireno.office.Constants;
import com.mireno.office.utils.ImagePickerUtil;
import com.mireno.office.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads "file_url" into "file_dir" + "file_name" on a worker thread, with a progress
 * notification when "show_progress" is true; a finished APK ("file_type" 2) goes to the installer.
 */
public class DownloadService extends Service {

    /**
     * Notification channel used on Android 8 and later; onCreate creates it.
     */
    private static final String CHANNEL_ID = "download";
    /**
     * A single fixed id means every progress and result text, from any download, replaces the
     * previous one in one notification.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Toasts have to be shown from the main thread, so the worker thread posts them through this
     * handler.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 (O); older versions ignore the channel id passed to
        // NotificationCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final String fileUrl = intent.getStringExtra(Constants.KEY_FILE_URL);
        // Directory and name arrive as separate extras; when the other extras are missing,
        // file_type defaults to 0 and show_progress to false.
        final File file = new File(intent.getStringExtra(Constants.KEY_FILE_DIR), intent.getStringExtra(Constants.KEY_FILE_NAME));
        final int fileType = intent.getIntExtra(Constants.KEY_FILE_TYPE, 0);
        final boolean showProgress = intent.getBooleanExtra(Constants.KEY_SHOW_PROGRESS, false);
        Logger.o(new Exception(), "fileUrl : " + fileUrl + ", file : " + file);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = download(fileUrl, file, showProgress);
                if (success) {
                    if (showProgress) {
                        showNotification("下载完成", 100);
                    }
                    if (fileType == Constants.FILE_TYPE_APK) {
                        installApk(file);
                    }
                } else {
                    if (showProgress) {
                        showNotification("下载失败", -1);
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TXToastUtil.getInstatnce().showMessage("下载失败");
                        }
                    });
                }
                stopSelf(startId);
            }
        }).start();
        // START_NOT_STICKY: if the process is killed, the system does not restart the service, so
        // an interrupted download is simply lost.
        return START_NOT_STICKY;
    }

    /**
     * Returns true only when the server answered 200 and the whole body was copied. Any other
     * status, or any exception such as a bad URL, a timeout or a write error, is logged and
     * returns false; the connection is disconnected in the finally block whenever it was opened.
     */
    private boolean download(String fileUrl, File file, boolean showProgress) {
        HttpURLConnection conn = null;
        try {
            // Creates any missing parent directories; the result is ignored, so a directory that
            // cannot be created shows up as an exception when the file is opened.
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(fileUrl).openConnection();
            // 15000 ms for connecting and for each read, so a stalled server ends in an exception
            // and false rather than blocking the thread indefinitely.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.o(new Exception(), "responseCode : " + conn.getResponseCode());
                return false;
            }
            // This is -1 when the server sends no Content-Length; progress then stays 0 until the
            // final notification at 100.
            long total = conn.getContentLength();
            long count = 0;
            int lastProgress = -1;
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    count += len;
                    // Multiplying before dividing keeps integer precision: 512000 of 2048000 bytes
                    // gives 512000*100/2048000 = 25. count is a long, so count*100 does not
                    // overflow for large files.
                    int progress = total > 0 ? (int) (count * 100 / total) : 0;
                    // Notifying only when the whole percent changes limits updates to about 101
                    // per download, instead of one for every 8 KB buffer.
                    if (showProgress && progress != lastProgress) {
                        lastProgress = progress;
                        showNotification("正在下载 " + progress + "%", progress);
                    }
                }
            } finally {
                // Closing in finally releases both streams even when a read or write throws; the
                // exception then reaches the outer catch.
                os.close();
                is.close();
            }
            return true;
        } catch (Exception e) {
            Logger.o(new Exception(), "download fail : " + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * progress -1 shows no progress bar.
     */
    private void showNotification(String text, int progress) {
        // setOnlyAlertOnce stops repeated updates to the same notification from sounding or
        // vibrating again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("文件下载")
                .setContentText(text)
                .setOnlyAlertOnce(true);
        // A negative progress, as used for the failure text, leaves the progress bar off.
        if (progress >= 0) {
            builder.setProgress(100, progress, false);
        }
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void installApk(File file) {
        Uri uri = FileProvider.getUriForFile(this, ImagePickerUtil.AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required because a Service has no activity task to start into.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is used only through startService.
        return null;
    }
}
