/*
 * Hosts a shop web page in a WebView and links it to the hosting MainActivity. onCreateView
 * inflates the layout, finds the views, applies WebView settings and clients, exposes a JavaScript
 * bridge named "obj" and loads the home URL. The page calls bridge methods to ask for the user id,
 * location, a picked image or a map launch. Results come back later through MainActivity callbacks
 * and are pushed into the page by calling global JavaScript functions. Navigation callbacks keep
 * currentUrl and mFailingUrl up to date, and the retry overlay, errorReload and backUrl read them.
 */
package com.prisaria.zydshoper.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.activity.SecendWebviewActivity;
import com.prisaria.zydshoper.bean.HVLatLon;
import com.prisaria.zydshoper.fragment.base.BaseFragment;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.Tip;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends BaseFragment{
    private Boolean isFinish;
    private View view;
    private WebView wv_bw_shop;
    private ProgressBar pb_shop;
    private RelativeLayout progress, load_failed;
    /**
     * Set in initData before the first load. isHomeHost compares link hosts against it, and
     * backUrl compares currentUrl with it.
     */
    private String homeUrl = "";
    /**
     * URL of the last page that finished loading, written only in onPageFinished. It stays empty
     * until a page finishes, so the retry overlay does nothing before then.
     */
    private String currentUrl = "";
    /**
     * Last URL reported by onReceivedError. errorReload reloads it through the handler; null means
     * no error has been reported yet.
     */
    private String mFailingUrl = null;
    /**
     * Raised by the bridge's takeImage before the camera or gallery opens, so the next onResume
     * skips its reload.
     */
    private boolean isTakeImage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment returns the view and the framework
        // attaches it. initView must run before initData, since initData uses the views it finds.
        view = inflater.inflate(R.layout.fragment_shop, container, false);
        initView();
        initData();
        return view;
    }

    private void initView() {
        wv_bw_shop = (WebView) view.findViewById(R.id.wv_bw_shop);
        pb_shop = (ProgressBar) view.findViewById(R.id.pb_shop);
        progress = (RelativeLayout) view.findViewById(R.id.loading);
        load_failed = (RelativeLayout) view.findViewById(R.id.load_failed);
        // Tapping the failure overlay reloads the last finished page and hides the overlay. With
        // an empty currentUrl a tap does nothing and the overlay stays.
        load_failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(currentUrl)) {
                    wv_bw_shop.loadUrl(currentUrl);
                    load_failed.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        //从相机或相册回来时不重新加载，页面还在等图片
        if (!isTakeImage) {
            wv_bw_shop.reload();
        }
        // Cleared on every resume, so only the one resume right after takeImage skips the reload.
        isTakeImage = false;
    }

    private void initData() {
        // Settings, clients and the bridge are all installed before the first loadUrl, so the
        // first page already runs with JavaScript enabled and can see window.obj.
        setWebView(wv_bw_shop);
        setWebViewMonitor(wv_bw_shop);
        registerHandler();
        homeUrl = HandlerCode.shopH5Home;
        // The random "ran" value makes each first load a distinct URL, for example the home URL
        // followed by ?ran=0.4817…, so no earlier copy is matched.
        wv_bw_shop.loadUrl(homeUrl + "?ran=" + Math.random());
    }


    //js调用安卓原生
    private void registerHandler() {
        //设置JavaScript的事件触发监听
        wv_bw_shop.addJavascriptInterface(new JsInterfaces(), "obj");
    }

    /**
     * Installs the navigation client, which routes links and tracks URLs, and the chrome client,
     * which drives the progress bar and native alerts.
     */
    private void setWebViewMonitor(WebView mWebView) {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading overlay is shown at every page start and hidden again on finish or
                // on error.
                progress.setVisibility(View.VISIBLE);
                isFinish = false;
                Log.i("dove", "开始请求" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isFinish = true;
                progress.setVisibility(View.GONE);
                Log.i("dove", "当前请求" + url);
                // Only finished pages update currentUrl; failed loads are recorded in mFailingUrl
                // instead.
                currentUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, int error_code, String description, String failingUrl) {
                super.onReceivedError(view, error_code, description, failingUrl);
                isFinish = true;
                progress.setVisibility(View.GONE);
                Log.i("dove", "当前请求" + failingUrl);
                // Turns image auto-loading back on after an error, which matters before KitKat,
                // where setWebView starts with it off.
                mWebView.getSettings().setLoadsImagesAutomatically(true);
                mFailingUrl = failingUrl;

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //打电话
                Log.i("dove", "url-" + url);
                // tel: links go to MainActivity's call helper. Any exception from getting the
                // activity or placing the call is printed, and the link still counts as handled.
                if (url.startsWith("tel:")) {
                    try {
                        MainActivity mainActity = MainActivity.initMainActity();
                        mainActity.onCallPhone(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Links whose text lacks the shopH5Home_is marker, or http(s) links whose host
                    // differs from the home host, open in SecendWebviewActivity under the
                    // "jumpUrl" extra. Example: with home host A, a link to host B opens the
                    // second screen, and an http(s) link to host A that contains the marker loads
                    // here.
                    if (!url.contains(HandlerCode.shopH5Home_is)
                            || ((url.startsWith("http://") || url.startsWith("https://")) && !isHomeHost(url))) {
                        Intent intent = new Intent(mContext, SecendWebviewActivity.class);
                        intent.putExtra("jumpUrl", url);
                        startActivity(intent);
                    } else {
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            view.loadUrl(url);
                        } else {
                            // Non-http schemes that contain the marker are handed to any app that
                            // handles ACTION_VIEW for that URI.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                // If no app handles the scheme, returning false lets the WebView
                                // try the URL itself.
                                return false;
                            }
                        }
                    }
                }
                // Returning true tells the WebView the URL was dealt with here, so it does not
                // load it a second time.
                return true;

            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.i("dove", "当前加载进度" + newProgress);
                // At 100 the top bar is hidden. Any lower value shows it again if it was hidden
                // and sets its level, so the next page brings it back.
                if (newProgress == 100) {
                    pb_shop.setVisibility(View.GONE);
                } else {
                    if (pb_shop.getVisibility() == View.GONE)
                        pb_shop.setVisibility(View.VISIBLE);
                    pb_shop.setProgress(newProgress);
                }
            }

            // Confirm and prompt dialogs keep the default WebView behaviour.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Page alerts become native dialogs. result.confirm() runs right after show(), so
                // the script carries on without waiting for OK.
                new AlertDialog.Builder(mContext)
                        .setTitle("Alert")
                        .setMessage(message)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                        .create().show();
                result.confirm();
                return true;
            }
        });
    }

    /**
     * Compares hosts without regard to case. It returns false when either URL has no host, for
     * example an opaque link such as mailto: or an empty homeUrl.
     */
    private boolean isHomeHost(String url) {
        String host = Uri.parse(url).getHost();
        String homeHost = Uri.parse(homeUrl).getHost();
        return host != null && homeHost != null && host.equalsIgnoreCase(homeHost);
    }

    private void setWebView(WebView mWebView) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置webview支持javascript脚本
        webSettings.setDomStorageEnabled(true);//启用或禁用DOM缓存

        webSettings.setDefaultTextEncodingName("utf-8");//设置字符编码
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Images load automatically only on KitKat and newer. Older versions start with them off
        // until onReceivedError turns them on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webSettings.setJavaScriptEnabled(true);//设置支持javascript脚本

        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With LOAD_NO_CACHE and the app cache disabled, each load goes to the network rather than
        // local copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//缓存方案
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("dove", "shopfragment-onpause");
    }

    /**
     * Clears cookies and web storage, then detaches and destroys the WebView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("dove", "shopfragment-onDestroy");
        // createInstance must come first, because CookieSyncManager.getInstance() throws if no
        // instance has been created.
        CookieSyncManager.createInstance(mContext.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // Clients are removed first, so no page callbacks reach this fragment while the WebView is
        // being torn down.
        wv_bw_shop.setWebChromeClient(null);
        wv_bw_shop.setWebViewClient(null);
        wv_bw_shop.getSettings().setJavaScriptEnabled(false);
        wv_bw_shop.clearCache(true);

        // Clear data from cache, database and storage.
        wv_bw_shop.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mContext.deleteDatabase("WebView.db");
        mContext.deleteDatabase("WebViewCache.db");
        wv_bw_shop.clearCache(true);
        wv_bw_shop.clearFormData();
        mContext.getCacheDir().delete();
        ((ViewGroup) wv_bw_shop.getParent()).removeView(wv_bw_shop);
        // The WebView is removed from its parent just before destroy(), so the layout no longer
        // holds a destroyed view.
        wv_bw_shop.destroy();
    }

    /**
     * Exposed to the page as window.obj. WebView calls these methods on its own bridge thread, not
     * the main thread, and each one reaches MainActivity through its static accessor.
     */
    public class JsInterfaces {

        /**
         * Parses the JSON into HVLatLon with Gson and passes its latitude and longitude to
         * MainActivity.takeMapIntent.
         */
        @JavascriptInterface
        public void jumpThirdMapaz(String json) {
            Log.i("dove", "webview-thirdmap--" + json.toString());

            HVLatLon h5LatLon = new Gson().fromJson(json, HVLatLon.class);
            MainActivity mainActity = MainActivity.initMainActity();
            mainActity.takeMapIntent(h5LatLon.getLatitude(), h5LatLon.getLongitude());
        }

        @JavascriptInterface
        public void jumpThirdMap(String json) {
            Log.i("dove", "webview-thirdmap--" + json.toString());
            HVLatLon h5LatLon = new Gson().fromJson(json, HVLatLon.class);
            MainActivity mainActity = MainActivity.initMainActity();
            mainActity.takeMapIntent(h5LatLon.getLatitude(), h5LatLon.getLongitude());
        }

        /**
         * Overload for pages that pass latitude and longitude as two separate strings instead of
         * one JSON string.
         */
        @JavascriptInterface
        public void jumpThirdMap(String lat, String lon) {
            Log.i("dove", "webview-thirdmap--" + lat + "-" + lon);
            MainActivity mainActity = MainActivity.initMainActity();
            mainActity.takeMapIntent(lat, lon);
        }

        /**
         * The argument is ignored; the call only asks MainActivity to show its bottom bar via
         * hideBottom(false).
         */
        @JavascriptInterface
        public void showBottom(String toast) {
            Log.i("dove", "webview-showBottom-----");
            MainActivity mainActity = MainActivity.initMainActity();
            mainActity.hideBottom(false);
        }

        /**
         * The argument is ignored. The id arrives asynchronously and is sent to the page as
         * {"uid": id} through funJsUid. onFailed sends nothing, so the page gets no reply.
         */
        @JavascriptInterface
        public void getUserId(String toast) {
            MainActivity mainActity = MainActivity.initMainActity();
            mainActity.getUid(new MainActivity.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    JSONObject jsonObject = new JSONObject();
                    Log.i("dove", "webview-获取id成功-----" + response);
                    try {
                        jsonObject.put("uid", response);
                        sendUserId(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String becase) {

                }
            });

        }


        @JavascriptInterface
        public void getLocation(String toast) {
            MainActivity mainActity = MainActivity.initMainActity();
            mainActity.getLocation(new MainActivity.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    // The location arrives as "lat,lon". For example "31.2,121.5" becomes
                    // {"lat":"31.2","lon":"121.5"} for funJsLocation, with both values kept as
                    // strings.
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

                @Override
                public void onFailed(String becase) {

                }
            });

        }

        @JavascriptInterface
        public void takeImage(final String toast) {
            // Set before the picker opens, so returning from it does not reload the page that is
            // waiting for funJsok.
            isTakeImage = true;
            MainActivity mainActity = MainActivity.initMainActity();
            mainActity.takeImage(new MainActivity.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // Line breaks are stripped from the Base64 text so it forms a single data
                        // URI. An empty result sends nothing to the page.
                        String s = response.replace("\r\n", "");
                        Log.i("dove", s);

                        if (!TextUtils.isEmpty(s)) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The Base64 text gets a PNG data-URI prefix, giving
                                // {"img":"data:image/png;base64,…"} for funJsok.
                                jsonObject.put("img", "data:image/png;base64," + s);
                                sendImage(jsonObject);
                            } catch (JSONException e) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String becase) {
                    // On failure the user sees a tip and the page receives no callback.
                    Tip.showTip(mContext.getApplicationContext(), "图片上传失败");
                }
            });

        }

        @JavascriptInterface
        public void errorReload(){
            // Posts what=1 to the handler, because the reload must not run on the bridge thread.
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }


    /**
     * JSONObject's string form is a JavaScript object literal, so the page runs funJsok({...}).
     * From KitKat on this uses evaluateJavascript with a logging callback; older versions use a
     * javascript: URL.
     */
    public void sendImage(JSONObject jsonObject) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv_bw_shop.evaluateJavascript("funJsok(" + jsonObject + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.i("dove", "返送图片成功");
                }
            });//4.4
        } else {
            wv_bw_shop.loadUrl("javascript:funJsok(" + jsonObject + ")");
        }
    }

    /**
     * Sends the location object to funJsLocation, using the same version split as sendImage.
     */
    public void sendLocation(JSONObject jsonObject) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv_bw_shop.evaluateJavascript("funJsLocation(" + jsonObject + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.i("dove", "返送定位成功");
                }
            });
        } else {
            wv_bw_shop.loadUrl("javascript:funJsLocation(" + jsonObject + ")");
        }
    }

    /**
     * Sends the user id object to funJsUid, using the same version split as sendImage.
     */
    public void sendUserId(JSONObject jsonObject) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv_bw_shop.evaluateJavascript("funJsUid(" + jsonObject + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.i("dove", "返送id成功");
                }
            });//4.4
        } else {
            wv_bw_shop.loadUrl("javascript:funJsUid(" + jsonObject + ")");
        }
    }

    /**
     * Returns true only when it stepped back in WebView history. It returns false when there is no
     * WebView, no history, or currentUrl equals homeUrl.
     */
    public boolean backUrl() {
        boolean flag = false;
        if (wv_bw_shop != null && wv_bw_shop.canGoBack()) {
            if (!currentUrl.equals(homeUrl)) {
                wv_bw_shop.goBack();
                flag = true;
            }

        }
        return flag;
    }

    /**
     * Created while the fragment is being constructed, so it runs on that thread's looper.
     * errorReload uses it to move the reload off the bridge thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A null mFailingUrl means no error has been reported yet, so the message is
                // ignored.
                if (mFailingUrl != null) {
                    wv_bw_shop.loadUrl(mFailingUrl);
                }
            }
            super.handleMessage(msg);
        }
    };
}
