/*
 * Shows the privacy-policy page from a fixed remote address in a WebView with on-screen zoom
 * buttons hidden, titled as a privacy policy.
 */
package com.prisaria.zydshoper.view;

import android.os.Bundle;
import android.webkit.WebView;

import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;

public class YsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ys_webview);
		setTitleName("隐私政策");
		WebView wv = (WebView) findViewById(R.id.ys);

		//隐藏缩放按钮
		wv.getSettings().setDisplayZoomControls(false);
		wv.loadUrl("http://www.shop-host.example/sj_ys.html");

	}

}
