/*
 * Runs the app from its launcher entry as a JUnit test and saves a picture of each screen it
 * reaches. It starts the shared server, mounts storage, installs the package with one signature,
 * grants permissions and then builds SplashActivity from a launcher intent. Each pass builds the
 * activity the current intent names, waits in settle for it to start another, draws its decor view
 * to a PNG numbered in visit order and goes on with the started intent, for at most five screens.
 */
package com.mireno.office;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.mireno.office.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import oaserver.OaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: `mvn -B test -Dtest=Start`. Starts the OA server stand-in on this machine, launches
 * SplashActivity as a launcher does (storage mounted, permissions granted), follows each activity the
 * app starts and saves a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        OaServer.startShared();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // an installed app is signed
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // The loop stops after five screens, when no screen is started, or when the started intent
        // names no component.
        for (int screen = 1; intent != null && intent.getComponent() != null && screen <= 5; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Settling first gives the screen time to receive its answers before it is drawn.
            intent = settle(activity);
            View root = activity.getWindow().getDecorView();
            // Sizes are kept to at least 1 because Bitmap.createBitmap rejects a zero width or
            // height.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Files are named by visit order and class, e.g. "1-SplashActivity.png".
            File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + activity.getClass().getName() + " -> " + png.getAbsolutePath());
        }
    }

    /** Runs the main looper, with time for answers from other threads, until the screen starts the next one. */
    private static Intent settle(Activity activity) throws InterruptedException {
        Intent next = null;
        // Up to 30 passes with 100 ms sleeps between misses, about 3 s, before giving up and
        // returning null.
        for (int i = 0; i < 30 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) Thread.sleep(100);
        }
        return next;
    }
}
