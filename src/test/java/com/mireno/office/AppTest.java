/*
 * Prepares each test's Android device under Robolectric and gives subclasses helpers to drive
 * screens. Before each test it starts the shared server, mounts external storage at a fixed
 * folder, grants camera, storage and phone-state permissions, reinstalls the package with one
 * signature and creates the database folder. Screens started through launch or follow are recorded
 * and torn down after the test; screens built any other way are not. The helpers run the main
 * looper themselves, so callers can assert right after launch or click, and idleUntil waits for
 * answers made on other threads.
 */
package com.mireno.office;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.office.ui.LoginActivity;
import com.zkkj.oa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import oaserver.OaServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a device as the app expects it (storage mounted at one fixed folder, permissions
 * granted, the package signed), the OA server stand-in on this machine, and helpers to run screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The path is resolved once against the working directory, so every test uses the same
     * absolute folder.
     */
    protected static final File STORAGE = new File("target/test-storage").getAbsoluteFile();

    protected OaServer server;
    protected Application app;
    /**
     * JUnit makes a new instance for each test, so this list holds only the screens of the current
     * test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpDevice() throws Exception {
        // The server is started before any screen exists, so the first requests already have
        // something to reach.
        server = OaServer.startShared();
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The flags bring activities, services, providers and meta-data into the info, so the
        // reinstalled package still lists them.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES
                | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        // The package now reports one signature instead of none.
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(app.getPackageManager()).installPackage(info);
        // The folder must exist before the object store is built there.
        new File(Constants.DB_DIR).mkdirs();
    }

    @After
    public void closeScreens() {
        // Screens are closed in the order they were launched.
        for (ActivityController<?> controller : controllers) {
            try {
                // Each screen is paused, stopped and destroyed in the order Android would use.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
    }

    /** Starts a screen as the app does: created, started and resumed. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        // Idling runs whatever the screen posted while starting, before the caller looks at it.
        idle();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Starts the screen the activity asked for, failing if it asked for another one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The null check comes first, and fail throws, so launch is reached only with an intent
        // for the expected class.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return launch(type, next);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers come from other threads), at most 10 s. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, since the answers come from real threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            // The condition is tested before the deadline, so a condition met on the last pass
            // still succeeds.
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("condition not reached in 10 s");
            // The short sleep gives other threads time to deliver between passes.
            Thread.sleep(20);
        }
    }

    /** The bytes served at the URL. */
    protected static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling after the click runs the handlers the click posted.
        idle();
    }

    /** Signs in through the login screen and waits for the stored session. */
    protected void signIn(String account, String password) throws Exception {
        // Clearing every preference first means an old token cannot satisfy the wait below.
        TXShareFileUtil.getInstance().clear();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edtUsername, account);
        type(login, R.id.edtPassword, password);
        click(login, R.id.txtLogin);
        // A non-empty stored token is taken as the sign that login has finished.
        idleUntil(() -> !TXShareFileUtil.getInstance().getString("token", "").isEmpty());
    }
}
