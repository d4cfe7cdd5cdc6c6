/*
 * Search screen: a pager of result pages under a tab strip, fed by one SearchPagerAdapter.
 * Pressing the keyboard's action key, or opening the screen with a "query" extra, passes the
 * trimmed text to setQuery on the adapter. Blank text is ignored, and the last results stay.
 */
package com.torrevio.torrevio.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.ui.widget.PagerSlidingTabStrip;

/**
 * Searches records and users for the words typed in the toolbar, or for the "query" extra.
 */
public class SearchActivity extends BaseActivity {

    private SearchPagerAdapter mSearchPagerAdapter;
    private EditText mSearchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = getActionBarToolbar();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSearchPagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), this);
        ViewPager pager = (ViewPager) findViewById(R.id.search_pager);
        pager.setAdapter(mSearchPagerAdapter);
        ((PagerSlidingTabStrip) findViewById(R.id.search_tabs)).setViewPager(pager);

        mSearchText = (EditText) findViewById(R.id.edit_search);
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs the query, not only search. Returning true marks the
                // action as handled.
                search(v.getText().toString());
                return true;
            }
        });

        final String query = getIntent().getStringExtra("query");
        if (query != null) {
            // The text is shown at once, while the search itself waits for the posted runnable.
            mSearchText.setText(query);
            // both search pages have their views only after the first layout
            pager.post(new Runnable() {
                @Override
                public void run() {
                    search(query);
                }
            });
        }
    }

    private void search(String query) {
        // Trimmed text must be non-empty: "  jazz " searches "jazz", and "   " changes nothing.
        if (query.trim().length() > 0) {
            mSearchPagerAdapter.setQuery(query.trim());
        }
    }
}
