/*
 * Shows a web page of feature notes whose address comes from the launching intent's versionUrl
 * extra. The WebView keeps link navigation inside itself. Its progress callback drives a progress
 * bar until loading reaches 100. At that point it shows an error view instead of the page if there
 * is no network connection.
 */
package com.lorretec.eweixin.portalUI.setting;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.util.NetworkUtil;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.utils.scrollable.OverScrollWebView;

public class MySettingNewFeatures extends TitleManageActivity {
	private TextView back; // 返回
	private TextView title; // 标题

	OverScrollWebView overScrollWebView;
	WebView webview = null;
	private LinearLayout webContainer; // 网页容器

	private ProgressBar mProgressBar;// 进度条

	private View errorPage; // 网络无连接显示错误提示页

	protected void childOnCreate() {
		super.childOnCreate();
		setContentView(R.layout.my_setting_new_features);
		initView();
	}

	/**
	 * 初始化界面元素
	 */
	private void initView() {
		back = (TextView) findViewById(R.id.symbol_row_one_7);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.m05_str_mysetting_function_introduce));
		String url = getIntent().getStringExtra("versionUrl");

		webContainer = (LinearLayout) findViewById(R.id.listview_email_record);
		mProgressBar = (ProgressBar) findViewById(R.id.download_line);

		errorPage = findViewById(R.id.unread_person); // 错误提示页

		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(url);
		/**
		 * 链接在当前WebView中打开
		 */
		webview.setWebViewClient(new WebViewClient() {
			// Returning true after loading the link in this same view keeps navigation inside the
			// page instead of passing the URL to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		/**
		 * 加载WebView的进度
		 */
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 100 marks a finished load; the network check happens only then, so a load that
				// finishes while offline is hidden behind the error view.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
					if (!NetworkUtil.CheckNetWork(context)) { // 无网络连接
						errorPage.setVisibility(View.VISIBLE);
						webview.setVisibility(View.GONE);
					} else {
						errorPage.setVisibility(View.GONE);
						webview.setVisibility(View.VISIBLE);
					}
				} else {

					// Shows the bar again when a new load starts after an earlier one hid it, for
					// example when a link is followed.
					if (View.GONE == mProgressBar.getVisibility()) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

		});

	}
}
