/*
 * Shows the about screen and puts the build's version name, passed through the version format
 * string, into its version label; nothing else happens after creation.
 */
package com.obnorix.apps.documentscanner.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obnorix.apps.documentscanner.BuildConfig;
import com.obnorix.apps.documentscanner.R;

/** The app's name and version. */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.txtVersion)).setText(getString(R.string.version, BuildConfig.VERSION_NAME));
    }
}
