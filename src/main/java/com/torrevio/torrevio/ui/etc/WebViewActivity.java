/*
 * Opens a page inside the app. The toolbar shows the given title with a back control that closes
 * the screen, and the WebView loads the given address. The screen slides up from the bottom on
 * open and back down on finish.
 */
package com.torrevio.torrevio.ui.etc;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.ui.BaseActivity;

/**
 * Shows the page at the "url" extra under the "title" extra.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

        Toolbar toolbar = getActionBarToolbar();
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationIcon(R.drawable.toolbar_back_down);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webview);
        // With its own client set, links followed in the page load in this WebView rather than in
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish so the closing animation replaces the default one, also when
        // the back control ends the screen.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }
}
