package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lansator.queopAppSence.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the redirect page of a comment button. The token goes to the page as a Bearer
 * Authorization header; BACK returns to the survey.
 */
public class WebviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView instead of the browser.
		webView.setWebViewClient(new WebViewClient());
		Map<String, String> cabeceras = new HashMap<String, String>();
		String token = getIntent().getStringExtra("token");
		if (token != null)
			cabeceras.put("Authorization", "Bearer " + token);
		webView.loadUrl(getIntent().getStringExtra("url"), cabeceras);
	}
}
