/*
 * Robolectric tests of the document screens, driven through their real views: the document list, a
 * document's page grid, the selection, PDF-conversion and delete flow, the PDF tab, the viewer and
 * the reader. Each test builds files on the emulated storage with the TestFiles helpers and
 * launches activities with setup. It then clicks list rows and dialog buttons and checks the
 * started intents, the row names, the files on disk and the visibility of views.
 */
package com.obnorix.apps.documentscanner;

import static com.obnorix.apps.documentscanner.TestFiles.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obnorix.apps.documentscanner.activities.DocumentFilesActivity;
import com.obnorix.apps.documentscanner.activities.IndexActivity;
import com.obnorix.apps.documentscanner.activities.MainActivity;
import com.obnorix.apps.documentscanner.activities.PDFViewerActivity;
import com.obnorix.apps.documentscanner.activities.PdfReaderActivity;
import com.obnorix.apps.documentscanner.activities.PhotosSelectionActivity;
import com.obnorix.apps.documentscanner.activities.SUbDocumentActivity;
import com.obnorix.apps.documentscanner.adapters.InnerDocumentsAdapter;
import com.obnorix.apps.documentscanner.models.DocumentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Pages are written before the folder's time is set, because adding files to a folder updates
     * its modification time. Setting the time last keeps the given value. A call with no pages
     * leaves an empty folder.
     */
    private File document(String name, long modified, String... pages) throws Exception {
        File folder = new File(appFolder(), name);
        for (String page : pages) {
            jpeg(new File(folder, page), 40, 60);
        }
        folder.mkdirs();
        folder.setLastModified(modified);
        return folder;
    }

    private SUbDocumentActivity open(File folder, boolean isPDF) {
        // The same two extras that the document list puts on its intent: the folder path, and
        // whether to list PDFs instead of pages.
        Intent intent = new Intent().putExtra("path", folder.getPath()).putExtra("isPDF", isPDF);
        return Robolectric.buildActivity(SUbDocumentActivity.class, intent).setup().get();
    }

    private String startedClass(Activity activity) {
        // Each call takes the next recorded intent off the queue, so two calls see different
        // intents.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void myDocsListsThePdfEntryThenNonEmptyFoldersNewestFirst() throws Exception {
        // Built before any document exists, so the empty message must be visible.
        DocumentFilesActivity empty = Robolectric.buildActivity(DocumentFilesActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtEmpty).getVisibility());

        document("Older", 1_000_000L, "1.jpg");
        document("Newer", 2_000_000L, "1.jpg");
        // The empty folder is the newest but must not be listed, and neither may the stray file
        // written next to it.
        document("Empty", 3_000_000L);
        Files.write(new File(appFolder(), "note.txt").toPath(), new byte[]{1});
        // A PDF folder inside the app folder is shown as the single "PDF Files" entry, ahead of
        // every document folder, rather than by its own name.
        File pdfs = new File(appFolder(), "PDF");
        pdf(new File(pdfs, "a.pdf"), 1);
        DocumentFilesActivity activity = Robolectric.buildActivity(DocumentFilesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.documentsRV);
        // Newer (2,000,000 ms) comes before Older (1,000,000 ms), and Empty and note.txt are
        // absent.
        assertEquals(List.of("PDF Files", "Newer", "Older"), names(list));
        assertEquals(View.GONE, activity.findViewById(R.id.txtEmpty).getVisibility());

        // Tapping the PDF entry opens SUbDocumentActivity on that folder with isPDF true.
        item(list, 0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SUbDocumentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(pdfs.getPath(), opened.getStringExtra("path"));
        assertTrue(opened.getBooleanExtra("isPDF", false));
    }

    @Test
    public void aDocumentShowsItsJpegPagesThenTheFolderTileThatAddsAPage() throws Exception {
        // Of the four files only a.jpg and b.JPEG count as pages, which shows that matching
        // ignores case and skips other types. With the trailing folder tile the grid holds 3
        // items, and the tile is at index 2.
        File folder = document("Doc", 1_000L, "a.jpg", "b.JPEG", "c.png", "noext");
        RecyclerView grid = open(folder, false).findViewById(R.id.innerDocumentsRV);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Add page", names(grid).get(2));

        item(grid, 2).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // OK in the choice dialog opens the camera screen, MainActivity, with this folder as the
        // document that receives the page.
        choice.findViewById(R.id.btnOk).performClick();
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(folder.getPath(), camera.getStringExtra("path"));
        item(grid, 2).performClick();
        // Cancel is the second choice, not a dismissal: it opens photo selection with isFrom true
        // and the same folder path.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotosSelectionActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getBooleanExtra("isFrom", false));
        assertEquals(folder.getPath(), gallery.getStringExtra("path"));
    }

    @Test
    public void checkedPagesConvertToANamedPdfAndAnEmptyNameKeepsTheTimestamp() throws Exception {
        // Set up before the activity is built, because the PDF save below depends on it.
        installMediaStore();
        File folder = document("Doc", 1_000L, "a.jpg", "b.jpg", "c.jpg");
        SUbDocumentActivity activity = open(folder, false);
        RecyclerView grid = activity.findViewById(R.id.innerDocumentsRV);
        names(grid);
        // The long press starts selection with page a checked. The later plain click on index 2
        // adds c and leaves b out.
        item(grid, 0).performLongClick();
        item(grid, 2).performClick();

        // The first checked page, a.jpg, reappears below as PDF/scan.jpeg in the app's files
        // directory.
        File first = ((InnerDocumentsAdapter) grid.getAdapter()).getCheckedModel().get(0).getDocFile();
        activity.findViewById(R.id.imgDone).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.edtInput)).setText("scan");
        rename.findViewById(R.id.btnOk).performClick();
        // The two checked pages give a two-page scan.pdf in the saved-PDF folder.
        assertEquals(2, pageCount(new File(savedPdfs(), "scan.pdf")));
        assertArrayEquals(Files.readAllBytes(first.toPath()),
                Files.readAllBytes(new File(activity.getFilesDir(), "PDF/scan.jpeg").toPath()));

        activity.findViewById(R.id.imgDone).performClick();
        rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.edtInput)).setText("");
        rename.findViewById(R.id.btnOk).performClick();
        String[] saved = savedPdfs().list();
        assertEquals(2, saved.length);
        assertTrue(String.join(",", saved).matches(".*\\d{12}\\.pdf.*"));
    }

    @Test
    public void selectionEndsWithTheLastUncheckAndDeleteRemovesOnlyCheckedFiles() throws Exception {
        File folder = document("Doc", 1_000L, "a.jpg", "b.jpg", "c.jpg");
        SUbDocumentActivity activity = open(folder, false);
        RecyclerView grid = activity.findViewById(R.id.innerDocumentsRV);
        View delete = activity.findViewById(R.id.imgDelete);
        names(grid);
        // A long press shows the delete button. A plain click that unchecks the only checked page
        // ends selection and hides the button again.
        item(grid, 0).performLongClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        item(grid, 0).performClick();
        assertEquals(View.GONE, delete.getVisibility());

        item(grid, 0).performLongClick();
        // The second round checks a and b.
        item(grid, 1).performClick();
        List<DocumentModel> checked = ((InnerDocumentsAdapter) grid.getAdapter()).getCheckedModel();
        assertEquals(2, checked.size());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(checked.get(0).getDocFile().exists() || checked.get(1).getDocFile().exists());
        // Only c.jpg remains on disk, and the grid shows it plus the folder tile.
        assertEquals(1, folder.list().length);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void pdfModeListsPdfsAndOpensTheTappedOne() throws Exception {
        File pdf = pdf(new File(appFolder(), "PDF/a.pdf"), 1);
        // In PDF mode the folder lists its PDFs with no folder tile, so the single a.pdf makes up
        // the whole grid.
        SUbDocumentActivity activity = open(pdf.getParentFile(), true);
        RecyclerView grid = activity.findViewById(R.id.innerDocumentsRV);
        assertEquals(List.of("a.pdf"), names(grid));
        item(grid, 0).performClick();
        // The tapped PDF's path travels in the "file" extra. The target class is not checked in
        // this test.
        assertEquals(pdf.getPath(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("file"));
    }

    @Test
    public void pdfTabListsTheSavedPdfsNewestFirstAndOpensOne() throws Exception {
        // old.pdf is dated 1,000,000 ms, while new.pdf keeps the time it was written, so new.pdf
        // sorts first.
        pdf(new File(savedPdfs(), "old.pdf"), 1).setLastModified(1_000_000L);
        File newest = pdf(new File(savedPdfs(), "new.pdf"), 1);
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        RecyclerView list = null;
        // The DocumentsFragment is found among the attached fragments rather than by view id. If
        // none is attached, list stays null and names fails.
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.obnorix.apps.documentscanner.fragments.DocumentsFragment) {
                list = fragment.getView().findViewById(R.id.itemsRV);
            }
        }
        assertEquals(List.of("new.pdf", "old.pdf"), names(list));
        item(list, 0).performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(newest.getPath(), viewer.getStringExtra("file"));
    }

    @Test
    public void viewerShowsEveryPageAndAMessageForAnUnreadableFile() throws Exception {
        File pdf = pdf(new File(appFolder(), "three.pdf"), 3);
        PDFViewerActivity viewer = Robolectric.buildActivity(PDFViewerActivity.class,
                new Intent().putExtra("file", pdf.getPath())).setup().get();
        RecyclerView pages = viewer.findViewById(R.id.itemsRV);
        assertEquals(3, pages.getAdapter().getItemCount());
        // A positive intrinsic width shows that the first page was rendered into an image, not
        // merely counted.
        assertTrue(((ImageView) item(pages, 0)).getDrawable().getIntrinsicWidth() > 0);

        File broken = new File(appFolder(), "broken.pdf");
        // Three bytes that do not form a PDF: the viewer must show its empty message instead of
        // pages.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        viewer = Robolectric.buildActivity(PDFViewerActivity.class, new Intent().putExtra("file", broken.getPath())).setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.txtEmpty).getVisibility());
    }

    @Test
    public void pdfReaderListsThePdfsOnStorageAndOpensTheTappedOne() throws Exception {
        // Placed under Download beside the app folder, so the reader must find PDFs outside the
        // app's own folders.
        File pdf = pdf(new File(appFolder().getParentFile(), "Download/manual.pdf"), 1);
        PdfReaderActivity reader = Robolectric.buildActivity(PdfReaderActivity.class).setup().get();
        RecyclerView list = reader.findViewById(R.id.itemsRV);
        assertEquals(List.of("manual.pdf"), names(list));
        item(list, 0).performClick();
        assertEquals(pdf.getPath(), shadowOf(reader).getNextStartedActivity().getStringExtra("file"));
    }

    @Test
    public void pdfReaderCopiesThePickedFileToTempPdfAndOpensTheViewer() throws Exception {
        // With read permission granted up front, the reader button goes straight to the file
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picked = pdf(new File(appFolder(), "picked.pdf"), 2);
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home.findViewById(R.id.lnPdfReader).performClick();
        // The chooser is started for a result, and ACTION_CHOOSER wraps the intent that does the
        // picking.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returns a file URI as the picked document.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked file is copied to temp.pdf in the files directory, and the viewer opens that
        // copy by its absolute path.
        File temp = new File(home.getFilesDir(), "temp.pdf");
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(temp.toPath()));
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(temp.getAbsolutePath(), viewer.getStringExtra("file"));
    }
}
