/*
 * A bare screen that only sets its content view to the parent-tab fragment layout and holds no
 * other logic.
 */
package com.torrevio.torrevio.ui.mainpage.viewpagerTest;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torrevio.torrevio.R;

public class FragmentParentTab1 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_parent_tab1);
    }
}
