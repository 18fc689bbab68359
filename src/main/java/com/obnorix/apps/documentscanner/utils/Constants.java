/*
 * Static helpers for the app's storage layout and images. The app folder holds one subfolder per
 * document: newPageFile picks a free JPEG name in one, and savePage decodes a picture and writes
 * it there. getPdfFolder places saved PDFs according to the Android version. decodeSampled keeps
 * large pictures within a size limit, findFiles walks a folder tree for chosen extensions, and
 * isNetworkConnectionAvailable reports connectivity.
 */
package com.obnorix.apps.documentscanner.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.obnorix.apps.documentscanner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Constants {

    public static boolean isNetworkConnectionAvailable(Context context) {
        // A missing service and a missing active network both count as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** External storage/<app_name>: each subfolder is a document of JPEG pages. */
    public static File getAppFolder(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
    }

    /**
     * A new, not yet written page file: in the document folderPath, or, when that is empty, in a
     * new document named prefix plus a timestamp.
     */
    public static File newPageFile(Context context, String folderPath, String prefix) {
        // A timestamp with one-second resolution, written with US digits so that names stay ASCII
        // whatever the device locale. Because the fields run from year down to second, names sort
        // by time.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Null and empty both mean a new document. With an empty prefix, as savePage passes, the
        // new folder's name is the timestamp alone.
        File folder = folderPath != null && !folderPath.isEmpty() ? new File(folderPath)
                : new File(getAppFolder(context), prefix + stamp);
        // The result is ignored, so a folder that could not be made only shows up when the page is
        // written.
        folder.mkdirs();
        File page = new File(folder, stamp + ".jpg");
        // Pages made within the same second get stamp.jpg, then stamp_1.jpg, stamp_2.jpg and so
        // on, until a name is found that does not exist yet.
        for (int i = 1; page.exists(); i++) {
            page = new File(folder, stamp + "_" + i + ".jpg");
        }
        return page;
    }

    /** Saves the picture at imagePath as a JPEG page of folderPath (or of a new document). */
    public static File savePage(Context context, String imagePath, String folderPath) throws IOException {
        // Decodes at full size, with no sampling. A null result means the file is missing or is
        // not an image.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            throw new IOException("Not an image: " + imagePath);
        }
        // Reached only after a successful decode, so no folder is created for a file that is not
        // an image.
        File page = newPageFile(context, folderPath, "");
        try (OutputStream out = new FileOutputStream(page)) {
            // Quality 90 of 100. Try-with-resources closes the stream even when writing fails, and
            // the IOException passes to the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return page;
    }

    /** The PDFs the app saves: MediaStore's Documents/<app_name>/<pdf_folder_name> from R on. */
    public static File getPdfFolder(Context context) {
        String pdfFolder = context.getString(R.string.pdf_folder_name);
        // From Android 11 (API level R) the PDFs go under the shared Documents directory. Earlier
        // versions keep them inside the app folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                    context.getString(R.string.app_name) + File.separator + pdfFolder);
        }
        // Here the PDF folder sits among the document folders as one more subfolder of the app
        // folder.
        return new File(getAppFolder(context), pdfFolder);
    }

    /** Decodes a picture scaled down by powers of two until no side exceeds maxSide. */
    public static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and builds no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits. For a 5000 x 3000 picture with
        // maxSide 2048 the loop tests 5000, then 2500, then 1250, so it decodes at sample 4, about
        // 1250 x 750. Integer division decides the fit. An unreadable file leaves the bounds at
        // -1, so the loop never runs and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The files below root whose names end with one of the extensions, hidden folders left out. */
    public static List<File> findFiles(File root, String... extensions) {
        List<File> found = new ArrayList<>();
        // listFiles gives null for a path that is not a readable directory, which ends that branch
        // with no results.
        File[] children = root.listFiles();
        if (children == null) {
            return found;
        }
        // Sorting by path gives a stable order, with folders and files mixed by name. Comparison
        // is case-sensitive on Android's Unix-like file system.
        Arrays.sort(children);
        for (File child : children) {
            // Matching ignores case only for extensions given in lower case: "jpg" matches b.JPG,
            // but "JPG" would match nothing.
            String name = child.getName().toLowerCase(Locale.US);
            if (child.isDirectory()) {
                // A folder whose name starts with a dot is skipped with everything in it. Files
                // whose names start with a dot are still matched.
                if (!name.startsWith(".")) {
                    found.addAll(findFiles(child, extensions));
                }
            } else {
                for (String extension : extensions) {
                    if (name.endsWith(extension)) {
                        found.add(child);
                        // A file is added once even when more than one extension matches it.
                        break;
                    }
                }
            }
        }
        return found;
    }
}
