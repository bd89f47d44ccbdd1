/*
 * Hosts a shop web page in a WebView and bridges it to native features: the page calls methods on
 * the object registered as "obj", and the activity answers by running page functions such as
 * funJsok, funJsLocation and funJsUid. The bridge is attached only while the WebView is on the
 * host of HandlerCode.BaseH5Url, so the initial load, link clicks, reload and back navigation all
 * call registerHandler before loading. An image request runs a permission check, the picker
 * dialog, the camera or gallery result, a 640-pixel rescale and a base64 callback in that order,
 * with tiCallback shared between the request and onActivityResult. Location, user id, dialing and
 * map display are delegated to the MainActivity instance, and work started from JavaScript is
 * posted to okHandler to reach the UI thread.
 */
package com.prisaria.zydshoper.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.bean.HVLatLon;
import com.prisaria.zydshoper.dialog.HeadPortraitDialog;
import com.prisaria.zydshoper.dialog.MapPortraitDialog;
import com.prisaria.zydshoper.utils.CacheFileUtils;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.ImageTools;
import com.prisaria.zydshoper.utils.Tip;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the portrait dialog listener so the camera or album choice made in HeadPortraitDialog
 * comes back to OnPortraitClick.
 */
public class SecendWebviewActivity extends BaseActivity implements HeadPortraitDialog.OnPortraitClickListener {

    private WebView wv_bw_shop;
    private ProgressBar pb_shop;
    /**
     * Tap target for a failed load; tapping it reloads the last finished URL.
     */
    private RelativeLayout load_failed;

    /**
     * 主页URL地址
     */
    private String homeUrl = "";
    /**
     * 当前URL地址
     */
    private String currentUrl = "";
    /**
     * Loading indicator shown from page start until the page finishes or errors, and while a map
     * dialog is being prepared.
     */
    private RelativeLayout progress;

    /**
     * Permission request code for storage before an image pick; its value equals the gallery
     * activity-result code, but the two arrive through different callbacks, so they do not
     * collide.
     */
    private int REQUEST_TAKE_IMAGE = 1002;
    /**
     * URL of the last page that reported a load error.
     */
    private String mFailingUrl = null;
    private int REQUEST_CODE_ASK_CALL_PHONE = 1004;
    /**
     * Paths of camera photos accepted in the current image request; replaced with an empty list
     * each time takeImg shows the picker.
     */
    public static ArrayList<String> filePaths;
    private String fileName;
    /**
     * Receives the outcome of the current camera or gallery pick from onActivityResult.
     */
    private ResultCallback tiCallback;
    /**
     * Phone URL kept so it can be dialed once the CALL_PHONE permission is granted.
     */
    private String mUrlPhone;
    /**
     * Callback parked while storage permission is requested; takeImg is replayed with it when the
     * permission is granted.
     */
    private ResultCallback reCallback;
    public HeadPortraitDialog mHeadPortraitDialog;
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the UI
     * thread; used to leave JavaScript bridge threads before touching views or dialogs.
     */
    private Handler okHandler = new Handler(Looper.myLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because the WebView setup in initData uses the views
        // it looks up.
        setContentView(R.layout.activity_secend_webview);
        initView();
        initData();
    }

    private void initView() {
        progress = (RelativeLayout) findViewById(R.id.loading);
        wv_bw_shop = (WebView) findViewById(R.id.wv_bw_shop);
        pb_shop = (ProgressBar) findViewById(R.id.pb_shop);
        load_failed = (RelativeLayout) findViewById(R.id.load_failed);

        //设置重新加载
        load_failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored before any page has finished loading, since currentUrl starts
                // empty.
                if (!TextUtils.isEmpty(currentUrl)) {
                    // The bridge is registered again before reloading because an added interface
                    // becomes visible to the page only on its next load.
                    registerHandler(currentUrl);
                    wv_bw_shop.loadUrl(currentUrl);
                    load_failed.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initData() {
        // The start URL comes in the jumpUrl extra; a missing or empty extra closes the screen
        // with a toast.
        String url = getIntent().getStringExtra("jumpUrl");
        if(!TextUtils.isEmpty(url)){
            // Settings and clients are applied before the first loadUrl so that they govern the
            // first page as well.
            setWebView(wv_bw_shop);
            //设置WebView状态监听
            setWebViewMonitor(wv_bw_shop);
            //注册H5交互
            registerHandler(url);

            // homeUrl is the page at which back navigation stops, as checked in backUrl.
            homeUrl = HandlerCode.shopH5Home;
            wv_bw_shop.loadUrl(url);

        }else{
            Toast.makeText(mContext,"加载失败",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 注册H5交互：只给本站(BaseH5Url 的主机)的页面，载入别站的页面前先移除
     */
    private void registerHandler(String url) {
        // Example: with BaseH5Url on host a.b, a URL on host A.B gets the bridge, while one on c.b
        // has it removed.
        if (isHomeHost(url)) {
            wv_bw_shop.addJavascriptInterface(new JsInterfaces(), "obj");
        } else {
            wv_bw_shop.removeJavascriptInterface("obj");
        }
    }

    private boolean isHomeHost(String url) {
        // Opaque or relative URLs, such as tel: links, have no host; the null makes the check
        // false.
        String host = Uri.parse(url).getHost();
        String homeHost = Uri.parse(HandlerCode.BaseH5Url).getHost();
        return host != null && homeHost != null && host.equalsIgnoreCase(homeHost);
    }

    /**
     * 监听H5
     *
     * @param mWebView
     */
    private void setWebViewMonitor(final WebView mWebView) {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("dove", "开始请求" + url);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("dove", "当前请求" + url);
                progress.setVisibility(View.GONE);
                // Only finished pages update currentUrl, which both the reload tap and backUrl
                // read.
                currentUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
                progress.setVisibility(View.GONE);
                Log.i("dove", "当前请求" + failingUrl);
                mWebView.getSettings().setLoadsImagesAutomatically(true);
                mFailingUrl = failingUrl;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("dove", "url-" + url);
                // Returning true tells the WebView the navigation was handled here and it must not
                // load the URL itself.
                boolean flag = true;

                // tel: links are dialed through MainActivity and never load in the page.
                if (url.startsWith("tel:")) {
                    try {
                        MainActivity.initMainActity().onCallPhone(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else  {


                    // Reaching a URL that contains shopH5Home_is closes this screen; processing of
                    // the same URL still continues below.
                    if(url.contains(HandlerCode.shopH5Home_is)){
                        finish();
                    }

                    // Non-web schemes are handed to an external app; if none can open it,
                    // returning false lets the WebView try the URL itself.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            flag = false;
                        }

                    } else {
                        // http and https loads are cancelled and reissued with view.loadUrl so the
                        // bridge is added or removed for the target host first.
                        registerHandler(url);
                        view.loadUrl(url);
                    }
                }

                return flag;
            }


        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.i("dove", "当前加载进度" + newProgress);
                // The bar hides at 100 and reappears when a later load reports less.
                if (newProgress == 100) {
                    pb_shop.setVisibility(View.GONE);
                } else {
                    if (pb_shop.getVisibility() == View.GONE)
                        pb_shop.setVisibility(View.VISIBLE);
                    pb_shop.setProgress(newProgress);
                }

            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Shows the script's message natively; the OK button only dismisses the dialog.
                new AlertDialog.Builder(mContext)
                        .setTitle("Alert")
                        .setMessage(message)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create().show();
                // The result is confirmed at once and true is returned, so the script resumes
                // without waiting for the dialog to close.
                result.confirm();
                return true;
            }


        });
    }

    /**
     * 设置WebView参数
     */
    private void setWebView(WebView mWebView) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //设置WebView的默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);// 设置支持js调用
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        // No-cache mode together with the app cache turned off makes every load go to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);//设置适应Html5的一些方法 
        webSettings.setDatabaseEnabled(true);//开启 database storage API 功能  

    }
	
	public boolean backUrl() {
        // Back stops at homeUrl even when history remains, so the key then falls through to the
        // default handling.
        if (wv_bw_shop != null && wv_bw_shop.canGoBack() && !currentUrl.equals(homeUrl)) {
            WebBackForwardList history = wv_bw_shop.copyBackForwardList();
            // The entry before the current one is the back target; registering for its host first
            // keeps the bridge limited to home-host pages after goBack.
            registerHandler(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            wv_bw_shop.goBack();
            return true;
        } else {
            return false;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key only when backUrl actually navigated.
		if (keyCode == KeyEvent.KEYCODE_BACK && backUrl()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


    @Override
    public void onDestroy() {
        super.onDestroy();
        //退出时删除缓存
        CookieSyncManager.createInstance(mContext.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();


        // Clients are detached first so that no further page callbacks reach this finishing
        // activity.
        wv_bw_shop.setWebChromeClient(null);
        wv_bw_shop.setWebViewClient(null);
        wv_bw_shop.getSettings().setJavaScriptEnabled(false);
        wv_bw_shop.clearCache(true);
        wv_bw_shop.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Removes the WebView database files kept for the app context.
        mContext.deleteDatabase("WebView.db");
        mContext.deleteDatabase("WebViewCache.db");
        wv_bw_shop.clearCache(true);
        wv_bw_shop.clearFormData();

        mContext.getCacheDir().delete();
        ((ViewGroup) wv_bw_shop.getParent()).removeView(wv_bw_shop);
        // The WebView is detached from its parent on the line above before being destroyed.
        wv_bw_shop.destroy();
    }

    /**
     * Asynchronous result of an image request: onSuccess receives the encoded image text, onFailed
     * a reason.
     */
    public abstract static class ResultCallback {
        public abstract void onFailed(String becase);

        public abstract void onSuccess(String response);
    }

    /* Js接口类，供JS调用 */
    public class JsInterfaces {
        // 从webview(html/css/js),跳转到第三方地图
        @JavascriptInterface
        public void jumpThirdMapaz(String json) {
            // json must be non-null, since toString is called on it before Gson maps it to
            // HVLatLon.
            Log.i("dove", "webview-thirdmap--" + json.toString());
            HVLatLon h5LatLon = new Gson().fromJson(json, HVLatLon.class);

            takeMapIntent(h5LatLon.getLatitude(), h5LatLon.getLongitude());

        }

        @JavascriptInterface
        public void jumpThirdMap(String json) {
            Log.i("dove", "webview-thirdmap--" + json.toString());
            // Parsed the same way; the coordinates go to takeMapIntent, which switches to the UI
            // thread.
            HVLatLon h5LatLon = new Gson().fromJson(json, HVLatLon.class);

            takeMapIntent(h5LatLon.getLatitude(), h5LatLon.getLongitude());

        }

        @JavascriptInterface
        public void jumpThirdMap(String lat, String lon) {
            Log.i("dove", "webview-thirdmap--" + lat + "-" + lon);
            // Takes the coordinates as two strings instead of a JSON object.
            takeMapIntent(lat, lon);

        }


        @JavascriptInterface
        public void showBottom(String toast) {
            Log.i("dove", "webview-showBottom-----");
            // Forwards to hideBottom on the MainActivity instance with false.
            MainActivity.initMainActity().hideBottom(false);

        }

        @JavascriptInterface
        public void getUserId(String toast) {

            // The uid arrives asynchronously; on failure nothing is sent, so the page gets no
            // answer.
            MainActivity.initMainActity().getUid(new MainActivity.ResultCallback() {
                @Override
                public void onFailed(String becase) {

                }

                @Override
                public void onSuccess(String response) {
                    JSONObject jsonObject = new JSONObject();
                    Log.i("dove", "获取id成功" );

                    try {
                        // Example: a response of 42 reaches the page as funJsUid({"uid":"42"}).
                        jsonObject.put("uid", response);
                        sendUserId(jsonObject);
                        Log.i("dove", "获取id成功1" );

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


        }

        @JavascriptInterface
        public void getLocation(String toast) {

            MainActivity.initMainActity().getLocation(new MainActivity.ResultCallback() {
                @Override
                public void onFailed(String becase) {

                }

                @Override
                public void onSuccess(String response) {
                    // The response must have the form "lat,lon": "30.5,114.3" becomes lat 30.5 and
                    // lon 114.3, while a response with no comma makes latlon[1] throw.
                    String[] latlon = response.split(",");

                    Log.i("dove", latlon[0] + "-|-" + latlon[1]);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("lat", latlon[0]);
                        jsonObject.put("lon", latlon[1]);
                        sendLocation(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @JavascriptInterface
        public void takeImage(String toast) {

            // Starts the permission, picker and result chain; the callback fires later from
            // onActivityResult through okHandler.
            takeImg(new ResultCallback() {
                @Override
                public void onFailed(String becase) {
                    Tip.showTip(mContext.getApplicationContext(), "图片上传失败");
                }

                @Override
                public void onSuccess(String response) {
                    try {

                        // Strips CRLF line breaks from the encoded text so it forms one unbroken
                        // data URI.
                        String s = response.replace("\r\n", "");

                        Log.i("dove", s);

                        Log.i("dove", "length--" + s.length());
                        // An empty string sends nothing to the page.
                        if (!TextUtils.isEmpty(s)) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The page receives {"img":"data:image/png;base64,..."} through
                                // funJsok.
                                jsonObject.put("img", "data:image/png;base64," + s);
                                sendImage(jsonObject);
                            } catch (JSONException e) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    public void sendImage(JSONObject jsonObject) {
        // evaluateJavascript exists from API 19; older devices run the same call as a javascript:
        // URL, which returns no value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 此方法仅可在API 19以上调用
            wv_bw_shop.evaluateJavascript("funJsok(" + jsonObject + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            wv_bw_shop.loadUrl("javascript:funJsok(" + jsonObject + ")");
        }
    }

    public void sendLocation(JSONObject jsonObject) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 此方法仅可在API 19以上调用
            wv_bw_shop.evaluateJavascript("funJsLocation(" + jsonObject + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            wv_bw_shop.loadUrl("javascript:funJsLocation(" + jsonObject + ")");
        }
    }

    public void sendUserId(JSONObject jsonObject) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 此方法仅可在API 19以上调用
            wv_bw_shop.evaluateJavascript("funJsUid(" + jsonObject + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.i("dove", "发送id成功" );

                }
            });
        } else {
            wv_bw_shop.loadUrl("javascript:funJsUid(" + jsonObject + ")");
        }
    }

    public void takeImg(ResultCallback callback) {
        // Without storage permission the callback waits in reCallback and the request resumes in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            reCallback = callback;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_TAKE_IMAGE);
        } else {
            tiCallback = callback;

            filePaths = new ArrayList<String>();//初始化字符串列表
            // Posted because this can run on a JavaScript bridge thread, and the dialog must be
            // shown on the UI thread.
            okHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHeadPortraitDialog = new HeadPortraitDialog(SecendWebviewActivity.this, 0);
                    mHeadPortraitDialog.show();
                }
            });
        }

    }

    public void onCallPhone(String urlPhone) {
        mUrlPhone = urlPhone;
        // Below API 23 permissions are granted at install time, so the dialer opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int check = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
            if (check != PackageManager.PERMISSION_GRANTED) {
                // When the user grants it, onRequestPermissionsResult calls this method again with
                // the stored mUrlPhone.
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);
            } else {
                Intent mIntent = new Intent();
                mIntent.setAction(Intent.ACTION_DIAL);
                mIntent.setData(Uri.parse(urlPhone));
                startActivity(mIntent);
            }

        } else {
            Intent mIntent = new Intent();
            mIntent.setAction(Intent.ACTION_DIAL);
            mIntent.setData(Uri.parse(urlPhone));
            startActivity(mIntent);
        }
    }

    @Override
    public void OnPortraitClick(int id) {
        switch (id) {

            case R.id.pop_ll_camera://拍照
                try {
                    goTakePhoto();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.pop_ll_phone_album://相册

                try {
                    goChoosePics();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    protected void goChoosePics() {
        try {
            // The pick returns with request code 1002 and a content Uri in the result Intent.
            Intent picture = new Intent(Intent.ACTION_PICK);
            picture.setType("image/*");
            startActivityForResult(picture, 1002);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void goTakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh cache path is made for each shot and kept in fileName, because with EXTRA_OUTPUT
        // the camera writes to that file and the result carries no image.
        fileName = CacheFileUtils.getUpLoadPhotosPath();
        // The authority is the package name plus .provider and must match the FileProvider
        // declared for the app.
        Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", new File(fileName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        intent.putExtra("orientation", 0);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled pick reaches neither callback method.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:

                    try {
                        Log.i("dove", "fileName-" + fileName);
                        if (!TextUtils.isEmpty(fileName)) {
                            // Decodes the photo bounded by 640 by 640 and writes it back over the
                            // same file, shrinking it before it is encoded.
                            Bitmap bitmap = ImageTools.convertToBitmap(fileName, 640, 640);//自定义工具类
                            ImageTools.saveBitmap(bitmap, fileName);
                            Log.i("dove", "path : " + fileName);
                            if (bitmap != null) {
                                filePaths.add(fileName);
                                okHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The callback receives the string that
                                        // HandlerCode.imgStr2String builds from the saved file.
                                        tiCallback.onSuccess(HandlerCode.imgStr2String(fileName));
                                    }
                                });
                            } else {
                                okHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tiCallback.onFailed("图片访问失败");
                                    }
                                });
                            }

                        } else {
                            okHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tiCallback.onFailed("图片访问失败");
                                }
                            });
                        }
                    } catch (Exception e) {
                        okHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                tiCallback.onFailed("图片访问失败");
                            }
                        });


                        e.printStackTrace();
                    }
                    break;

                case 1002:
                    try {
                        // For a gallery result, the Intent data holds the picked image's content
                        // Uri.
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Looks up the file path in the MediaStore DATA column; if the resolver
                        // returns no cursor, the Uri's own path is used.
                        Cursor cursor = mActivity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        String picturePath;
                        if (cursor != null) {
                            try {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                picturePath = cursor.getString(columnIndex);
                                Log.i("dove", "path : " + picturePath);
                            } finally {
                                cursor.close();
                            }
                        } else {
                            picturePath = selectedImage.getPath();
                        }

                        if (!TextUtils.isEmpty(picturePath)) {
                            // The picked image itself is left as it is; a scaled copy goes to a
                            // new cache file whose path replaces fileName.
                            fileName = CacheFileUtils.getUpLoadPhotosPath();

                            Bitmap bitmap = ImageTools.convertToBitmap(picturePath, 640, 640);//自定义工具类
                            ImageTools.saveBitmap(bitmap, fileName);
                            okHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tiCallback.onSuccess(HandlerCode.imgStr2String(fileName));
                                }
                            });
                        } else {
                            Toast.makeText(mContext, "图片获取失败", Toast.LENGTH_SHORT).show();

                            okHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tiCallback.onFailed("图片访问失败");
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception here, including one from a null result Intent, still ends
                        // in onFailed, so the request always gets an answer.
                        okHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                tiCallback.onFailed("图片访问失败");
                            }
                        });
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch replays the call that was waiting on its permission, using the stored URL or
        // callback.
        if (requestCode == REQUEST_CODE_ASK_CALL_PHONE) {

            // An empty grantResults array, as for an interrupted request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onCallPhone(mUrlPhone);
            } else {
                Toast.makeText(mContext, "请您开启权限拨打电话", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == REQUEST_TAKE_IMAGE) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeImg(reCallback);
            } else {
                Toast.makeText(mContext, "请先开启权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void takeMapIntent(final String lat, final String lon) {

        // Posted to the UI thread because JavaScript bridge calls arrive on another thread.
        okHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    progress.setVisibility(View.VISIBLE);
                    // Uses the cached MainActivity position when there is one; otherwise a
                    // location is fetched first and the dialog opens on success, with the spinner
                    // hidden in either case.
                    if (MainActivity.initMainActity().latLng != null) {
                        progress.setVisibility(View.GONE);
                        MapPortraitDialog mMapPor = new MapPortraitDialog(mContext, MainActivity.initMainActity().latLng, lat, lon);
                        mMapPor.show();

                    } else {
                        MainActivity.initMainActity().getLocation(new MainActivity.ResultCallback() {
                            @Override
                            public void onFailed(String becase) {
                                progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess(String response) {
                                progress.setVisibility(View.GONE);
                                // latLng is read again here, after getLocation has reported
                                // success.
                                MapPortraitDialog mMapPor = new MapPortraitDialog(mContext, MainActivity.initMainActity().latLng, lat, lon);
                                mMapPor.show();
                            }
                        });

                    }
                } catch (Exception e) {
                    // Any exception while preparing the dialog hides the spinner so it does not
                    // stay on screen.
                    progress.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });

    }
}
