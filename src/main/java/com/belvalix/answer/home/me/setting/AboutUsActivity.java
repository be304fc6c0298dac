/*
 * Shows the app's version name, read from the package manager, on the about screen.
 */
package com.belvalix.answer.home.me.setting;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.liquid.box.R;

public class AboutUsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView version = findViewById(R.id.tv_version);
        try {
            // The lookup is for this app's own package, but the checked NameNotFoundException must
            // still be handled, and in that case the label is left blank.
            version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version.setText("");
        }
    }
}
