/*
 * Robolectric tests for MainActivity's capture and gallery flows: camera photos and gallery
 * pictures become JPEG pages in a document folder under the app folder, intent extras choose the
 * camera facing, the document name and the target document, and back presses step out of the
 * gallery fragments one level at a time. capture() plays the camera app's part: it takes the
 * ACTION_IMAGE_CAPTURE intent the capture button started, writes three bytes to its EXTRA_OUTPUT
 * uri only on RESULT_OK, then delivers the result back to the activity. The main() and shown()
 * helpers idle the main looper so fragment transactions have committed before anything is looked
 * up.
 */
package com.obnorix.apps.documentscanner;

import static com.obnorix.apps.documentscanner.TestFiles.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obnorix.apps.documentscanner.activities.DocumentFilesActivity;
import com.obnorix.apps.documentscanner.activities.MainActivity;
import com.obnorix.apps.documentscanner.fragments.CameraFragment;
import com.obnorix.apps.documentscanner.fragments.GalleryFragment;
import com.obnorix.apps.documentscanner.fragments.SubGalleryFragment;
import com.obnorix.apps.documentscanner.gallery.fragments.pictureBrowserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /** FileProvider keeps its roots across tests, while each test has a new external storage. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // getDeclaredField throws NoSuchFieldException if FileProvider no longer has this private
        // static field, which would fail every test in the class before it runs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private MainActivity main(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private Fragment shown(MainActivity activity) {
        idle();
        // R.id.fragment holds whichever step is current: camera, folder list, folder images or a
        // single picture.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Taps Capture; a stand-in camera app writes the photo when it answers RESULT_OK. */
    private Intent capture(MainActivity activity, int result) throws Exception {
        assertTrue(shown(activity) instanceof CameraFragment);
        shown(activity).getView().findViewById(R.id.btnCapture).performClick();
        // The capture is started for a result, so it is read from the for-result queue rather than
        // the plain started queue.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        if (result == Activity.RESULT_OK) {
            Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writing through the activity's content resolver opens the uri the app placed in
            // EXTRA_OUTPUT, so the bytes land in the file the app will save as the page.
            try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
            }
        }
        // Result data is null, so the app has to find the photo through the output uri it chose,
        // not through the returned intent.
        shadowOf(activity).receiveResult(started.intent, result, null);
        return started.intent;
    }

    private File onlyChild(File folder) {
        File[] children = folder.listFiles();
        assertEquals(1, children.length);
        return children[0];
    }

    @Test
    public void cameraPhotoBecomesAPageOfANewDocumentOrOfThePathDocument() throws Exception {
        capture(main(new Intent()), Activity.RESULT_OK);
        File page = onlyChild(onlyChild(appFolder()));
        // A length of 3 shows the page is the file exactly as written, not a re-encoded copy.
        assertTrue(page.getName().endsWith(".jpg") && page.length() == 3);

        File document = page.getParentFile();
        capture(main(new Intent().putExtra("path", document.getPath())), Activity.RESULT_OK);
        assertEquals(2, document.list().length);
        // The path extra adds the new page to that document; the app folder still holds only one
        // document.
        assertEquals(1, appFolder().list().length);
    }

    @Test
    public void cancelledCaptureLeavesNoFile() throws Exception {
        capture(main(new Intent()), Activity.RESULT_CANCELED);
        // No folder may remain after a cancel, so a document folder is either created only after
        // RESULT_OK or removed on cancel.
        assertEquals(0, appFolder().list().length);
    }

    @Test
    public void frontAndIdCardExtrasReachTheCaptureAndTheDocumentName() throws Exception {
        Intent front = capture(main(new Intent().putExtra("isFront", true)), Activity.RESULT_CANCELED);
        // isFront sets CAMERA_FACING to 1 on the capture intent; without it the extra is absent
        // altogether.
        assertEquals(1, front.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        Intent plain = capture(main(new Intent()), Activity.RESULT_CANCELED);
        assertFalse(plain.hasExtra("android.intent.extras.CAMERA_FACING"));

        capture(main(new Intent().putExtra("isIdCard", true)), Activity.RESULT_OK);
        // isIdCard names the new document folder with an IDCard_ prefix.
        assertTrue(onlyChild(appFolder()).getName().startsWith("IDCard_"));
    }

    @Test
    public void galleryFolderThenPictureIsSavedAsAPageAndBackStepsOut() throws Exception {
        File pictures = new File(appFolder().getParentFile(), "Pictures");
        jpeg(new File(pictures, "photo.png"), 30, 20);
        // A picture inside a dot folder must be skipped, which is why the folder list counts only
        // Pictures.
        jpeg(new File(appFolder().getParentFile(), ".hidden/secret.jpg"), 10, 10);
        MainActivity activity = main(new Intent());
        activity.findViewById(R.id.tab_gallery).performClick();
        RecyclerView folders = shown(activity).getView().findViewById(R.id.itemsRV);
        assertEquals(1, folders.getAdapter().getItemCount());
        item(folders, 0).performClick();

        SubGalleryFragment images = (SubGalleryFragment) shown(activity);
        // The tapped folder reaches SubGalleryFragment as its folderPath argument.
        assertEquals(pictures.getPath(), images.requireArguments().getString("folderPath"));
        item(images.getView().findViewById(R.id.itemsRV), 0).performClick();
        pictureBrowserFragment picture = (pictureBrowserFragment) shown(activity);
        picture.getView().findViewById(R.id.btnSave).performClick();
        File page = onlyChild(onlyChild(appFolder()));
        assertTrue(page.getName().endsWith(".jpg"));

        // Back from the picture returns to the same folder's images, then to the folder list, and
        // only then finishes.
        activity.onBackPressed();
        assertEquals(pictures.getPath(), shown(activity).requireArguments().getString("folderPath"));
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof GalleryFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myDocsMenuOpensTheDocumentList() {
        MainActivity activity = main(new Intent());
        // The action_my_docs menu item opens the document list screen.
        shadowOf(activity).clickMenuItem(R.id.action_my_docs);
        assertEquals(DocumentFilesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
