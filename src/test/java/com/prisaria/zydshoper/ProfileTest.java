/*
 * Covers the profile editing screens and the referrer screen for user b-10001. Before each test
 * the user is logged in, the Me tab is opened and storage writing is granted. openEdit reaches
 * EditUserActivity from the Me tab, while UserEditActivity and Personal_information_Activity are
 * built directly with Robolectric. photo answers a slot's camera or album request with a
 * single-colour JPEG, pick walks the address picker's lists by area name, and spinner drives the
 * older screen's drop-downs. After a save, userInfo reads the profile back from the "user_info"
 * preference, and served fetches each saved image by name and reports its centre colour, so each
 * photo can be matched to the slot it went into.
 */
package com.prisaria.zydshoper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisaria.zydshoper.activity.EditUserActivity;
import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.activity.Personal_information_Activity;
import com.prisaria.zydshoper.activity.UserEditActivity;
import com.prisaria.zydshoper.view.CeshiActivity;
import com.prisaria.zydshoper.activity.Recommend_Activity;
import com.prisaria.zydshoper.bean.City;
import com.prisaria.zydshoper.bean.Result_UserInfo;
import com.prisaria.zydshoper.bean.UserInfo;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The profile screens and the referrer, reached from the Me tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * The Me tab's screen. Child screens are opened from it, and it is the context for reading and
     * writing preferences.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        MallFixture.start();
        main = MallFixture.loggedIn("b-10001");
        main.findViewById(R.id.txt_menu_bottom_me).performClick();
        // Waits until the Me tab's layout, with its referrer entry, is in place.
        MallFixture.waitFor(() -> main.findViewById(R.id.recommend) != null);
        // Granted to the whole application, so the photo steps find storage writing already
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        MallFixture.stop();
    }

    @Test
    public void profileEditedWithPhotosAndRegion() throws Exception {
        // The form is filled from b-10001's stored profile before anything is typed.
        EditUserActivity edit = openEdit();
        assertEquals("示例小店", text(edit, R.id.et_edit_name));
        assertEquals("13800000001", text(edit, R.id.et_edit_phone));
        assertEquals("110101199001011234", text(edit, R.id.et_edit_card));
        assertEquals("东华门大街1号", text(edit, R.id.et_edit_address));
        assertEquals("东城区", text(edit, R.id.tv_select_a));

        // Each slot gets its own source and colour so the saved images can be told apart later:
        // the head by camera in red, the card front from the album in green, the card back by
        // camera in blue.
        photo(edit, R.id.rl_edit_head, R.id.pop_ll_camera, Color.RED);
        photo(edit, R.id.li_card_zheng, R.id.pop_ll_phone_album, Color.GREEN);
        photo(edit, R.id.li_card_fan, R.id.pop_ll_camera, Color.BLUE);
        // Once the back photo is set, the slot's hint text is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.tv_card_fan).getVisibility());

        // The region picker opens as a popup, and pick waits for each level's list to have rows
        // before it chooses.
        edit.findViewById(R.id.li_select_areas).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View picker = popup.getContentView().findViewById(R.id.apvAddress);
        pick(picker, R.id.lv_task, "广东省");
        pick(picker, R.id.lv_two, "广州市");
        pick(picker, R.id.lv_three, "越秀区");
        pick(picker, R.id.lv_four, "洪桥街道");
        // Confirm closes the popup and writes the fourth-level name into the form.
        picker.findViewById(R.id.tvSure).performClick();
        assertFalse(popup.isShowing());
        assertEquals("洪桥街道", text(edit, R.id.tv_select_j));

        ((TextView) edit.findViewById(R.id.et_edit_name)).setText("示例小店二号");
        // Only the name is changed before saving. The region and the three photos are sent with
        // it.
        edit.findViewById(R.id.btn_edit_sure).performClick();
        MallFixture.waitFor(edit::isFinishing);
        assertEquals("信息更新成功", ShadowToast.getTextOfLatestToast());
        // The preference may change after the screen closes, so the test waits for the new name
        // there before reading the rest.
        MallFixture.waitFor(() -> userInfo().getName().equals("示例小店二号"));

        UserInfo saved = userInfo();
        // The region is saved as the four names joined by commas.
        assertEquals("广东省,广州市,越秀区,洪桥街道", saved.getRegionName());
        assertEquals(Color.RED, served(saved.getImgName()));
        assertEquals(Color.GREEN, served(saved.getIdCardZheng()));
        assertEquals(Color.BLUE, served(saved.getIdCardFan()));
        // Reopening the form shows the saved name and fills the province field from the new
        // region.
        EditUserActivity again = openEdit();
        assertEquals("示例小店二号", text(again, R.id.et_edit_name));
        assertEquals("广东省", text(again, R.id.tv_select_p));
    }

    @Test
    public void phoneOfWrongLengthIsNotSent() {
        EditUserActivity edit = openEdit();
        ((TextView) edit.findViewById(R.id.et_edit_phone)).setText("1380000000");
        edit.findViewById(R.id.btn_edit_sure).performClick();
        assertEquals("输入手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.findViewById(R.id.loading).getVisibility());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void fieldsMissingFromTheProfileStayEmptyOnBothScreens() {
        // A stored profile with only a name and tel. The id card and address fields must come out
        // as empty text on both screens.
        SharePreUtil.SetShareString(main, "user_info", "{\"error\":0,\"list\":{\"name\":\"示例小店\",\"tel\":\"13800000001\"}}");
        // The older screen is built directly, and the wait below ends once it has filled in the
        // name from the stored profile.
        Activity old = Robolectric.buildActivity(UserEditActivity.class, new Intent(main, UserEditActivity.class)).setup().get();
        MallFixture.waitFor(() -> text(old, R.id.et_edit_name).length() > 0);
        // The screen from openEdit and the older screen are checked with the same assertions.
        for (Activity screen : new Activity[] {openEdit(), old}) {
            assertEquals("", text(screen, R.id.et_edit_card));
            assertEquals("", text(screen, R.id.et_edit_address));
        }
    }

    @Test
    public void galleryPhotoWithoutAFilePathIsRefusedOnBothScreens() {
        // Registers NoPathGallery under the authority that the returned photo URI uses, so the
        // screens' query for the picked image reaches it.
        NoPathGallery gallery = Robolectric.setupContentProvider(NoPathGallery.class, "gallery.example");
        Activity old = Robolectric.buildActivity(UserEditActivity.class, new Intent(main, UserEditActivity.class)).setup().get();
        // On each screen, the head slot's album choice is answered with a content URI that the
        // gallery answers without a file path.
        for (Activity screen : new Activity[] {openEdit(), old}) {
            screen.findViewById(R.id.rl_edit_head).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.pop_ll_phone_album).performClick();
            MallFixture.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://gallery.example/photo/1")));
            assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
        }
        // One query per screen, and the screen that read each cursor must have closed it.
        assertEquals(2, gallery.answered.size());
        assertTrue(gallery.answered.get(0).isClosed() && gallery.answered.get(1).isClosed());
    }

    /** A gallery whose answer has no file path column, as document providers give. */
    public static class NoPathGallery extends ContentProvider {
        /**
         * Every cursor handed out, in order, so the test can count the queries and check each one
         * was closed.
         */
        final List<Cursor> answered = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The only column is the display name, with one row named photo.jpg, so there is no
            // column a file path could be read from.
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[] {"photo.jpg"});
            answered.add(c);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Reports a JPEG type for any URI.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The tests make no writes, so insert, delete and update answer null or zero.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void olderProfileScreensOpenAndWork() throws Exception {
        UserEditActivity old = Robolectric.buildActivity(UserEditActivity.class,
                new Intent(main, UserEditActivity.class)).setup().get();
        // The condition is already true, so the fields below are read after a single pass through
        // waitFor.
        MallFixture.waitFor(() -> true);
        assertEquals("示例小店", text(old, R.id.et_edit_name));
        // Passing -1 reads the current selection without changing it. The stored region starts at
        // 北京市 and 东城区.
        assertEquals("北京市", spinner(old, R.id.sp_edit_p, -1));
        assertEquals("东城区", spinner(old, R.id.sp_edit_a, -1));
        photo(old, R.id.rl_edit_head, R.id.pop_ll_phone_album, Color.YELLOW);
        // Row 1 of the province list, then row 1 of the city list, makes the district list offer
        // 南山区 at row 2. That saves as the region 广东省,深圳市,南山区.
        spinner(old, R.id.sp_edit_p, 1);
        spinner(old, R.id.sp_edit_c, 1);
        assertEquals("南山区", spinner(old, R.id.sp_edit_a, 2));
        old.findViewById(R.id.btn_edit_sure).performClick();
        MallFixture.waitFor(old::isFinishing);
        MallFixture.waitFor(() -> userInfo().getRegionName().equals("广东省,深圳市,南山区"));
        // The album photo chosen on this screen must be served back yellow.
        assertEquals(Color.YELLOW, served(userInfo().getImgName()));

        // The personal information screen is checked only for its title, the first child of the
        // first view group in its content.
        Activity info = Robolectric.buildActivity(Personal_information_Activity.class,
                new Intent(main, Personal_information_Activity.class)).setup().get();
        ViewGroup shown = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("个人信息", ((TextView) shown.getChildAt(0)).getText().toString());
        // CeshiActivity is used here as a view and set as the screen's content. Its confirm
        // callback receives the picked names and a code.
        CeshiActivity picker = new CeshiActivity(info);
        info.setContentView(picker);
        String[] picked = new String[1];
        picker.setOnAddressPickerSure((sheng, shi, qu, zhen, code) -> picked[0] = sheng + shi + qu + "/" + code);
        // Confirm with nothing chosen is refused with a toast.
        picker.findViewById(R.id.tvSure).performClick();
        assertEquals("地址还没有选完整", ShadowToast.getTextOfLatestToast());
        // Three levels are enough here: once the district is picked, confirm calls back and the
        // test joins province, city and district, then a slash and the code, giving
        // 上海市上海市黄浦区/310101.
        pick(picker, R.id.lv_task, "上海市");
        pick(picker, R.id.lv_two, "上海市");
        pick(picker, R.id.lv_three, "黄浦区");
        picker.findViewById(R.id.tvSure).performClick();
        assertEquals("上海市上海市黄浦区/310101", picked[0]);
    }

    @Test
    public void referrerShownFromTheMeTab() {
        // The referrer entry on the Me tab opens Recommend_Activity, and the test waits for the
        // referrer's name to appear.
        main.findViewById(R.id.recommend).performClick();
        Recommend_Activity rec = MallFixture.follow(main, Recommend_Activity.class);
        MallFixture.waitFor(() -> text(rec, R.id.tv_recommend_name).length() > 0);
        assertEquals("新开张便利店", text(rec, R.id.tv_recommend_name));
        assertEquals("13800000003", text(rec, R.id.tv_recommend_phone));
        // The loading indicator is hidden once the data is shown.
        assertEquals(View.GONE, rec.findViewById(R.id.loading).getVisibility());
    }

    /**
     * Each call taps the personal information entry again and returns the newly opened
     * EditUserActivity.
     */
    private EditUserActivity openEdit() {
        main.findViewById(R.id.personal_information).performClick();
        return MallFixture.follow(main, EditUserActivity.class);
    }

    /** Taps a photo slot, picks camera or album in HeadPortraitDialog and answers with a JPEG of one colour. */
    static void photo(Activity screen, int slot, int source, int color) throws Exception {
        // Tapping the slot opens a source dialog. Tapping camera or album starts an activity for a
        // result, and the test takes that request and answers it.
        screen.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        MallFixture.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // An 800 by 600 bitmap in one colour, saved as a JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Intent result = null;
        // For the camera, the image is written to the URI the request names in EXTRA_OUTPUT and
        // the result has no data. For the album, it is written to a cache file whose file URI
        // becomes the result's data.
        if (source == R.id.pop_ll_camera) {
            Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream os = screen.getContentResolver().openOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
        } else {
            // The colour is part of the file name, so each album photo gets its own file.
            File file = new File(screen.getCacheDir(), "album" + color + ".jpg");
            try (OutputStream os = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            result = new Intent().setData(Uri.fromFile(file));
        }
        // The answer goes back as RESULT_OK to the request just taken.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static void pick(View picker, int list, String name) {
        ListView lv = picker.findViewById(list);
        // Waits until the list has at least one row before searching it.
        MallFixture.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // Rows are compared by area name. The first match is clicked at its position, with that
        // same number passed as its id.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((City.Area) lv.getAdapter().getItem(i)).getAreaname())) {
                lv.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no offered row has the name.
        throw new AssertionError(name + " not offered");
    }

    private UserInfo userInfo() {
        // Parses the stored profile preference as a Result_UserInfo and returns its list part.
        return new Gson().fromJson(SharePreUtil.GetShareString(main, "user_info"), Result_UserInfo.class).getList();
    }

    /** The colour in the middle of the image the server serves under this name. */
    private static int served(String name) throws Exception {
        // The URL is HandlerCode.getImage followed by the stored name, and any status but HTTP 200
        // fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(HandlerCode.getImage + name).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            Bitmap b = BitmapFactory.decodeStream(in);
            // Reads the centre pixel, away from the image's edges.
            int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            // JPEG compression shifts colours slightly, so each channel is rounded to 0 or 255.
            // For example, a pixel read as 254, 3, 1 becomes 255, 0, 0, which equals Color.RED.
            return Color.rgb(Math.round(Color.red(p) / 255f) * 255, Math.round(Color.green(p) / 255f) * 255,
                    Math.round(Color.blue(p) / 255f) * 255);
        }
    }

    /** Selects a row of a spinner (or none for -1) and gives the selected text. */
    private static String spinner(Activity a, int id, int row) {
        Spinner sp = a.findViewById(id);
        // With -1 the selection is left as it is.
        if (row >= 0) {
            sp.setSelection(row);
        }
        // Makes one pass through waitFor before the selection is read.
        MallFixture.waitFor(() -> true);
        // String.valueOf gives the item's text, or "null" when nothing is selected.
        return String.valueOf(sp.getSelectedItem());
    }

    static String text(Activity a, int id) {
        // Casts the found view to TextView, so the id must name a text view.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
