/*
 * Lets the user report a piece of content by tapping one of four choices, sending the choice as a
 * value from 1 to 4. The content id and type come from the "contentID" and "contentType" intent
 * extras read in onCreate and are passed unchanged to Network.sendReport. After sending, it shows
 * a success toast and closes with a slide-down animation from its overridden finish.
 */
package com.torrevio.torrevio.ui.etc;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.util.SingleToast;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled once in onCreate from the launching intent and read by onClick for every report.
	 */
	String contentID, contentType;
	
	RelativeLayout mBtn1, mBtn2, mBtn3, mBtn4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
		
		contentID = getIntent().getStringExtra("contentID");
		contentType = getIntent().getStringExtra("contentType");
		
		Toolbar toolbar_actionbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar_actionbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar_actionbar.setNavigationIcon(R.drawable.toolbar_back_down);
		toolbar_actionbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtn1 = (RelativeLayout) findViewById(R.id.btn_report_1);
		mBtn1.setOnClickListener(this);
		mBtn2 = (RelativeLayout) findViewById(R.id.btn_report_2);
		mBtn2.setOnClickListener(this);
		mBtn3 = (RelativeLayout) findViewById(R.id.btn_report_3);
		mBtn3.setOnClickListener(this);
		mBtn4 = (RelativeLayout) findViewById(R.id.btn_report_4);
		mBtn4.setOnClickListener(this);
		
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
	}


	@Override
	public void onClick(View v) {
		// Button ids map to report values: btn_report_1 sends 1 through btn_report_4 sending 4.
		// Other ids fall through the switch and do nothing.
		switch(v.getId()){
			case R.id.btn_report_1 :
				sendReport(contentID, contentType, 1);
				// The success toast and finish follow the send call directly, without waiting on
				// the request's outcome.
				SingleToast.show(ReportActivity.this, getString(R.string.alert_success), Toast.LENGTH_LONG);
				finish();
				break;
			case R.id.btn_report_2 :
				sendReport(contentID, contentType, 2);
				SingleToast.show(ReportActivity.this, getString(R.string.alert_success), Toast.LENGTH_LONG);
				finish();
				break;
			case R.id.btn_report_3 :
				sendReport(contentID, contentType, 3);
				SingleToast.show(ReportActivity.this, getString(R.string.alert_success), Toast.LENGTH_LONG);
				finish();
				break;
			case R.id.btn_report_4 :
				sendReport(contentID, contentType, 4);
				SingleToast.show(ReportActivity.this, getString(R.string.alert_success), Toast.LENGTH_LONG);
				finish();
				break;
		}
	}

	
	/**
	 * Both callbacks are empty, so neither the server's reply nor an error changes what the screen
	 * does.
	 */
	public void sendReport(String contentID, String contentType, int value){
		Network.sendReport(contentID, contentType, value, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {}
		});
	}
	
}
