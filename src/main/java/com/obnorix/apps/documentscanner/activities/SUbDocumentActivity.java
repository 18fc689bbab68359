/*
 * Shows the images or PDFs found in one folder as a three-column grid and turns selected images
 * into a PDF. The folder path and the mode come from the launching intent's "path" and "isPDF"
 * extras; getAllFiles fills the list that the adapter shares, and the adapter reports selection
 * changes back through a callback that toggles the delete icon. The done button or the convert
 * menu item opens a rename dialog, which writes one image per page with iText. On Android 11 and
 * later the PDF is first written to private storage, then copied through MediaStore into the
 * public Documents folder. A banner ad is added only when a network is available.
 */
package com.obnorix.apps.documentscanner.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnorix.apps.documentscanner.R;
import com.obnorix.apps.documentscanner.adapters.InnerDocumentsAdapter;
import com.obnorix.apps.documentscanner.gallery.utils.MarginDecoration;
import com.obnorix.apps.documentscanner.models.DocumentModel;
import com.obnorix.apps.documentscanner.utils.Constants;
import com.obnorix.apps.documentscanner.utils.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;
import com.scanlibrary.FacebookAdsInterstitialAd;
import com.scanlibrary.utils.DialogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class SUbDocumentActivity extends AppCompatActivity {

    private InnerDocumentsAdapter adapter = null;
    /**
     * The adapter receives this same list instance, so getAllFiles can append to it and report
     * each insert by index; it must exist before the adapter is built.
     */
    private ArrayList<DocumentModel> fileModel = null;
    private String folderPath = null;
    /**
     * Chooses the mode: true lists only .pdf files, false lists only .jpg and .jpeg images and
     * enables PDF conversion.
     */
    private boolean isPDF = false;
    /**
     * Changed only by the adapter's selection callback; onCreateOptionsMenu reads it to decide
     * whether the delete item stays.
     */
    private boolean multiSelect = false;
    private ImageView imgDelete;
    /**
     * Set to the default timestamp when the rename dialog opens, then replaced by the final file
     * name ending in ".pdf".
     */
    String pdfName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_document);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Without a network the ad container is hidden and no ad code runs.
        if (Constants.isNetworkConnectionAvailable(this)) {
            try {
                Thread thread = new Thread(() -> {
                    FrameLayout adContainer = findViewById(R.id.adView);
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                        }
                    });
                    AdView adView = new AdView(this);
                    adView.setAdUnitId(getString(R.string.admob_banner));
                    adContainer.addView(adView);
                    loadBanner(adView);
                });
                // run() executes the body in place on the UI thread, which the view calls inside
                // it need; any exception is swallowed and the screen carries on without a banner.
                thread.run();
            } catch (Exception e) {
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);

        }

        imgDelete = findViewById(R.id.imgDelete);

        // With no extras, folderPath stays null, no scan runs and the grid stays empty.
        if (getIntent().getExtras() != null)
            folderPath = getIntent().getExtras().getString("path");

        if (getIntent().getExtras() != null) {
            isPDF = getIntent().getExtras().getBoolean("isPDF");
        }

        RecyclerView subDocumentsRV = findViewById(R.id.innerDocumentsRV);

        // mkdir creates a single level, so this app-named folder at the storage root must exist
        // before the pre-Android-11 PDF folder can be created beneath it.
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + getString(R.string.app_name));

        if (!file.exists())
            file.mkdir();

        fileModel = new ArrayList<>();

        // Selection mode shows the delete icon and leaving it hides the icon again.
        adapter = new InnerDocumentsAdapter(this, fileModel, isPDF, (b) -> {
            multiSelect = b;
            if (multiSelect) imgDelete.setVisibility(View.VISIBLE);
            else imgDelete.setVisibility(View.GONE);
        });
        subDocumentsRV.setLayoutManager(new GridLayoutManager(SUbDocumentActivity.this, 3));
        subDocumentsRV.addItemDecoration(new MarginDecoration(SUbDocumentActivity.this));
        subDocumentsRV.setAdapter(adapter);


        // The scan runs after the adapter is attached, so each notifyItemInserted call reaches a
        // bound RecyclerView.
        if (folderPath != null)
            getAllFiles(new File(folderPath));

        findViewById(R.id.imgDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteFileDialog();
            }
        });
    }

    private void deleteFileDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SUbDocumentActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Set Alert Title
        alertDialogBuilder.setTitle(getString(R.string.dialog_title_delete));
        // Set Dialog Message
        alertDialogBuilder.setMessage(getString(R.string.dialog_text_delete));

        alertDialogBuilder.setCancelable(true);

        // set positive button: Yes message
        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_action_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((MyApplication) getApplicationContext()).onExecuteMultiDelete();
                dialog.cancel();
            }
        });

        // set negative button: No message
        alertDialogBuilder.setNegativeButton(getString(R.string.dialog_action_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel the alert box
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert
        alertDialog.show();
    }

    /**
     * Scans only the top level of the folder and appends matching files to fileModel in listFiles
     * order, notifying the adapter one item at a time. It does nothing if the folder is missing or
     * cannot be listed.
     */
    private void getAllFiles(File directory) {
        if (directory.exists()) {
            File files[] = directory.listFiles();

            // This pattern uses the default locale, for example "05/03/2023 14:07:09"-style
            // day/month/year stamps with 24-hour time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            if (files != null) {
                DocumentModel documentModel = null;
                for (File file : files) {
                    int dotIndex = file.getName().lastIndexOf(".");
                    // entries without an extension are neither images nor PDFs
                    if (dotIndex < 0)
                        continue;
                    // The extension keeps its dot and is matched case-insensitively, so "scan.JPG"
                    // yields ".JPG" and is accepted as an image, while "scan.png" is skipped.
                    String extensionName = file.getName().substring(dotIndex);

                    if (isPDF) {
                        if (extensionName.equalsIgnoreCase(".pdf")) {
                            documentModel = new DocumentModel();
                            documentModel.setDocFile(file);
                            documentModel.setFileType(getString(R.string.pdf_files));
                            documentModel.setLastModified(simpleDateFormat.format(new Date(file.lastModified())));
                            documentModel.setPDF(true);
                            // Duplicates are judged by DocumentModel equality. Each new item is
                            // added at the end, so its index is size - 1.
                            if (!fileModel.contains(documentModel)) {
                                fileModel.add(documentModel);
                                adapter.notifyItemInserted(fileModel.size() - 1);
                            }
                        }
                    } else {
                        if (extensionName.equalsIgnoreCase(".jpeg") || extensionName.equalsIgnoreCase(".jpg")) {
                            documentModel = new DocumentModel();
                            documentModel.setDocFile(file);
                            documentModel.setFileType(getString(R.string.image_files));
                            documentModel.setLastModified(simpleDateFormat.format(new Date(file.lastModified())));
                            documentModel.setPDF(false);
                            if (!fileModel.contains(documentModel)) {
                                fileModel.add(documentModel);
                                adapter.notifyItemInserted(fileModel.size() - 1);
                            }
                        }
                    }
                }

                // Image mode adds one extra entry whose file is the folder itself, after all the
                // images, even when the folder holds no images.
                if (!isPDF) {
                    documentModel = new DocumentModel();
                    documentModel.setDocFile(directory);
                    fileModel.add(documentModel);
                    adapter.notifyItemInserted(fileModel.size() - 1);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu exists only in image mode. The delete item is dropped unless selection mode is
        // on at the moment the menu is built.
        if (!isPDF) {
            getMenuInflater().inflate(R.menu.images_menu, menu);

            if (!multiSelect) {
                menu.removeItem(R.id.action_delete_item);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Asks for a name and builds a PDF from the adapter's checked images in their list order.
     * Nothing is written when none are checked. Failures end in a toast, and the interstitial is
     * requested in every case.
     */
    private void showDialog() {

        // The default name is a twelve-digit yyyyMMddHHmm stamp. The fixed locale keeps its digits
        // Western regardless of the device language.
        Dialog dialog = DialogUtils.createRenameDialog(SUbDocumentActivity.this, pdfName = new SimpleDateFormat("yyyyMMddHHmm", Locale.CANADA).format(new Date()), new DialogUtils.DialogRenameOnClickListener() {
            @Override
            public void onOKButtonOnClick(String name) {
                // An empty entry keeps the stamp and appends ".pdf", while typing "receipt" gives
                // "receipt.pdf".
                if (name == null || name.equals("")) {
                    pdfName += ".pdf";
                } else {
                    pdfName = name + ".pdf";
                }
                ArrayList<DocumentModel> model = adapter.getCheckedModel();
                try {
                    if (model.size() > 0) {
                        Document document = new Document();
                        String fullPath;
                        File folder;

                        // On Android 11+ the file is built in app-private storage and moved out
                        // afterwards; older versions write straight into the public app folder
                        // created in onCreate.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            fullPath = getFilesDir() + File.separator + getString(R.string.pdf_folder_name) ;
                            folder = new File(fullPath);
                            if (!folder.exists())
                                folder.mkdir();
                        } else {
                            fullPath = Environment.getExternalStorageDirectory().getPath() + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.pdf_folder_name);
                            folder = new File(fullPath);
                            if (!folder.exists())
                                folder.mkdir();
                        }

                        // The writer must be attached before document.open(), or the pages would
                        // not be written to this file.
                        PdfWriter.getInstance(document, new FileOutputStream(folder + File.separator + pdfName));
                        // The first checked image is copied beside the PDF under the same base
                        // name, so "receipt.pdf" gets "receipt.jpeg"; every ".pdf" in the name is
                        // replaced.
                        FileUtils.copyFile(model.get(0).getDocFile(), new File(fullPath + File.separator + pdfName.replace(".pdf", ".jpeg")));

                        document.open();


                        for (DocumentModel documentModel : model) {
                            Image image = Image.getInstance(documentModel.getDocFile().getPath());//creating image
                            // Fits each image to the width between the margins, so a 523-point
                            // usable width and an image 1046 pixels wide give scaler 50, meaning
                            // 50 percent.
                            float scaler = ((document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin() - 0) / image.getWidth()) * 100; // 0 means you have no indentation. If you have any, change it.
                            image.scalePercent(scaler);
                            image.setAlignment(Image.ALIGN_MIDDLE);
                            document.add(image);
                            // A new page after every image keeps one image per page.
                            document.newPage();
                        }
                        document.close();

                        if (Constants.isNetworkConnectionAvailable(SUbDocumentActivity.this)) {
                            FacebookAdsInterstitialAd.getDefaultInstance(SUbDocumentActivity.this).showFbInterstitial();
                        }
                        // On Android 11+ this reports the public Documents location that moveFile
                        // targets, not the private path just written.
                        Toast.makeText(SUbDocumentActivity.this, "PDF Saved at: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory()).getPath() + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.pdf_folder_name), Toast.LENGTH_SHORT).show();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // Only on Android 11+ is the private PDF copied out and deleted; the
                            // JPEG copy stays in private storage.
                            moveFile(new File(fullPath + File.separator + pdfName).getAbsolutePath());
                        }
                    }
                } catch (IOException | DocumentException e) {
                    e.printStackTrace();
                    Toast.makeText(SUbDocumentActivity.this, "Could not create " + pdfName, Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs after success and failure alike, including when no image was checked.
                    FacebookAdsInterstitialAd.getDefaultInstance(SUbDocumentActivity.this).showFbInterstitial();
                }
            }

            @Override
            public void onNOButtonOnClick() {

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Copies the PDF at path into a new MediaStore Documents entry and deletes the source only
     * after the whole copy has been flushed and closed. Any failure logs, shows a toast and leaves
     * the source file in place.
     */
    private void moveFile(String path) {
        OutputStream fos = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName()); // file name to save
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf"); // MIME type of the file
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.pdf_folder_name)); // where it will be stored
            // The "external" files collection together with RELATIVE_PATH puts the row under
            // Documents/<app name>/<pdf folder>.
            Uri pdfUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues); // Insert a new row into the MediaStore and get the uri of that row
            if (pdfUri != null) {
                try {
                    fos = resolver.openOutputStream(pdfUri);
                    // getting an output stream to write the PDF
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            in.close();
            fos.flush();
            fos.close();
            new File(path).delete();
        } catch (Exception e) {
            Log.e("tag", String.valueOf(e.getMessage()));
            Toast.makeText(this, "Could not save " + new File(path).getName() + " in Documents", Toast.LENGTH_SHORT).show();
        } finally {
            // These calls release the streams on the error path; closing streams that are already
            // closed does no harm.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(fos);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_convert_to_pdf:
                showDialog();
                break;

            case R.id.action_delete_item:
                ((MyApplication) getApplicationContext()).onExecuteMultiDelete();
                break;
        }

        // Always returns false, whichever item was handled.
        return false;
    }

    private class MyThread extends Thread {
        int position;

        MyThread(int position) {
            this.position = position;
        }

        @Override
        public synchronized void start() {
            super.start();
            runOnUiThread(() -> adapter.notifyItemChanged(position));
        }
    }

    private void loadBanner(AdView adView) {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Create an ad size for the banner.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad into the ad view.
        adView.loadAd(adRequest);
    }

    /**
     * Gives the adaptive banner the screen width in dp, truncated, so 1080 pixels at density 2.75
     * becomes 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
