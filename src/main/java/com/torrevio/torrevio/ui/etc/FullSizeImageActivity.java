/*
 * Shows one image full screen, loaded through the shared image loader from the "url" intent extra,
 * under a toolbar titled with the "title" extra. The activity slides in from the bottom on
 * creation, and the overridden finish plays the reverse slide whether it closes from the toolbar
 * back icon or elsewhere.
 */
package com.torrevio.torrevio.ui.etc;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.ui.BaseActivity;

public class FullSizeImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_fullsize);
		// Paired with the reversed animation in finish so the screen leaves the way it came.
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
		
		Toolbar toolbar_actionbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar_actionbar);
		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		toolbar_actionbar.setNavigationIcon(R.drawable.toolbar_back_down);
		toolbar_actionbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		NetworkImageView img_fullsize = (NetworkImageView) findViewById(R.id.img_fullsize);
		img_fullsize.setBackgroundResource(R.color.black_100);
		img_fullsize.setImageUrl(getIntent().getStringExtra("url"), ImageCacheManager.getInstance().getImageLoader());
		// The "url" extra is required, since contains is called on it; when it holds no scheme
		// separator the profile placeholder is set as the default image.
		if(!getIntent().getStringExtra("url").contains("://"))
			img_fullsize.setDefaultImageResId(R.drawable.profile_default);
		
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
	}

}
