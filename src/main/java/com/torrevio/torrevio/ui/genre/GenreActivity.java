/*
 * Shows one genre's records in tabbed pages. The toolbar takes the genre label, back closes the
 * screen, and a GenrePagerAdapter built from the genre id fills the pager that the tab strip is
 * bound to. The mini player is set up last, once the layout is in place.
 */
package com.torrevio.torrevio.ui.genre;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.ui.widget.PagerSlidingTabStrip;

/**
 * The records of one genre ("genrePosition" carries the genre id, "genreText" its label).
 */
public class GenreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre);

        Toolbar toolbar = getActionBarToolbar();
        getSupportActionBar().setTitle(getIntent().getStringExtra("genreText"));
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.genre_pager);
        // The adapter is set before the tab strip is bound to the pager. Without a genrePosition
        // extra, the id passed is 0.
        pager.setAdapter(new GenrePagerAdapter(getSupportFragmentManager(),
                getIntent().getIntExtra("genrePosition", 0), this));
        ((PagerSlidingTabStrip) findViewById(R.id.genre_tabs)).setViewPager(pager);
        setupMiniPlayer();
    }
}
