/*
 * Tests app-side helpers against the real ObjectBox store, Robolectric's record of started
 * activities and the application object. The store test writes tagged objects; it checks lookup,
 * substring and paged ordered queries and boolean filters, reopens the same folder with a second
 * BoxStore to see the data persisted, and removes what it wrote in a finally block. The picker
 * test checks the request code and intent of each picker call and that the URIs handed out write
 * into the given files. The last test checks that exitApp finishes the screens launched before it.
 */
package com.mireno.office;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.mireno.android.utils.TXFileUtils;
import com.mireno.office.model.DepartProfile;
import com.mireno.office.model.DepartProfile_;
import com.mireno.office.model.DepartUserProfile;
import com.mireno.office.model.GeneralContact;
import com.mireno.office.model.GeneralContact_;
import com.mireno.office.model.GroupProfiles;
import com.mireno.office.model.GroupProfiles_;
import com.mireno.office.model.MyObjectBox;
import com.mireno.office.model.UserProfile;
import com.mireno.office.model.UserProfile_;
import com.mireno.office.ui.AboutUsActivity;
import com.mireno.office.ui.LoginActivity;
import com.mireno.office.utils.BoxStoreManager;
import com.mireno.office.utils.ImagePickerUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import imageselector.ImageSelectorActivity;
import io.objectbox.Box;
import io.objectbox.BoxStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the app's own helpers: the object store, picking images, leaving. */
public class RulesTest extends AppTest {

    @Test
    public void storeQueriesAndKeepsObjectsAcrossABuild() {
        // A tag unique to each run keeps these objects apart from data left in the store folder by
        // earlier runs.
        String tag = "规则" + System.nanoTime();
        BoxStore store = BoxStoreManager.getInstance().getBoxStore();
        Box<UserProfile> users = store.boxFor(UserProfile.class);
        Box<DepartProfile> departs = store.boxFor(DepartProfile.class);
        Box<GeneralContact> contacts = store.boxFor(GeneralContact.class);
        Box<GroupProfiles> groups = store.boxFor(GroupProfiles.class);
        // The tag sits at the end of one name and the start of the other, so a substring query
        // matches both.
        List<UserProfile> userList = Arrays.asList(user(tag + "甲", tag + "a"), user("乙" + tag, tag + "b"));
        DepartProfile depart = new DepartProfile();
        depart.did = tag;
        depart.content = "研发部";
        List<GeneralContact> contactList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            GeneralContact contact = new GeneralContact();
            contact.account = tag + i;
            // Timestamps run from Long.MAX_VALUE - 10 to Long.MAX_VALUE - 6, near the top of the
            // range but with no overflow.
            contact.timestamp = Long.MAX_VALUE - 10 + i;
            contactList.add(contact);
        }
        GroupProfiles muted = new GroupProfiles();
        muted.gid = tag;
        muted.keepFree = true;
        try {
            users.put(userList);
            departs.put(Arrays.asList(depart));
            contacts.put(contactList);
            groups.put(muted);
            // put assigns ids above zero to the objects it is given.
            assertTrue(userList.get(0).id > 0 && depart.id > 0 && muted.id > 0);

            UserProfile found = users.find(UserProfile_.account, tag + "a").get(0);
            assertEquals(tag + "甲", found.name);
            // zName is filled in by user below, so this confirms the other fields come back too.
            assertEquals("总经理", found.zName);
            assertEquals(2, users.query().contains(UserProfile_.name, tag).build().find().size());
            // Upper-casing changes only the final "a" of the account, so this shows the match is
            // case-sensitive.
            assertEquals(0, users.find(UserProfile_.account, tag.toUpperCase() + "A").size());
            // find(offset, limit) with newest first gives the accounts ending 4, 3, 2 and 1.
            List<GeneralContact> newest = contacts.query().orderDesc(GeneralContact_.timestamp).build().find(0, 4);
            assertEquals(tag + "4", newest.get(0).account);
            assertEquals(tag + "1", newest.get(3).account);
            // Offset 4 with limit 1 gives the fifth and oldest contact, the one ending 0.
            assertEquals(tag + "0", contacts.query().orderDesc(GeneralContact_.timestamp).build().find(4, 1).get(0).account);
            // Both conditions must hold, so the muted group counts once and counts not at all for
            // false.
            assertEquals(1, groups.query().equal(GroupProfiles_.gid, tag).and().equal(GroupProfiles_.keepFree, true).build().count());
            assertEquals(0, groups.query().equal(GroupProfiles_.gid, tag).and().equal(GroupProfiles_.keepFree, false).build().count());

            // A second store built on the same folder reads what the first one wrote, ids
            // included.
            BoxStore again = MyObjectBox.builder().directory(new File(Constants.DB_DIR)).build();
            assertEquals(userList.get(1).id, again.boxFor(UserProfile.class).find(UserProfile_.account, tag + "b").get(0).id);
            assertEquals("研发部", again.boxFor(DepartProfile.class).find(DepartProfile_.did, tag).get(0).content);
            assertTrue(again.boxFor(GroupProfiles.class).find(GroupProfiles_.gid, tag).get(0).keepFree);
            try {
                // Asking for a box of a class that is not an entity must raise
                // IllegalArgumentException.
                store.boxFor(DepartUserProfile.class);
                fail("a class that is no entity got a box");
            } catch (IllegalArgumentException expected) {
                // refused
            }
        } finally {
            // Removal runs in finally so a failed check still leaves no tagged data behind.
            users.remove(userList);
            departs.remove(Arrays.asList(depart));
            contacts.remove(contactList);
            groups.remove(Arrays.asList(muted));
        }
        // After removal the substring query finds nothing, confirming the cleanup.
        assertEquals(0, users.query().contains(UserProfile_.name, tag).build().find().size());
    }

    @Test
    public void imagePickerAsksWithTheCodesTheScreensRead() throws Exception {
        // Any running screen will do; it is only the activity the pickers start from.
        Activity screen = launch(AboutUsActivity.class);
        File photo = TXFileUtils.createFile(Constants.CACHE_DIR, "rules", "jpg");
        Uri uri = ImagePickerUtil.takePhone(screen, photo);
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The camera is requested with code 1.
        assertEquals(1, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is asked to write to the same URI that takePhone returned.
        assertEquals(uri, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(new byte[]{1, 2, 3}); // the camera writes where the screen then reads the file
        }
        // Bytes written through the URI land in the photo file, so the URI points at that file.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(photo.toPath()));

        ImagePickerUtil.selectImage(screen);
        IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        // The album and the image selector below both use code 2.
        assertEquals(2, album.requestCode);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.intent.getData());
        assertEquals("image/*", album.intent.getType());

        ImagePickerUtil.selectImage(screen, false, 3);
        IntentForResult selector = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2, selector.requestCode);
        assertEquals(ImageSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
        // The default of true makes a false result prove the extra was set.
        assertEquals(false, selector.intent.getBooleanExtra("select_single", true));
        assertEquals(3, selector.intent.getIntExtra("select_max", 0));

        Uri picked = Uri.parse("content://media/external/images/media/7");
        File avatar = TXFileUtils.createFile(Constants.CACHE_DIR, "avatar", "jpg");
        ImagePickerUtil.startCrop(screen, picked, avatar);
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // Cropping uses code 3 and takes the picked image as its data.
        assertEquals(3, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{4});
        }
        // The crop output URI points at the avatar file, like the camera URI above.
        assertArrayEquals(new byte[]{4}, Files.readAllBytes(avatar.toPath()));
    }

    @Test
    public void exitAppFinishesTheOpenScreens() {
        Activity login = launch(LoginActivity.class);
        Activity about = launch(AboutUsActivity.class);
        ((OfficeApplication) app).exitApp();
        assertTrue(login.isFinishing() && about.isFinishing());
    }

    private static UserProfile user(String name, String account) {
        UserProfile user = new UserProfile();
        user.name = name;
        user.account = account;
        // The fixed zName is what the store test reads back.
        user.zName = "总经理";
        return user;
    }
}
