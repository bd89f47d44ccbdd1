/*
 * Covers member registration and the promoted-member list reached from MainActivity's Me tab; each
 * test starts logged in as b-10001 against the server MallFixture starts. open() taps through to
 * ShoppingNameActivity. There, a phone number, the SMS code the server recorded for it, a region
 * from three wheels and a matching password register a member under the kept merchant. promoted()
 * follows the list link to MerchantsActivity and waits for its first page.
 * MallFixture.online(false) points the app at a closed local port to cut the network, and
 * online(true) restores it before a retry.
 */
package com.prisaria.zydshoper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.activity.MerchantsActivity;
import com.prisaria.zydshoper.activity.ShoppingNameActivity;
import com.prisaria.zydshoper.bean.Member_list;
import com.prisaria.zydshoper.bean.Members;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** From the Me tab: a member registered under the kept merchant, and the promoted members paged through. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MembersTest {
    /**
     * Set fresh for each test by setUp; open() always starts from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        MallFixture.start();
        main = MallFixture.loggedIn("b-10001");
    }

    @After
    public void tearDown() {
        MallFixture.stop();
    }

    @Test
    public void memberRegisteredWithCodeAndRegion() {
        ShoppingNameActivity shop = open();
        ListView shops = shop.findViewById(R.id.member_list);
        // The shop list fills once the server answers; the seeded list holds two shops, and the
        // second row is tapped to choose it.
        MallFixture.waitFor(() -> shops.getAdapter() != null);
        assertEquals(2, shops.getAdapter().getCount());
        assertEquals("老字号商行", ((Member_list.ListBean) shops.getAdapter().getItem(1)).getName());
        shops.getChildAt(1).performClick();

        type(shop, R.id.merchants_phone, "13900000009");
        shop.findViewById(R.id.merchants_tv_code).performClick();
        // The code button turns into a countdown once the request is accepted. It must stay
        // unclickable while counting, so a second code cannot be asked for.
        MallFixture.waitFor(() -> text(shop, R.id.merchants_tv_code).equals("60s"));
        assertFalse(shop.findViewById(R.id.merchants_tv_code).isClickable()); // until the countdown ends

        shop.findViewById(R.id.li_select_areas).performClick();
        // The region picker is a popup and not an activity, so it is taken from the application's
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View wheels = popup.getContentView();
        ((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.id_district)).setCurrentItem(2);
        // Confirming the wheel indices 1, 1 and 2 must close the popup and copy the three names
        // into the province, city and district views.
        wheels.findViewById(R.id.tv_select_sure).performClick();
        assertFalse(popup.isShowing());
        assertEquals("广东省深圳市南山区",
                text(shop, R.id.tv_select_p) + text(shop, R.id.tv_select_c) + text(shop, R.id.tv_select_a));

        register(shop);

        // A new visit to the promoted list shows the new member at position 1, the first member
        // row.
        ListView promoted = promoted(open());
        assertEquals("13900000009", ((Members.ListBean) promoted.getItemAtPosition(1)).getTel());
    }

    /** Types the code sent to 13900000009 and a password, and registers the member. */
    private static void register(ShoppingNameActivity shop) {
        // The code is read from the server's record for the phone, because the app never shows it.
        type(shop, R.id.merchants_code, MallFixture.server.smsCode("13900000009"));
        type(shop, R.id.merchants_pwd, "654321");
        type(shop, R.id.merchants_password, "654321");
        shop.findViewById(R.id.btn_pro_sure).performClick();
        // Success finishes the screen; the toast is checked once it is finishing.
        MallFixture.waitFor(shop::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberRegisteredWhenTheShopListFailedToLoad() {
        // Offline, the shop list fails to load; registration must still succeed once online again,
        // with no shop chosen.
        MallFixture.online(false);
        ShoppingNameActivity shop = open();
        MallFixture.waitFor(() -> "服务连接异常，登录失败".equals(ShadowToast.getTextOfLatestToast()));
        MallFixture.online(true);
        type(shop, R.id.merchants_phone, "13900000009");
        shop.findViewById(R.id.merchants_tv_code).performClick();
        MallFixture.waitFor(() -> text(shop, R.id.merchants_tv_code).equals("60s"));
        register(shop);
    }

    @Test
    public void differentPasswordsAreRefused() {
        ShoppingNameActivity shop = open();
        type(shop, R.id.merchants_phone, "13900000009");
        shop.findViewById(R.id.merchants_tv_code).performClick();
        // Waits for the server to record a code, not for the countdown text, because the code is
        // typed next.
        MallFixture.waitFor(() -> MallFixture.server.smsCode("13900000009") != null);
        type(shop, R.id.merchants_code, MallFixture.server.smsCode("13900000009"));
        type(shop, R.id.merchants_pwd, "654321");
        type(shop, R.id.merchants_password, "654322");
        // The mismatch is refused before any request: the toast appears at once, the loading view
        // stays hidden and the screen stays open.
        shop.findViewById(R.id.btn_pro_sure).performClick();
        assertEquals("密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shop.findViewById(R.id.loading).getVisibility());
        assertFalse(shop.isFinishing());
    }

    @Test
    public void promotedMembersPagedThrough() throws Exception {
        // Registers 20 members, from 13900000010 to 13900000029, over plain HTTP without the app.
        for (int i = 10; i < 30; i++) {
            String tel = "139000000" + i;
            String offered = post(HandlerCode.getCMS, "tel", tel);
            assertFalse(offered.contains(MallFixture.server.smsCode(tel))); // the code goes to the phone only
            // The code request answers with a user_id; the regex pulls it out, and the
            // registration sends it back with the code and the parent b-10001.
            String uid = offered.replaceAll(".*\"user_id\":\"([^\"]+)\".*", "$1");
            post(HandlerCode.getUserRegistration, "user_id", uid, "parent_user_id", "b-10001", "tel", tel,
                    "tel_code", MallFixture.server.smsCode(tel), "pwd", "654321");
        }
        ListView list = promoted(open());
        assertEquals("ID", ShadowToast.getTextOfLatestToast());
        // The adapter counts two rows that are not members, hence the minus two; the first page
        // holds 20 members.
        assertEquals(20, list.getAdapter().getCount() - 2);
        // The footer view comes straight from the adapter; its first child asks for the next page.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // A load-more that fails with no network asks for the same page the next time.
        MallFixture.online(false);
        footer.getChildAt(0).performClick();
        MallFixture.waitFor(() -> "服务连接异常，登录失败".equals(ShadowToast.getTextOfLatestToast()));
        MallFixture.online(true);
        footer.getChildAt(0).performClick();
        // The retry must fetch the same page the failed request asked for, adding 2 members for 22
        // in all.
        MallFixture.waitFor(() -> list.getAdapter().getCount() - 2 == 22);
        assertEquals("张三", ((Members.ListBean) list.getItemAtPosition(22)).getName());
    }

    /** The Me tab's 推广会员 row. */
    private ShoppingNameActivity open() {
        main.findViewById(R.id.txt_menu_bottom_me).performClick();
        main.findViewById(R.id.shopping_name).performClick();
        return MallFixture.follow(main, ShoppingNameActivity.class);
    }

    /** Follows the shop screen's 已推广会员 link and waits for the first page of members. */
    private static ListView promoted(ShoppingNameActivity shop) {
        shop.findViewById(R.id.merchants_hui).performClick();
        MerchantsActivity members = MallFixture.follow(shop, MerchantsActivity.class);
        ListView list = members.findViewById(R.id.m_lv);
        MallFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return list;
    }

    private static String post(String url, String... form) throws Exception {
        // Joins name/value pairs into a form body: (tel, 13900000010) gives tel=13900000010, later
        // pairs follow after an ampersand, and only the values are URL-encoded. form must hold
        // whole pairs.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void type(ShoppingNameActivity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(ShoppingNameActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
