/*
 * Lists the app's scanned documents as rows in a RecyclerView. getAllFiles reads the app folder on
 * external storage, adds one row for the PDF folder when it holds files, then one row per other
 * non-empty subfolder, newest first. It then decodes folder thumbnails on a background task, and
 * MyThread posts row refreshes back to the UI thread. onCreate builds the adapter over fileModel
 * before loading. onResume clears the rows and loads them again, so the list tracks files added or
 * removed elsewhere. Tapping a row opens SUbDocumentActivity with the row's path and PDF flag.
 */
package com.obnorix.apps.documentscanner.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnorix.apps.documentscanner.R;
import com.obnorix.apps.documentscanner.adapters.DocumentsAdapter;
import com.obnorix.apps.documentscanner.gallery.utils.MarginDecoration;
import com.obnorix.apps.documentscanner.models.DocumentModel;
import com.obnorix.apps.documentscanner.utils.BackgroundTask;
import com.obnorix.apps.documentscanner.utils.Constants;
import com.safedk.android.utils.Logger;
import com.scanlibrary.FacebookAdsInterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class DocumentFilesActivity extends AppCompatActivity {

    /**
     * Row list shared by getAllFiles and the adapter. Each append is followed by
     * notifyItemInserted at the new last index, so the list and the adapter's notifications stay
     * in step.
     */
    private  ArrayList< DocumentModel > fileModel = null ;
    private  DocumentsAdapter adapter = null ;


    /**
     * Value of the "from" extra, or null when the intent has no extras; it is handed to
     * DocumentsAdapter unchanged.
     */
    private  String FROM;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_document );
        Toolbar toolbar = findViewById( R.id.toolBar );
        toolbar.setTitle( getString( R.string.my_docs ) );
        setSupportActionBar( toolbar );

        // The banner is requested only with a network connection, and any exception is swallowed,
        // so a failed ad never stops the screen from opening.
        if (Constants.isNetworkConnectionAvailable(this)) {
            final Thread thread = new Thread(){ public void run(){
                try {
                    FacebookAdsInterstitialAd.mLoadFbBanner(DocumentFilesActivity.this, findViewById(R.id.adView));
                } catch (Exception e) { }
            } };
            thread.run();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        }

        RecyclerView rvDocuments = findViewById( R.id.documentsRV );


        // The folder is created when it is missing, so the first listing finds it instead of
        // getting null.
        File folder = new File( Environment.getExternalStorageDirectory() + File.separator + getString( R.string.app_name ) );
        if(!folder.exists()){
            folder.mkdir();
        }
        fileModel = new ArrayList<>();
       if(getIntent().getExtras()!=null)
       {
           FROM=getIntent().getExtras().getString("from");
       }

        // Row click callback: it forwards the row's path and whether it is the PDF folder to the
        // sub-document screen.
        adapter = new DocumentsAdapter( DocumentFilesActivity.this , fileModel ,FROM , (path , isPDF) -> {
            Intent intent = new Intent( DocumentFilesActivity.this , SUbDocumentActivity.class );
            intent.putExtra( "path" , path );
            intent.putExtra( "isPDF" , isPDF );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            safedk_DocumentFilesActivity_startActivity( DocumentFilesActivity.this , intent );
        } );
        getAllFiles( folder );
        rvDocuments.setLayoutManager( new LinearLayoutManager( DocumentFilesActivity.this ) );
        rvDocuments.addItemDecoration( new MarginDecoration( DocumentFilesActivity.this ) );
        rvDocuments.setAdapter( adapter );
    }


    private  void getAllFiles( File folder )
    {
        File[] list = folder.listFiles();
        // Gives each row its folder's modification time, for example "05/03/2021 14:07:09";
        // pattern letters use the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss" );
        if( list != null ) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes thumbnails at half width and half height, a quarter of the pixels; a
            // 2000x3000 page becomes 1000x1500.
            options.inSampleSize = 2;
            // When the PDF folder exists and is non-empty, it is added before the sorted folders,
            // so it is always the first row.
            final File pdfFolder = new File( folder.getPath()+ File.separator+getString( R.string.pdf_folder_name ) );
            if( pdfFolder.exists() )
            {
                File[] pdfFiles = pdfFolder.listFiles();
                if( pdfFiles != null && pdfFiles.length > 0 )
                {
                    DocumentModel model = new DocumentModel();
                    model.setDocFile( pdfFolder );
                    model.setFileType( getString( R.string.pdf_files ) );
                    model.setLastModified(formatter.format(new Date(pdfFolder.lastModified())));
                     model.setPDF( true );
                    model.setThumbnail( null );
                    if( !fileModel.contains( model ) )
                    {
                        fileModel.add( model );
                        adapter.notifyItemInserted( fileModel.size() - 1 );
                    }
                }
            }
            // Newest first: a folder modified at 10:05 is listed before one modified at 09:30.
            Arrays.sort(list, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for( File file : list )
            {
                if( !file.getName().equalsIgnoreCase( getString( R.string.pdf_folder_name ) ) )
                {
                    // listFiles returns null for a plain file, so only subfolders that contain at
                    // least one entry become rows.
                    File[] files = file.listFiles();
                    if( files != null && files.length > 0 )
                    {
                        DocumentModel model = new DocumentModel();
                        model.setDocFile( file );
                        model.setFileType( file.getName() );
                        model.setLastModified(formatter.format(new Date(file.lastModified())));
                        model.setPDF( false );
                        // Duplicate rows are kept out by DocumentModel's own equality, which
                        // decides what counts as the same row.
                        if( !fileModel.contains( model ) )
                        {
                            fileModel.add( model );
                            adapter.notifyItemInserted( fileModel.size() - 1 );
                        }
                    }
                }
            }
            ( findViewById( R.id.txtEmpty ) ).setVisibility( fileModel.size() > 0 ? View.GONE : View.VISIBLE );
            // Thumbnails are decoded off the main thread from the first file that listFiles
            // returns, for a copy of the rows as they are now: the main thread may clear and refill
            // fileModel meanwhile. The catch wraps the whole loop, so one exception stops the
            // thumbnails for all later rows.
            final ArrayList<DocumentModel> rows = new ArrayList<>(fileModel);
            BackgroundTask.execute(new BackgroundTask.Task("", 0L, "") {
                @Override
                public void execute() {
                    try {

                        for (int i = 0; i < rows.size(); i++) {
                            if (!rows.get(i).isPDF()) {
                                File[] files = rows.get(i).getDocFile().listFiles();
                                if (files != null && files.length > 0) {
                                    rows.get(i).setThumbnail(BitmapFactory.decodeFile(files[0].getAbsolutePath(), options));
                                    new MyThread(i).start();
                                }
                            }
                        }
                    }catch (Exception e)
                    {}

                }
            });


        }
    }

    /**
     * Refreshes one row after its thumbnail has been set on the background task.
     */
    private class MyThread extends Thread
    {
        int position;
        public MyThread(int pos) {
            position=pos;

        }


        /**
         * start launches the thread and posts notifyItemChanged for position to the UI thread, so
         * only that row rebinds with its new bitmap.
         */
        @Override
        public synchronized void start() {
            super.start();
            // UI code goes here
            runOnUiThread(() -> {
                adapter.notifyItemChanged(position);           });


        }


    }
    /**
     * Also runs right after onCreate, so on first start the rows are built twice. Clearing and
     * notifying first keeps the list from holding stale or doubled rows when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        File folder = new File( Environment.getExternalStorageDirectory() + File.separator + getString( R.string.app_name ) );
        if(!folder.exists()){
            folder.mkdir();
        }
        if(adapter!=null && fileModel!=null )
        {
            fileModel.clear();
            adapter.notifyDataSetChanged();
            getAllFiles(folder);
        }

    }

    /**
     * The activity finishes first, and the interstitial is requested afterwards, so the ad shows
     * over whatever screen is now on top.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FacebookAdsInterstitialAd.getDefaultInstance(this).showFbInterstitial();
    }

    /**
     * Logs the call, then starts the activity; a null intent is ignored.
     */
    public static void safedk_DocumentFilesActivity_startActivity(DocumentFilesActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/obnorix/apps/documentscanner/activities/DocumentFilesActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
