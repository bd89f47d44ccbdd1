/*
 * Drives the Home tab's send-P screen under Robolectric against the server at HandlerCode.BaseUrl.
 * Each test logs in merchant b-10001, opens SendPActivity and waits for its loading overlay to go
 * before acting. Helpers pick a receiver from the phone search results, reach the latest popup
 * window, and answer a camera request by writing a JPEG into the output Uri the app chose. post
 * sends form requests straight to the server so that tests can seed or read records.
 * pullAgainAfterAFailure is also used by HistoryTest and checks that a failed load-more can be
 * retried into the same adapter.
 */
package com.prisaria.zydshoper;

import static com.prisaria.zydshoper.BuyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.activity.SendPActivity;
import com.prisaria.zydshoper.activity.SendPHistoryActivity;
import com.prisaria.zydshoper.utils.CacheFileUtils;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.view.XListView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Giving P-score to a consumer found by phone, with photos, from the Home tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiveTest {
    /**
     * Kept after setUp so the first test can read the logged-in account's score once the transfer
     * is done.
     */
    private MainActivity main;
    /**
     * The screen under test, started by the Home button tap in setUp.
     */
    private SendPActivity send;

    /**
     * Order matters here: the fixture is started, then allowNextClick is called, then login, then
     * the Home tap. follow then returns the SendPActivity that this tap started. Later taps that
     * repeat a click are also preceded by allowNextClick.
     */
    @Before
    public void setUp() throws Exception {
        MallFixture.start();
        MallFixture.allowNextClick();
        main = MallFixture.loggedIn("b-10001");
        main.findViewById(R.id.btn_home_send_p).performClick();
        send = MallFixture.follow(main, SendPActivity.class);
        // the fee rate has come when the loading overlay is gone
        MallFixture.waitFor(() -> send.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() {
        MallFixture.stop();
    }

    /**
     * Typing the phone makes the screen search. The helper waits until the results list is visible
     * with at least one row, then taps the first row. The first test shows that this writes
     * "name-phone" back into the same field.
     */
    private void findReceiver(String tel) {
        ((EditText) send.findViewById(R.id.et_u_id)).setText(tel);
        RecyclerView users = (RecyclerView) send.findViewById(R.id.recyclerview);
        // Both conditions are needed: the list can be visible before its rows are laid out, and
        // getChildAt(0) would then be null.
        MallFixture.waitFor(() -> users.getVisibility() == View.VISIBLE && users.getChildCount() > 0);
        users.getChildAt(0).performClick();
    }

    /**
     * Robolectric tracks popups for the whole application, so this returns whichever popup was
     * shown last by any screen. Callers compare references to tell a new popup from one already
     * seen.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The view is looked up inside the popup's content only. An id that is not in that popup gives
     * null and a NullPointerException on click.
     */
    private static void tap(PopupWindow window, int id) {
        window.getContentView().findViewById(id).performClick();
    }

    /** A photo through HeadPortraitDialog's camera: the camera writes a JPEG where the app asks. */
    private void takePhoto(View add) throws Exception {
        // The add view opens the picture-source dialog, and its camera row is tapped next.
        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_ll_camera).performClick();
        // Idling lets the camera launch that the tap posted run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This is the request the screen made for a result; its intent carries the Uri where the
        // app wants the picture written.
        Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The content is not checked anywhere. A 1280x960 solid-red bitmap at JPEG quality 90 only
        // has to be a decodable image at that Uri.
        Bitmap photo = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream file = send.getContentResolver().openOutputStream(out)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // The result carries a null data intent, so the screen has to read the photo from the Uri
        // it chose itself.
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void givesToAConsumerFoundByPhone() throws Exception {
        findReceiver("13900000001");
        assertEquals("张三-13900000001", text(send, R.id.et_u_id));
        ((EditText) send.findViewById(R.id.et_send_count)).setText("100");
        // The shown amount is 95 for 100 typed, i.e. 100 less 5 at the fee rate loaded during
        // setUp.
        assertEquals("95", text(send, R.id.tv_money_show));

        // The permission is granted before the first add tap, so both camera round trips below run
        // with it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        takePhoto(send.findViewById(R.id.li_img_take));
        RecyclerView photos = (RecyclerView) send.findViewById(R.id.rv_img);
        // The photo list always ends with one add cell, so its child count is the number of photos
        // plus one. With one photo there are 2 children, and child 1 is the add cell used for the
        // second photo.
        MallFixture.waitFor(() -> photos.getChildCount() == 2);
        takePhoto(photos.getChildAt(1));
        MallFixture.waitFor(() -> photos.getChildCount() == 3);
        // the first photo is looked at and removed
        photos.getChildAt(0).performClick();
        // Tapping a photo shows a popup whose confirm button removes that photo. The count goes
        // from 3 to 2, and the static filePaths list from 2 paths to 1.
        tap(popup(), R.id.btn_pop_sure);
        MallFixture.waitFor(() -> photos.getChildCount() == 2);
        assertEquals(1, SendPActivity.filePaths.size());

        send.findViewById(R.id.btn_money_sure).performClick();
        // The confirm popup repeats the receiver's name and the amount with a unit suffix before
        // anything is sent.
        PopupWindow confirm = popup();
        assertEquals("张三", HistoryTest.text(confirm.getContentView(), R.id.tv_pop_name));
        assertEquals("95分", HistoryTest.text(confirm.getContentView(), R.id.tv_pop_number));
        tap(confirm, R.id.btn_send_sure);
        // A popup other than the confirm one means the transfer has been answered; that popup is
        // the result popup read next.
        MallFixture.waitFor(() -> popup() != confirm);
        PopupWindow done = popup();
        assertEquals("张三", HistoryTest.text(done.getContentView(), R.id.tv_pop_name));
        // the giver paid 95 and the 5% fee
        assertEquals(700, BuyTest.account(main).getP_score(), 0);

        // The list button finishes the send screen and opens the gift history.
        tap(done, R.id.btn_send_list);
        assertTrue(send.isFinishing());
        SendPHistoryActivity history = MallFixture.follow(send, SendPHistoryActivity.class);
        // the new gift is listed first, above the seeded one
        XListView list = HistoryTest.pages(history, 2);
        // The type column of a gift row holds the amount, so the newest row reads 95.
        assertEquals("95", HistoryTest.text(HistoryTest.row(list, 0), R.id.tv_item_type));
    }

    @Test
    public void refusesWithoutReceiverOrAmount() throws Exception {
        ((EditText) send.findViewById(R.id.et_send_count)).setText("100");
        send.findViewById(R.id.btn_money_sure).performClick();
        assertEquals("请输入手机号选取赠送人", ShadowToast.getTextOfLatestToast());

        // Called before the second round of taps, as in setUp.
        MallFixture.allowNextClick();
        findReceiver("13900000002");
        ((EditText) send.findViewById(R.id.et_send_count)).setText("");
        send.findViewById(R.id.btn_money_sure).performClick();
        assertEquals("请输入赠送额度", ShadowToast.getTextOfLatestToast());
    }

    /** Posts a form to the server replacement, as the merchant's earlier sessions did; gives its answer. */
    static String post(String path, String... form) throws IOException {
        // The form is read as flat name/value pairs. For example, post("/p", "a", "1", "b", "2")
        // sends a=1&b=2. An odd count throws ArrayIndexOutOfBoundsException at form[i + 1].
        FormEncodingBuilder body = new FormEncodingBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        // execute() is synchronous, so the call blocks the test thread until the server answers.
        // The body is returned as text whatever the HTTP status is.
        return new OkHttpClient().newCall(new Request.Builder().url(HandlerCode.BaseUrl + path).post(body.build())
                .build()).execute().body().string();
    }

    /**
     * With `records` rows listed, the pull for the next page fails (no network); the next pull
     * fetches that page into the same adapter.
     */
    static void pullAgainAfterAFailure(XListView list, int records) {
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        MallFixture.online(false);
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
        // The failure toast shows that the offline request has ended before the network is turned
        // back on.
        MallFixture.waitFor(() -> "服务连接异常，请求失败".equals(ShadowToast.getTextOfLatestToast()));
        MallFixture.online(true);
        // Clearing toasts lets any toast from the retry end the wait below.
        ShadowToast.reset();
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
        // The wait ends either on a change in the row count or on any new toast, so a failed retry
        // stops the wait instead of running on. The next line then demands exactly one more row,
        // e.g. 40 to 41.
        MallFixture.waitFor(() -> HistoryTest.rows(list) != records || ShadowToast.shownToastCount() > 0);
        assertEquals(records + 1, HistoryTest.rows(list));
        assertSame(rows, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
    }

    @Test
    public void giftHistoryPagesAfterAFailedPull() throws Exception {
        // 40 earlier gifts and the seeded one: two pages of 40
        for (int i = 0; i < 40; i++) {
            // Each call records one gift of 1 P-score from b-10001 to c-20001, so the history
            // holds 41 gifts and the first page shows 40.
            post("/giveHistoryController/createGiveHisotry", "user_id", "b-10001", "to_user_id", "c-20001", "p_score", "1");
        }
        // The history link on the send screen opens the same SendPHistoryActivity as the result
        // popup does.
        send.findViewById(R.id.tv_send_histroy).performClick();
        XListView list = MallFixture.follow(send, SendPHistoryActivity.class).findViewById(R.id.lv_task);
        MallFixture.waitFor(() -> HistoryTest.rows(list) == 40);
        pullAgainAfterAFailure(list, 40);
    }

    /** Closing the confirm popup, or a transfer that fails, leaves the send button for another try. */
    @Test
    public void sendButtonBackAfterPopupClosedOrSendFailed() throws Exception {
        findReceiver("13900000001");
        ((EditText) send.findViewById(R.id.et_send_count)).setText("100");
        View sure = send.findViewById(R.id.btn_money_sure);
        // There are three ways to leave the confirm popup: its close icon, its cancel button, and
        // its send button while offline, so that the transfer fails.
        for (int close : new int[]{R.id.iv_pop_cancel, R.id.btn_send_cancel, R.id.btn_send_sure}) {
            MallFixture.allowNextClick();
            sure.performClick();
            if (close == R.id.btn_send_sure) {
                // The fixture goes offline only after the confirm popup is open, so that only the
                // transfer request itself fails.
                MallFixture.online(false);
            }
            tap(popup(), close);
            // Waits for the loading overlay to go, so the button is checked only after the failed
            // request has ended.
            MallFixture.waitFor(() -> send.findViewById(R.id.loading).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, sure.getVisibility());
            assertTrue(sure.isClickable());
        }
        // The last toast comes from the failed offline transfer in the final pass of the loop.
        assertEquals("服务连接异常，登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removedPhotoIsNotSent() throws Exception {
        findReceiver("13900000001");
        ((EditText) send.findViewById(R.id.et_send_count)).setText("100");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        takePhoto(send.findViewById(R.id.li_img_take));
        RecyclerView photos = (RecyclerView) send.findViewById(R.id.rv_img);
        MallFixture.waitFor(() -> photos.getChildCount() == 2);
        // The only photo is removed before sending, which leaves filePaths empty.
        photos.getChildAt(0).performClick();
        tap(popup(), R.id.btn_pop_sure);
        assertEquals(0, SendPActivity.filePaths.size());

        send.findViewById(R.id.btn_money_sure).performClick();
        PopupWindow confirm = popup();
        tap(confirm, R.id.btn_send_sure);
        MallFixture.waitFor(() -> popup() != confirm);
        // Page 1 with size 1 is the newest gift as the server stores it, read directly rather than
        // through the screen.
        String newest = post("/giveHistoryController/selectMyGiveList", "user_id", "b-10001", "pageNO", "1", "pageSize", "1");
        assertFalse(newest, newest.contains("2024-02-25"));
        // The stored gift must not carry an image name, since no photo was left to send.
        assertFalse(newest, newest.contains("imgName"));
    }

    /** A picked image whose provider gives no file path (no DATA column) is refused, not a crash. */
    @Test
    public void pickedImageWithoutPathRefused() throws Exception {
        // A real JPEG is written at the upload-photo path so that the provider can serve it.
        File picked = new File(CacheFileUtils.getUpLoadPhotosPath());
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (OutputStream file = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send.findViewById(R.id.li_img_take).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_ll_phone_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The album row started a picker for a result. Its intent is answered below with a
        // FileProvider Uri under the package's ".provider" authority.
        Intent gallery = shadowOf(send).getNextStartedActivityForResult().intent;
        Uri uri = FileProvider.getUriForFile(send, send.getPackageName() + ".provider", picked);
        shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        // The screen shows the failure toast and adds no path for the picked Uri.
        assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SendPActivity.filePaths.size());
    }
}
