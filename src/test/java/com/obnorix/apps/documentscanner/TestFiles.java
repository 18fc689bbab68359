/*
 * Static helpers shared by the test classes: the folders the app writes to under external storage,
 * writers for sample images and PDFs, main-looper idling and polling, row access for
 * RecyclerViews, and a content provider registered under the MediaStore authority.
 * installMediaStore() must run before the app inserts into MediaStore, since MediaStoreStandIn is
 * what turns an insert followed by openOutputStream into a real file. item() and names() idle and
 * lay a list out before reading rows, so callers need no layout step of their own.
 */
package com.obnorix.apps.documentscanner;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Files, a MediaStore stand-in and waits that the tests share. */
final class TestFiles {

    static File appFolder() {
        // Document folders are created inside this folder, each holding one file per page; its
        // parent is the external storage root.
        return new File(Environment.getExternalStorageDirectory(), "Document Scanner");
    }

    /** The folder where the app's saved PDFs land from Android R on. */
    static File savedPdfs() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Document Scanner/PDF");
    }

    static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill only gives the image content; the colour itself is never checked.
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(file)) {
            // The file extension chooses the encoder, so a .png name gets real PNG data despite
            // the method's name.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static File pdf(File file, int pages) throws Exception {
        file.getParentFile().mkdirs();
        Document document = new Document();
        // Closing the document later also closes the writer and this output stream.
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (int i = 1; i <= pages; i++) {
            document.add(new Paragraph("Page " + i));
            // iText skips newPage on a page that is still blank, so the trailing call adds no
            // extra page and pages=3 yields exactly three.
            document.newPage();
        }
        document.close();
        return file;
    }

    static int pageCount(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        try {
            return reader.getNumberOfPages();
        } finally {
            // Closing in finally releases the file even when reading the page count throws.
            reader.close();
        }
    }

    static void idle() {
        // Runs every main-looper task that is already due; it does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, or 10 s pass. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop ends as soon as the condition holds; on timeout it returns without throwing, so
        // the caller's next assertion reports the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            // Real sleeping lets background threads make progress between main-looper idles.
            Thread.sleep(50);
        }
        // A last idle runs whatever the background work posted just before the condition became
        // true.
        idle();
    }

    /** The txtName texts of a list's rows, in order. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) item(list, i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    /** The row at position, after a layout tall enough to hold every row. */
    static View item(RecyclerView list, int position) {
        idle();
        // A 480×4000 px exact layout binds every row; findViewHolderForAdapterPosition returns
        // null for rows that were never laid out, so a list too long for this height fails with a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void installMediaStore() {
        // The provider answers content uris for MediaStore.AUTHORITY in the current test.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Stands in for the device's MediaStore: a row inserted is a file under external storage. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The map lives in the provider instance, so rows exist only for that instance.
         */
        private final Map<Uri, File> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // RELATIVE_PATH is split once at the first slash: "Documents/Document Scanner/PDF"
            // with DISPLAY_NAME "album.pdf" becomes the public Documents directory plus "Document
            // Scanner/PDF/album.pdf", the file savedPdfs() points at.
            String[] path = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).split("/", 2);
            File file = new File(Environment.getExternalStoragePublicDirectory(path[0]),
                    path[1] + "/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            file.getParentFile().mkdirs();
            // Ids run 1, 2, 3 from the map's size; no row is ever removed, so each id is used
            // once.
            Uri row = ContentUris.withAppendedId(uri, files.size() + 1);
            files.put(row, file);
            return row;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // A uri that was never inserted gives a null file, and the resulting exception is
                // rethrown as IllegalStateException.
                return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only insert and openFile are backed; queries return no cursor, and updates and
            // deletes change nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
