/*
 * Shows the about text, the help text or a web page, chosen by the index extra of the launching
 * intent.
 */
package com.calnedex.babycaret6.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calnedex.babycaret6.R;

public class TAboutDetailsActivity extends TBaseActivity {
	private int index;
	private TextView textView;
	private WebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabout_details);
		// Bundle.getInt gives 0 when the index extra is absent, which shows the about text.
		index = super.getIntent().getExtras().getInt("index");
		initViews();
		loadContent();
	}

	private void initViews() {
		mWebView = (WebView) findViewById(R.id.webView);
		textView = (TextView) findViewById(R.id.textView);
		setBackTitle(R.drawable.back_img_t5);
	}

	private void loadContent() {
		// 0 shows the about text and 1 the help text. Any other value shows the web page in the
		// web view.
		if (index == 0) {
			textView.setText(getString(R.string.about_content));
			setBaseTitle(getString(R.string.about));
		} else if (index == 1) {
			textView.setText(getString(R.string.help_content));
			setBaseTitle(getString(R.string.help));
		} else {
			// Only this branch shows the web view and hides the text view; for 0 and 1 the
			// layout's own visibility is kept.
			mWebView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			mWebView.loadUrl("http://www.vendor-site.example");
		}
	}
}
