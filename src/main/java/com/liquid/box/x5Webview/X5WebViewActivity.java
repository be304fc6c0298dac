/*
 * Opens a URL in a WebView below a title. startWebViewActivity builds the intent, lets an optional
 * handler add extras such as the title, and then starts the activity. onCreate reads those extras
 * back to style the title and load the page.
 */
package com.liquid.box.x5Webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.liquid.box.R;

/**
 * Shows a web page under a title bar.
 */
public class X5WebViewActivity extends Activity {
    public static final String KEY_URL = "url";

    public interface IntentHandler {
        void handleIntent(Intent intent);
    }

    public static void startWebViewActivity(Context context, String url, IntentHandler handler) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The handler runs before the start, so extras it adds, such as "title" and
        // "key_title_color_black", reach onCreate.
        if (handler != null) {
            handler.handleIntent(intent);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        TextView title = findViewById(R.id.tv_web_title);
        title.setText(getIntent().getStringExtra("title"));
        // The title is black when the flag extra is true and white when it is false or absent.
        title.setTextColor(getIntent().getBooleanExtra("key_title_color_black", false) ? Color.BLACK : Color.WHITE);
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }
}
