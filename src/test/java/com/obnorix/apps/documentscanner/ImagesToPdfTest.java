/*
 * Robolectric tests walk the image picker from its folder list into a folder's image grid, through
 * the selection strip and counter, on to the reorder screen and PDF conversion, and through the
 * import path that saves one tapped image as a document page. picker() writes two JPEGs into
 * Pictures before building the activity, so the folder list it builds at setup already sees them.
 * Rows are reached through TestFiles.item, which lays out each list so every row has a view
 * holder. The picked images live in MyApplication.mSelectedImages, shared between the picker and
 * the screens it opens.
 */
package com.obnorix.apps.documentscanner;

import static com.obnorix.apps.documentscanner.TestFiles.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.obnorix.apps.documentscanner.activities.Img2PdfSwipActivity;
import com.obnorix.apps.documentscanner.activities.IndexActivity;
import com.obnorix.apps.documentscanner.activities.PhotosSelectionActivity;
import com.obnorix.apps.documentscanner.adapters.PhotosSelectionAdapter;
import com.obnorix.apps.documentscanner.fragments.GallaryFolderFragment;
import com.obnorix.apps.documentscanner.fragments.GalleryImagesFragment;
import com.obnorix.apps.documentscanner.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImagesToPdfTest {

    /**
     * appFolder's parent is the external storage root, so this is the top-level Pictures folder.
     */
    private final File pictures = new File(appFolder().getParentFile(), "Pictures");

    private PhotosSelectionActivity picker(Intent intent) throws Exception {
        // a.jpg is portrait 40×60 and b.jpg landscape 60×40, so their scaled sizes in the PDF
        // reveal the page order.
        jpeg(new File(pictures, "a.jpg"), 40, 60);
        jpeg(new File(pictures, "b.jpg"), 60, 40);
        PhotosSelectionActivity activity = Robolectric.buildActivity(PhotosSelectionActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private RecyclerView shownList(PhotosSelectionActivity activity) {
        idle();
        // The list belongs to whichever fragment currently fills framelayout, so the same lookup
        // finds folders first and images after a folder is opened.
        return activity.getSupportFragmentManager().findFragmentById(R.id.framelayout).getView().findViewById(R.id.itemsRV);
    }

    /** Opens the Pictures folder and taps the images at the positions. */
    private void tap(PhotosSelectionActivity activity, int... positions) {
        // Row 0 of the folder list is tapped first to open the Pictures folder; the positions then
        // refer to its image grid.
        item(shownList(activity), 0).performClick();
        for (int position : positions) {
            item(shownList(activity), position).performClick();
        }
        idle();
    }

    private String count(PhotosSelectionActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtCount)).getText().toString();
    }

    @Test
    public void pickedImagesConvertToOneA4PagePerImageInTheSwappedOrder() throws Exception {
        installMediaStore();
        PhotosSelectionActivity picker = picker(new Intent());
        tap(picker, 0, 1);
        // The counter is zero-padded to two digits.
        assertEquals("02", count(picker));
        picker.findViewById(R.id.txtNext).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(Img2PdfSwipActivity.class.getName(), next.getComponent().getClassName());

        Img2PdfSwipActivity order = Robolectric.buildActivity(Img2PdfSwipActivity.class, next).setup().get();
        RecyclerView grid = order.findViewById(R.id.recyclerView);
        ((PhotosSelectionAdapter) grid.getAdapter()).swap(0, 1);
        order.findViewById(R.id.btnConvvert).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.edtInput)).setText("no/folder");
        rename.findViewById(R.id.btnOk).performClick();
        // Conversion runs off the main looper, so the test polls with waitFor instead of a single
        // idle.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not create no/folder.pdf", ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());

        order.findViewById(R.id.btnConvvert).performClick();
        rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.edtInput)).setText("album");
        rename.findViewById(R.id.btnOk).performClick();
        waitFor(order::isFinishing);

        assertTrue(order.isFinishing());
        assertEquals(IndexActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        PdfReader pdf = new PdfReader(new File(savedPdfs(), "album.pdf").getPath());
        assertEquals(2, pdf.getNumberOfPages());
        // 595 points is the A4 page width, checked to within 1.
        assertEquals(595, pdf.getPageSize(1).getWidth(), 1);
        // Both images are scaled to 519 points wide with their aspect kept: 519×40/60 gives 346
        // for landscape b.jpg, and 519×60/40 gives 778.5 for portrait a.jpg, which appear as the
        // scale operands of each page's image matrix.
        assertTrue(new String(pdf.getPageContent(1)).contains("519 0 0 346 "));
        assertTrue(new String(pdf.getPageContent(2)).contains("519 0 0 778.5 "));
    }

    @Test
    public void removingAPickedImageUpdatesTheCountAndEmptyNextOnlyToasts() throws Exception {
        PhotosSelectionActivity picker = picker(new Intent());
        picker.findViewById(R.id.txtNext).performClick();
        // Next with nothing picked only toasts; the queue check that follows shows no activity was
        // started.
        assertEquals("Please Select an Image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        tap(picker, 0, 1);
        RecyclerView strip = picker.findViewById(R.id.recyclerView);
        // Removing the second strip entry updates both the counter and the shared selection list.
        item(strip, 1).findViewById(R.id.btnRemove).performClick();
        assertEquals("01", count(picker));
        assertEquals(1, ((MyApplication) picker.getApplication()).mSelectedImages.size());
    }

    @Test
    public void backFromTheImagesReturnsToTheFoldersAndBackFromTheFoldersFinishes() throws Exception {
        PhotosSelectionActivity picker = picker(new Intent());
        tap(picker);
        assertTrue(picker.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof GalleryImagesFragment);
        // Back from the image grid returns to the folder list instead of finishing; back from the
        // folder list finishes.
        picker.onBackPressed();
        idle();
        assertTrue(picker.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof GallaryFolderFragment);
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void importMakesTheTappedImageAPageOfANewOrTheGivenDocument() throws Exception {
        // With storage already granted, the import button opens the picker straight away rather
        // than requesting permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home.findViewById(R.id.btnImport).performClick();
        PhotosSelectionActivity picker = picker(shadowOf(home).getNextStartedActivity());
        // In import mode one tap both saves the image and finishes the picker, with no Next step.
        tap(picker, 1);
        assertTrue(picker.isFinishing());
        // Each document is a subfolder of the app folder holding one file per page.
        File[] documents = appFolder().listFiles(File::isDirectory);
        assertEquals(1, documents.length);
        assertEquals(1, documents[0].list().length);

        // isFrom with a path adds the tapped image to that document, so its page count grows to 2
        // and no new folder appears.
        picker = picker(new Intent().putExtra("isFrom", true).putExtra("path", documents[0].getPath()));
        tap(picker, 0);
        assertEquals(2, documents[0].list().length);
        assertEquals(1, appFolder().listFiles(File::isDirectory).length);
    }
}
