/*
 * Opens the "AppURL" extra in a WebView that fills the activity.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the featured app's page ("AppURL").
 */
public class FeaturedAppWebView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// A plain WebViewClient keeps link navigation inside this view instead of passing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("AppURL"));
	}
}
