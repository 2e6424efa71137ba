/*
 * Activity started through getIntent(context, title, url), which stores the title and URL as
 * extras; onCreate reads them back to title the action bar and load the page. The WebView is
 * created in code and added to web_container. A WebChromeClient drives the progress bar, the key
 * handler routes Back into the page history and onDestroy releases the WebView.
 */
package com.normenix.alabmed.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;

/**
 * Shows a web page under the action bar, with a progress bar while it loads. Links open in the same
 * view; Back goes back in its history first.
 */
public class WebBrowser extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;

	/**
	 * This static method is an overload, so it does not replace Activity.getIntent(), which
	 * onCreate still calls to read the extras.
	 */
	public static Intent getIntent(Context context, String title, String url) {
		Intent intent = new Intent(context, WebBrowser.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_introduce);
		createActionBar(true, null, getIntent().getStringExtra("title"), null, -1, -1, null);

		progressBar = (ProgressBar) findViewById(R.id.load_pb);
		// Created in code with this activity as its context and attached to web_container at full
		// size, so the layout provides only the container.
		webView = new WebView(this);
		((ViewGroup) findViewById(R.id.web_container)).addView(webView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A plain WebViewClient makes clicked links load in this WebView; without one, the
		// platform hands them to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides at 100 and shows again whenever a later load reports a lower
				// value.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When there is no history left, the key falls through and the activity finishes as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy and is not used after this.
		webView.destroy();
		super.onDestroy();
	}
}
