/*
 * Builds its whole state from the start intent: first the action bar, then a WebView with
 * JavaScript on that loads the given url. Back steps through the page history before leaving, and
 * the bar's up arrow finishes the screen.
 */
package com.example.android.softkeyboard.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.example.android.softkeyboard.R;

/**
 * Shows the page at the extra "url", with the action bar titled "title_text" when
 * "show_action_bar" is set; "go_back" gives the bar a back arrow.
 */
public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        if (getIntent().getBooleanExtra("show_action_bar", false)) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title_text"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("go_back", false));
        } else {
            getSupportActionBar().hide();
        }
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client, links would go to an outside browser. This keeps navigation inside the
        // view, which the history check in onBackPressed relies on.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow, shown when "go_back" is true.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
