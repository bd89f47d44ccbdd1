/*
 * Shows the user-agreement page from a fixed remote address in a WebView with on-screen zoom
 * buttons hidden, titled as a user agreement.
 */
package com.prisaria.zydshoper.view;

import android.os.Bundle;
import android.webkit.WebView;

import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;

public class XyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ys_webview);
		setTitleName("用户协议");
		WebView wv = (WebView) findViewById(R.id.ys);
		//隐藏缩放按钮
		wv.getSettings().setDisplayZoomControls(false);
		wv.loadUrl("http://www.shop-host.example/yh_xy.html");

	}

}
