/*
 * Shows the page from the "url" extra in a WebView. The back key steps through the page history
 * before it closes the screen.
 */
package com.m3.activity.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;

/**
 * 网页显示：打开传入的"url"。
 */
public class WebShow extends BaseActivity {

	private WebView wv_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webshow);
		initView();
	}

	private void initView() {
		Button bt_back = (Button) findViewById(R.id.bt_webshow_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebShow.this.finish();
			}
		});
		wv_show = (WebView) findViewById(R.id.wv_show);
		// Loading the URL in this view and returning true keeps followed links inside this WebView
		// rather than handing them to another app.
		wv_show.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		// Without a "url" extra, the WebView stays blank.
		if (url != null) {
			wv_show.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back moves to the previous page while one exists, and finishes only at the first
			// page.
			if (wv_show != null && wv_show.canGoBack()) {
				wv_show.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
