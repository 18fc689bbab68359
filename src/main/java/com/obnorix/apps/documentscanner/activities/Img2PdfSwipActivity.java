/*
 * Shows the images picked for conversion in a four-column grid that the user reorders by dragging,
 * then turns them into an A4 PDF with one image per page. The grid and the conversion share the
 * list held by MyApplication, so the drag order becomes the page order. The convert button asks
 * for a name. CreatePdfTask then writes the PDF in the background. On Android 11 and later it
 * first writes to private storage, and moveFile copies that into the shared Documents collection
 * before deleting the private copy. On older versions it writes straight into the app folder on
 * external storage. After success the app returns to a fresh IndexActivity task.
 */
package com.obnorix.apps.documentscanner.activities;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obnorix.apps.documentscanner.R;
import com.obnorix.apps.documentscanner.adapters.PhotosSelectionAdapter;
import com.obnorix.apps.documentscanner.interfaces.RecyclerViewOnclick;
import com.obnorix.apps.documentscanner.utils.MyApplication;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.jiajunhui.xapp.medialoader.bean.PhotoItem;
import com.safedk.android.utils.Logger;
import com.scanlibrary.AdClass;
import com.scanlibrary.FacebookAdsInterstitialAd;
import com.scanlibrary.utils.DialogUtils;

import org.apache.commons.io.IOUtils;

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

public class Img2PdfSwipActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    private PhotosSelectionAdapter mAdapter;
    /**
     * Same list instance as myApp.mSelectedImages, so swaps made through the adapter change what
     * gets converted.
     */
    private ArrayList<PhotoItem> mSelectedImages;

    MyApplication myApp;
    /**
     * Lowest position any drag step has touched since the screen opened; it starts at
     * Integer.MAX_VALUE until the first move.
     */
    public int min_pos = Integer.MAX_VALUE;

    /**
     * Shared by the rename dialog and CreatePdfTask: it starts as a timestamp, is overwritten with
     * the chosen name plus ".pdf", and the task reads it for the file name and the error toast.
     */
    String pdfName ;
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_img2_pdf_swipe );

        findViewById( R.id.imgMenu ).setOnClickListener( view -> {
            onBackPressed();
        } );

        myApp = (MyApplication) getApplicationContext();
        // This is the same list reference held by MyApplication. The conversion reads
        // myApp.mSelectedImages, so page order is that list's order at the moment OK is pressed.
        mSelectedImages = myApp.mSelectedImages;


        AdClass.loadBanner( Img2PdfSwipActivity.this , findViewById( R.id.framelayoutAds ));

        setUpRecyclerView();

        // MyApplication keeps this callback, and running it rebinds the whole grid after the
        // shared list has changed.
        myApp.setRemoveitemFromPhotosList(( ) -> {
            mAdapter.notifyDataSetChanged();
        });
        // Default name is the current time as yyyyMMddHHmm, twelve digits with no separators.
        pdfName = new SimpleDateFormat("yyyyMMddHHmm", Locale.CANADA).format(new Date());

        findViewById( R.id.btnConvvert ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                DialogUtils.createRenameDialog(Img2PdfSwipActivity.this, pdfName, new DialogUtils.DialogRenameOnClickListener() {
                    @Override
                    public void onOKButtonOnClick(String name) {
                        // Because pdfName is overwritten, an empty name on a second OK reuses the
                        // previous value with another ".pdf" appended, for example "scan.pdf.pdf".
                        if(name==null || name.equals(""))
                            pdfName =pdfName+".pdf";
                        else
                            pdfName =name+".pdf";

                        ArrayList<File> imagesFile=new ArrayList<>();
                        // Files are collected in the list's current order, which is the grid order
                        // after any drags.
                        for (int i=0;i< myApp.mSelectedImages.size();i++)
                        {
                            imagesFile.add(new File(myApp.mSelectedImages.get(i).getPath()));
                        }

                        new CreatePdfTask(Img2PdfSwipActivity.this,imagesFile).execute();
                    }

                    @Override
                    public void onNOButtonOnClick() {}
                }).show();
            }
        });


    }
    private void setUpRecyclerView() {

        recyclerView = findViewById(R.id.recyclerView);
        // Taps on grid items do nothing here; only dragging changes the list.
        mAdapter = new PhotosSelectionAdapter(mSelectedImages, Img2PdfSwipActivity.this, new RecyclerViewOnclick() {
            @Override
            public void onclick(int position) {

            }
        });
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager( Img2PdfSwipActivity.this,4);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags( RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag is allowed in all four directions, and no swipe directions are given, so
            // onSwiped is never needed.
            return makeFlag( ItemTouchHelper.ACTION_STATE_DRAG,
                    ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove( RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target ) {
            // Every target is accepted, so an item can be dropped on any other cell.
            return true;
        }

        @Override
        public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
            // ItemTouchHelper calls onMoved for each step a dragged item crosses, so a long drag
            // is a chain of swaps of neighbouring cells. The data changes live while the views
            // catch up at drop time.
            mAdapter.swap(viewHolder.getAdapterPosition(),target.getAdapterPosition());
            // Dragging item 5 to 2 yields steps such as 5 to 4, 4 to 3 and 3 to 2, leaving min_pos
            // at 2 unless an earlier drag reached lower.
            min_pos = Math.min(min_pos, Math.min(fromPos, toPos));
        }
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            Log.e("action","actoinState "+actionState);
            // ACTION_STATE_IDLE means the item was dropped. The whole grid is
            // then rebound against the swapped data.
            if (actionState==ItemTouchHelper.ACTION_STATE_IDLE)
            {
                try {

                    mAdapter.notifyDataSetChanged();

                }catch (Exception e)
                {}
            }

        }
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

    };


    /**
     * Runs with a progress dialog shown from onPreExecute until onPostExecute; doInBackground
     * returns the written file, or null when the output stream cannot be opened.
     */
    public class CreatePdfTask extends AsyncTask<String, Integer, File> {

        ProgressDialog progressDialog;
        Context context ;
        ArrayList<File> files;

        public CreatePdfTask( Context context , ArrayList<File> files )
        {
            this.context =context;
            this.files=files;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog( context );
            progressDialog.setTitle( "Please wait..." );
            progressDialog.setMessage( "Creating pdf..." );
            progressDialog.show();
        }

        @Override
        protected File doInBackground(final String... params ) {
            String rootFile=getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
            // Keeps the storage root before "/Android", so
            // "/storage/emulated/0/Android/data/x/files" gives "/storage/emulated/0". The path
            // must contain "/Android", or substring throws.
            String rootPath = rootFile.substring(0,rootFile.indexOf("/Android"));
            File createdFile;
            // On Android 11 and later the PDF goes to private app storage first, and onPostExecute
            // copies it into MediaStore. Older versions write directly into the app folder under
            // the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                 createdFile = new File(getFilesDir() + "/" + pdfName);
            }else {
                File folder = new File(rootPath + "/" + getString(R.string.app_name) + "/" + getString(R.string.pdf_folder_name));
                if (!folder.exists()) {
                    folder.mkdir();
                }
                createdFile = new File(folder + "/" + pdfName);
            }
            // A4 page with 38-point left, right and bottom margins and a 50-point top margin.
            Document document = new Document(PageSize.A4, 38, 38, 50, 38);
            try {
                PdfWriter.getInstance(document, new FileOutputStream(createdFile ));
            } catch (DocumentException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Null tells onPostExecute that no file was opened, so it shows an error and keeps
                // this screen.
                return null;
            }
            document.open();

            for (int i=0;i<files.size();i++) {
                try {
                    Image image = Image.getInstance(files.get(i).getAbsolutePath());
                    // Scales each image to the width between the margins: A4 is 595 points wide,
                    // so 595 - 38 - 38 = 519, and a 1038-pixel-wide image gets 519 / 1038 * 100 =
                    // 50 percent.
                    float scalePercent = (document.getPageSize().getWidth() - document.leftMargin()
                            - document.rightMargin() - 0) / image.getWidth() * 100;
                    image.scalePercent(scalePercent);

                    //Center alignment
                    image.setAlignment(5);
                    // The absolute position centres the scaled image on the page and overrides the
                    // margins. At width 519, x = (595 - 519) / 2 = 38; at scaled height 700, y =
                    // (842 - 700) / 2 = 71.
                    image.setAbsolutePosition((document.getPageSize().getWidth() - image.getScaledWidth()) / 2,
                            (document.getPageSize().getHeight() - image.getScaledHeight()) / 2);
                    document.add(image);
                    // Each image gets its own page, in list order.
                    document.newPage();
                    publishProgress(i);
                } catch (IOException | DocumentException e) {
                    // An image that fails to load or add is only logged, so it leaves no page and
                    // the remaining images still convert.
                    e.printStackTrace();
                }
            }
            document.close();
            return createdFile;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if (file == null) {
                // The output file could not be opened: no PDF, so this screen stays for another name.
                progressDialog.dismiss();
                Toast.makeText(context, "Could not create " + pdfName, Toast.LENGTH_SHORT).show();
                return;
            }
            // The private file is copied into shared Documents only on the versions that wrote it
            // privately; older versions already wrote it in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                moveFile(file.getAbsolutePath());
            }
            progressDialog.dismiss();
            // Clearing the task makes IndexActivity the only screen left, so back does not return
            // to the picker or this grid.
            safedk_Img2PdfSwipActivity_startActivity(Img2PdfSwipActivity.this, new Intent(Img2PdfSwipActivity.this , IndexActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            FacebookAdsInterstitialAd.getDefaultInstance(Img2PdfSwipActivity.this).showFbInterstitial();
            Img2PdfSwipActivity.this.finish();
        }

        public void safedk_Img2PdfSwipActivity_startActivity(Img2PdfSwipActivity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/obnorix/apps/documentscanner/activities/Img2PdfSwipActivity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Copies the private PDF into MediaStore under Documents/<app name>/<pdf folder> with the same
     * display name and a PDF MIME type, then deletes the private file.
     */
    private void moveFile(String inputPath) {
        InputStream in = null;
        OutputStream out = null;
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(inputPath).getName());
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/"+ getString(R.string.app_name)+"/"+getString(R.string.pdf_folder_name));
            // If insert returns null or openOutputStream fails, out stays null. The first write
            // then throws, the catch shows the toast, and the private file is kept.
            Uri pdfUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
            try {
                if (pdfUri != null) {
                    out = resolver.openOutputStream(pdfUri);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            in = new FileInputStream(inputPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();

            // The private copy is deleted only after every byte has been written and the stream
            // closed, so a failed copy leaves the source in place.
            new File(inputPath).delete();

        } catch (Exception e) {
            Log.e("tag", String.valueOf(e.getMessage()));
            Toast.makeText(this, "Could not save " + new File(inputPath).getName() + " in Documents", Toast.LENGTH_SHORT).show();
        } finally {
            // Closing again after a successful close does nothing. On the error path this releases
            // whichever stream was opened.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

}
