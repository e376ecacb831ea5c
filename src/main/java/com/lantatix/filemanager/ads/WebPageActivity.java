package com.lantatix.filemanager.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantatix.filemanager.cache.FilePaths;
import com.lantatix.filemanager.image.ImageUtils;

/**
 * Shows the page of a recommended item (extra url). download_close: close once a download is
 * handed off; fromNotification: the push was tapped, so it is cleared and its click (aid) reported.
 */
public class WebPageActivity extends Activity implements DownloadListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.getBooleanExtra("fromNotification", false)) {
			ImageUtils.cancelNotification(this);
			Intent click = new Intent(FilePaths.uploadKey);
			click.putExtra("aid", intent.getStringExtra("aid"));
			click.putExtra("type", "click");
			sendBroadcast(click);
		}
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setDownloadListener(this);
		setContentView(webView);
		webView.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		if (getIntent().getBooleanExtra("download_close", false)) {
			finish();
		}
	}
}
