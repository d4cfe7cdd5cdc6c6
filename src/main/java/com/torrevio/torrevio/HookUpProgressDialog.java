/*
 * A non-cancelable progress dialog with a transparent theme, whose title text starts hidden. The
 * title is revealed and filled by the first call to setTitle or show(String).
 */
package com.torrevio.torrevio;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HookUpProgressDialog extends Dialog {

	private ProgressBar mIvAnimation;
	private TextView mTvProgressTitle;

	public HookUpProgressDialog(Context context) {
		super(context, R.style.Theme_Transparent);
		this.setContentView(R.layout.progress_dialog);

		mTvProgressTitle = (TextView) this.findViewById(R.id.tvProgressTitle);
		mTvProgressTitle.setVisibility(View.GONE);
		
		// Back presses and outside taps do not close it; the caller must dismiss it.
		this.setCancelable(false);
		mIvAnimation = (ProgressBar) this.findViewById(R.id.ivAnim);		
	}

	/**
	 * Overloads Dialog's setTitle for String arguments. Only the first call sets text: nothing
	 * hides the view again, so later titles are ignored.
	 */
	public void setTitle(String progressTitle) {
		if(mTvProgressTitle.getVisibility() == View.GONE) {
			mTvProgressTitle.setVisibility(View.VISIBLE);
			mTvProgressTitle.setText(progressTitle);
		}
	}
	
	/**
	 * Shows the dialog; the title rule from setTitle applies here too.
	 */
	public void show(String progressTitle) {
		if(mTvProgressTitle.getVisibility() == View.GONE) {
			mTvProgressTitle.setVisibility(View.VISIBLE);
			mTvProgressTitle.setText(progressTitle);
		}
		
		show();
	}
}
