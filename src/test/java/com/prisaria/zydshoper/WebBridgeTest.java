package com.prisaria.zydshoper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.activity.SecendWebviewActivity;
import com.prisaria.zydshoper.dialog.HeadPortraitDialog;
import com.prisaria.zydshoper.dialog.MapPortraitDialog;
import com.prisaria.zydshoper.fragment.ShopFragment;
import com.prisaria.zydshoper.utils.HandlerCode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** The H5 store in the Shop tab, its JS bridge, the second web page, photos and the map chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private WebView web;
    private ShopFragment.JsInterfaces obj;

    @Before
    public void setUp() throws Exception {
        MallFixture.start();
        // "b-10001" is the uid the bridge is later expected to hand back in funJsUid.
        main = MallFixture.loggedIn("b-10001");
        // Opens the Shop tab, so the WebView found next is the store's.
        main.findViewById(R.id.txt_menu_bottom_shop).performClick();
        web = (WebView) main.findViewById(R.id.wv_bw_shop);
        // "obj" is the name the page's script uses for the bridge; this is null when none is
        // registered.
        obj = (ShopFragment.JsInterfaces) shadowOf(web).getJavascriptInterface("obj");
    }

    @After
    public void tearDown() {
        MallFixture.stop();
    }

    // The store page is loaded and the bridge answers the uid and, once allowed, the location.
    @Test
    public void shopTabLoadsTheStoreAndItsBridgeAnswersUidAndLocation() throws Exception {
        // Compared by prefix, so any value after ran= passes.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(MallFixture.server.getH5Url() + "/netshop/store.html?ran="));
        obj.getUserId("");
        // The bridge answers through the main looper; the answer is only evaluated once queued
        // work runs.
        idle();
        assertEquals("funJsUid({\"uid\":\"b-10001\"})", shadowOf(web).getLastEvaluatedJavascript());

        obj.getLocation("");
        // getLocation asks for permission first, with the coarse permission first in the request.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        // The fix must exist before the grant arrives, since the grant is what makes the bridge
        // read it.
        allowLocation(39.9139, 116.4053);
        // One GRANTED per requested permission; the request is taken to ask for three.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("funJsLocation({\"lat\":\"39.9139\",\"lon\":\"116.4053\"})", shadowOf(web).getLastEvaluatedJavascript());
    }

    // tel: links open the dialer, store links stay in the tab, other pages open the second page.
    @Test
    public void shopLinksDialStayInTheStoreOrOpenTheSecondPage() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // true means the WebView does not load the tel: link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // A query after shopH5Home still counts as a store link and stays in the tab.
        String store = HandlerCode.shopH5Home + "?page=2";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store);
        assertEquals(store, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example.com/a.html");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SecendWebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://news.example.com/a.html", next.getStringExtra("jumpUrl"));
    }

    // The second page loads its URL, has the same bridge, closes on a store link and goes
    // back one page on back; without a URL it says so and closes.
    @Test
    public void secondPageHasTheBridgeAndReturnsToTheStore() {
        // The app's own page is not a store link, so it opens the second page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ownPage());
        SecendWebviewActivity page = MallFixture.follow(main, SecendWebviewActivity.class);
        WebView pageWeb = (WebView) page.findViewById(R.id.wv_bw_shop);
        assertEquals(ownPage(), shadowOf(pageWeb).getLastLoadedUrl());
        ((SecendWebviewActivity.JsInterfaces) shadowOf(pageWeb).getJavascriptInterface("obj")).getUserId("");
        idle();
        assertEquals("funJsUid({\"uid\":\"b-10001\"})", shadowOf(pageWeb).getLastEvaluatedJavascript());
        assertFalse(page.isFinishing());
        shadowOf(pageWeb).getWebViewClient().shouldOverrideUrlLoading(pageWeb, HandlerCode.shopH5Home);
        // A store link on the second page closes it rather than loading there.
        assertTrue(page.isFinishing());

        // back goes back one page in the second page, then closes it
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example.com/a.html");
        SecendWebviewActivity back = MallFixture.follow(main, SecendWebviewActivity.class);
        WebView backWeb = (WebView) back.findViewById(R.id.wv_bw_shop);
        shadowOf(backWeb).getWebViewClient().shouldOverrideUrlLoading(backWeb, "https://news.example.com/b.html");
        // Robolectric's WebView keeps no history of its loads: the two pages are entered as a browser would
        shadowOf(backWeb).pushEntryToHistory("https://news.example.com/a.html");
        shadowOf(backWeb).pushEntryToHistory("https://news.example.com/b.html");
        // With a.html and b.html in history, the first back shows a.html and the second finishes
        // the page.
        pressBack(back);
        assertEquals("https://news.example.com/a.html", backWeb.getUrl());
        assertFalse(back.isFinishing());
        pressBack(back);
        assertTrue(back.isFinishing());

        // No jumpUrl extra; create() is enough for the page to toast and finish.
        SecendWebviewActivity empty = Robolectric.buildActivity(SecendWebviewActivity.class,
                new Intent(app, SecendWebviewActivity.class)).create().get();
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    // A page of another site gets no bridge, also when back brings it again; the app's own
    // page gets it, and its photo request, made on the bridge's thread, opens the picker.
    @Test
    public void onlyTheAppsOwnPagesReachTheSecondPagesBridge() throws Exception {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example.com/a.html");
        SecendWebviewActivity page = MallFixture.follow(main, SecendWebviewActivity.class);
        WebView pageWeb = (WebView) page.findViewById(R.id.wv_bw_shop);
        // A page of another site gets no "obj" bridge.
        assertNull(shadowOf(pageWeb).getJavascriptInterface("obj"));

        shadowOf(pageWeb).getWebViewClient().shouldOverrideUrlLoading(pageWeb, ownPage());
        SecendWebviewActivity.JsInterfaces pageObj =
                (SecendWebviewActivity.JsInterfaces) shadowOf(pageWeb).getJavascriptInterface("obj");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // takeImage is called on a thread with no looper, as a page's script calls it; it must
        // still reach the picker.
        onBridgeThread(() -> pageObj.takeImage(""));
        assertTrue(((HeadPortraitDialog) ShadowDialog.getLatestDialog()).isShowing());

        shadowOf(pageWeb).pushEntryToHistory("https://news.example.com/a.html");
        shadowOf(pageWeb).pushEntryToHistory(ownPage());
        pressBack(page);
        // Going back to the other site removes the bridge again.
        assertNull(shadowOf(pageWeb).getJavascriptInterface("obj"));
    }

    // The store's confirm and prompt wait for the user's answer in WebView's own dialog.
    @Test
    public void storeConfirmAndPromptWaitForTheUser() {
        List<JsResult> answered = new ArrayList<>();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // false leaves the dialog to WebView; answered stays empty because no one has confirmed or
        // cancelled yet.
        assertFalse(chrome.onJsConfirm(web, HandlerCode.shopH5Home, "确定删除?", new JsResult(answered::add)));
        assertFalse(chrome.onJsPrompt(web, HandlerCode.shopH5Home, "数量", "1", new JsPromptResult(answered::add)));
        assertTrue(answered.isEmpty());
    }

    private String ownPage() {
        return HandlerCode.BaseH5Url + "/netshop/goods.html";
    }

    /**
     * Both down and up are sent, as a real key press sends them.
     */
    private static void pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    // A camera photo is scaled to 640 px, saved in place and handed to the page as base64;
    // the store is not reloaded when the app comes back from the camera.
    @Test
    public void cameraPhotoIsScaledSavedAndHandedToThePage() throws Exception {
        HeadPortraitDialog picker = openPicker();
        picker.findViewById(R.id.pop_ll_camera).performClick();
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Instrumentation screen = InstrumentationRegistry.getInstrumentation();
        // The camera app takes the foreground; the reload count is read after the pause, so a
        // reload on resume shows in it.
        screen.callActivityOnPause(main);
        int reloads = shadowOf(web).getReloadInvocations();
        // The photo is written to the URI the app gave the camera, as the camera would write it.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            // 1280x960 in; the 640 width checked below is half of that.
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No result data, as a camera that was given EXTRA_OUTPUT returns none.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        screen.callActivityOnResume(main);
        idle();

        // An unchanged count means coming back from the camera did not reload the store.
        assertEquals(reloads, shadowOf(web).getReloadInvocations());
        assertEquals(640, pageImageWidth());
        File saved = new File(MainActivity.filePaths.get(0));
        // The copy lands in photos under the app's external files dir.
        assertEquals(new File(app.getExternalFilesDir(null), "photos"), saved.getParentFile());
        assertEquals(640, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    // An album photo is found through the media provider, copied scaled, and handed on.
    @Test
    public void albumPhotoIsCopiedScaledAndHandedToThePage() throws Exception {
        // The gallery holds a photo the media provider knows.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "DCIM_0001.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The insert gives a content URI, so the app must read the photo through the media
        // provider.
        Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = main.getContentResolver().openOutputStream(picked)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        openPicker().findViewById(R.id.pop_ll_phone_album).performClick();
        idle();
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // The picked photo comes back as the result's data, as a gallery returns it.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();

        assertEquals(640, pageImageWidth());
        File[] saved = new File(app.getExternalFilesDir(null), "photos").listFiles();
        // Exactly one file: the album photo is copied once, into photos.
        assertEquals(1, saved.length);
        assertEquals(640, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    // After a location fix the map chooser opens, and a map app gets the route.
    @Test
    public void mapChooserOpensAfterAFixAndHandsTheRouteOn() {
        // The start (39.9, 116.4) differs from the destination, so the route's start and end can
        // be told apart.
        allowLocation(39.9, 116.4);
        obj.jumpThirdMap("{\"latitude\":\"39.9139\",\"longitude\":\"116.4053\"}");
        idle();
        assertEquals(View.GONE, spinner().getVisibility());
        MapPortraitDialog chooser = (MapPortraitDialog) ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());

        PackageInfo amap = new PackageInfo();
        // The map app's package is installed so the chooser's option can start it.
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        chooser.findViewById(R.id.pop_li_gaode).performClick();
        Uri route = shadowOf(main).getNextStartedActivity().getData();
        // slat/slon carry the fix, dlat/dlon the place the page asked for.
        assertEquals("amapuri", route.getScheme());
        assertEquals("39.9", route.getQueryParameter("slat"));
        assertEquals("116.4", route.getQueryParameter("slon"));
        assertEquals("39.9139", route.getQueryParameter("dlat"));
        assertEquals("116.4053", route.getQueryParameter("dlon"));
        // Choosing a map closes the chooser.
        assertFalse(chooser.isShowing());
    }

    // Without a fix the failure is shown, the spinner ends and no chooser opens.
    @Test
    public void noFixShowsTheFailureAndEndsTheSpinner() {
        // Permissions without a simulated fix, so there is no last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        obj.jumpThirdMap("39.9139", "116.4053");
        idle();
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, spinner().getVisibility());
        // Also holds when no dialog was shown at all, since instanceof is false on null.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MapPortraitDialog);
    }

    private void allowLocation(double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // A time is set so this fix counts as the newest when providers are compared.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** The page asks for a photo, on the bridge's thread: the source picker opens (storage allowed). */
    private HeadPortraitDialog openPicker() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onBridgeThread(() -> obj.takeImage(""));
        HeadPortraitDialog picker = (HeadPortraitDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        return picker;
    }

    /** A 1280x960 photo. */
    private static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        // Any fill will do; only widths are compared.
        photo.eraseColor(0xFF2E7D32);
        return photo;
    }

    /** The width of the image the page got through funJsok. */
    private int pageImageWidth() throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("funJsok("));
        // 8 is the length of "funJsok("; the last character is the closing ")".
        String img = new JSONObject(js.substring(8, js.length() - 1)).getString("img");
        // The data URL prefix is dropped by its length; BitmapFactory decodes whatever format
        // follows.
        byte[] jpeg = Base64.decode(img.substring("data:image/png;base64,".length()), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
    }

    /** MainActivity's own loading view (the last child of its layout's root). */
    private View spinner() {
        // Relies on the loading view being the root's last child; reordering the layout breaks
        // this.
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(root.getChildCount() - 1);
    }

    private static void idle() {
        // Runs only tasks due now; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the bridge as the page's script does, on a thread of its own (with no looper). */
    private static void onBridgeThread(Runnable call) throws Exception {
        // The common pool's thread has no Looper; get() waits and rethrows a failure in the call,
        // then idle runs what it posted to the main thread.
        CompletableFuture.runAsync(call).get();
        idle();
    }
}
