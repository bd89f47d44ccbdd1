/*
 * Covers the entry flow under Robolectric: splash screen, privacy dialog, login and its refusals,
 * first-login setup, password reset, the terms popup and server selection. Most tests start from
 * loginScreen, which runs the splash until it keeps the terms text, and they read outcomes from
 * SharedPreferences through pref. After the privacy agree button the default uncaught-exception
 * handler is a CrashHandler, so setUp saves the handler and tearDown restores it after stopping
 * the fixture. Tests that switch the server address end with repoint, which restarts the fixture
 * so HandlerCode points back at the local server.
 */
package com.prisaria.zydshoper;

import static com.prisaria.zydshoper.MallFixture.follow;
import static com.prisaria.zydshoper.MallFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prisaria.zydshoper.activity.ForgetPwdActivity;
import com.prisaria.zydshoper.activity.LoginActivity;
import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.activity.WelcomeActivity;
import com.prisaria.zydshoper.dialog.UrlSelectDialog;
import com.prisaria.zydshoper.utils.CrashHandler;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.view.XyActivity;
import com.prisaria.zydshoper.view.YsActivity;
import com.prisaria.zydshoper.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Splash, privacy dialog, login, first login, forgotten password, terms and server choices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
    /**
     * Only the opening of the terms text; checks use startsWith, so the rest of the text may vary.
     */
    private static final String TERMS = "商家服务条款\n1. 商家须如实填写店铺与身份信息";
    /**
     * Holds the default handler from before the test, for tearDown.
     */
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUp() throws Exception {
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        MallFixture.start();
    }

    @After
    public void tearDown() {
        MallFixture.stop();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    @Test
    public void splashStoresTermsThenOpensLogin() {
        // The intent a home-screen launch would send.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.prisaria.zydshoper", WelcomeActivity.class.getName());
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class, launcher)
                .create().start().resume();
        WelcomeActivity welcome = splash.get();
        // Until the splash is made visible nothing is started, so the move to login waits for the
        // splash itself.
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        long start = SystemClock.uptimeMillis();
        splash.visible();
        // 1600 ms of main-looper time covers the splash: the image's animation has ended and at
        // least 1500 ms of uptime has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(welcome.findViewById(R.id.iv_welcome).getAnimation().hasEnded());
        assertTrue(SystemClock.uptimeMillis() - start >= 1500);
        follow(welcome, LoginActivity.class);
        // The splash finishes itself once login is started.
        assertTrue(welcome.isFinishing());
        // The splash also fetches the terms and keeps them under book_info.
        waitFor(() -> pref("book_info").startsWith(TERMS));
    }

    @Test
    public void privacyDialogLinksAgreeAndDisagree() {
        LoginActivity login = loginScreen();
        Dialog privacy = ShadowDialog.getLatestDialog();
        TextView text = privacy.findViewById(R.id.tv_dialog_content);
        // Taps land on the two links in the dialog text, and each one opens its own screen.
        tapText(text, "《服务协议》");
        follow(login, XyActivity.class);
        tapText(text, "《隐私政策》");
        follow(login, YsActivity.class);
        // Agreeing closes the dialog and leaves the login screen running.
        privacy.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertFalse(login.isFinishing());

        // A second login screen shows its own dialog, and disagreeing there finishes that screen.
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void loginWithPasswordAfterTheTermsPanel() {
        LoginActivity login = loginScreen();
        type(login, R.id.et_login_name, "13800000001");
        type(login, R.id.et_login_pwd, "123456");
        ((CheckBox) login.findViewById(R.id.ck)).setChecked(true);
        // With the box ticked, login first shows the inline terms panel; the request goes out only
        // after its confirm button.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.pop_shop).getVisibility());
        assertTrue(text(login, R.id.tv_pop_text).startsWith(TERMS));
        login.findViewById(R.id.btn_pop_sure).performClick();
        waitFor(login::isFinishing);
        assertEquals(View.GONE, login.findViewById(R.id.pop_shop).getVisibility());
        // The id the server returned for this phone is kept as user_id.
        assertEquals("b-10001", pref("user_id"));
        follow(login, MainActivity.class);
    }

    @Test
    public void keptUserIdGoesStraightToMain() {
        // loggedIn goes straight to main for a kept id; the shop's details are then kept under
        // user_info.
        MainActivity main = MallFixture.loggedIn("b-10001");
        assertTrue(pref("user_info").contains("示例小店"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void loginRefusesAnUntickedBoxAnEmptyFieldAndAWrongPassword() {
        LoginActivity login = loginScreen();
        type(login, R.id.et_login_name, "13800000001");
        type(login, R.id.et_login_pwd, "000000");
        // The box is not ticked yet, so login is refused before any check of the fields.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请勾选《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.pop_shop).getVisibility());

        ((CheckBox) login.findViewById(R.id.ck)).setChecked(true);
        // After ticking, the empty name is refused; the wrong password passes these checks and is
        // refused by the server.
        type(login, R.id.et_login_name, "");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("用户账号不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.pop_shop).getVisibility());

        signIn(login, "13800000001", "000000");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed login keeps no user id.
        assertEquals("", pref("user_id"));
    }

    @Test
    public void newMerchantPicksARegionOnFirstLogin() {
        LoginActivity login = loginScreen();
        // b-10003 logs in for the first time, and the server's answer brings up the region picker
        // popup.
        signIn(login, "13800000003", "123456");
        assertTrue(latestPopup().isFocusable()); // so that the back key reaches it and closes it
        View picker = latestPopup().getContentView();
        // The indexes are positions in each wheel's list as currently shown, set in the order
        // province, city, district.
        pick(picker, 1, 1, 2);
        picker.findViewById(R.id.tv_select_sure).performClick();
        waitFor(login::isFinishing);
        assertEquals("b-10003", pref("user_id"));
        follow(login, MainActivity.class);
        // user_info is written only after main has started, hence the wait.
        waitFor(() -> !pref("user_info").isEmpty());
        // The merchant's fields sit under the answer's "list" object.
        JsonObject info = JsonParser.parseString(pref("user_info")).getAsJsonObject().getAsJsonObject("list");
        assertEquals("440305", info.get("regionCode").getAsString());
        assertEquals("广东省,深圳市,南山区", info.get("regionName").getAsString());
    }

    @Test
    public void oldMerchantPicksARegionAndANewPassword() {
        LoginActivity login = loginScreen();
        // b-10002 gets a form popup with a region row and two password fields.
        signIn(login, "13800000002", "123456");
        View form = latestPopup().getContentView();
        // The region row opens the picker as a second popup over the form. Its confirm button
        // writes the chosen names back into the form's row.
        form.findViewById(R.id.tv_set_areas).performClick();
        View picker = latestPopup().getContentView();
        pick(picker, 2, 0, 3);
        picker.findViewById(R.id.tv_select_sure).performClick();
        assertEquals("浙江省,杭州市,滨江区", ((TextView) form.findViewById(R.id.tv_set_areas)).getText().toString());
        ((TextView) form.findViewById(R.id.et_set_pwd)).setText("654321");
        ((TextView) form.findViewById(R.id.et_set_pwds)).setText("654321");
        form.findViewById(R.id.bt_select_sure).performClick();
        waitFor(login::isFinishing);
        assertEquals("b-10002", pref("user_id"));

        // The server now holds the new password and no longer counts the merchant as old.
        SharePreUtil.SetShareString(login, "user_id", "");
        LoginActivity again = loginScreen();
        // The same popup reference after the second login means that no setup form was shown.
        PopupWindow before = latestPopup();
        signIn(again, "13800000002", "654321");
        waitFor(again::isFinishing);
        assertEquals(before, latestPopup());
        follow(again, MainActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetAndFillsTheLoginFields() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.login_forget_pwd).performClick();
        // The reset screen is started for a result with request code 1002. It is then built with
        // that intent, as the system would start it.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1002, asked.requestCode);
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, asked.intent).setup().get();
        type(forget, R.id.et_forget_phone, "13800000001");
        forget.findViewById(R.id.btn_forget_code).performClick();
        // The "60s" countdown on the button shows that the code request was accepted.
        waitFor(() -> "60s".equals(text(forget, R.id.btn_forget_code)));
        // The code is read from the server's own record for this phone.
        type(forget, R.id.et_forget_code, MallFixture.server.smsCode("13800000001"));
        type(forget, R.id.et_forget_pwd, "112233");
        type(forget, R.id.et_forget_pwds, "112233");
        forget.findViewById(R.id.btn_forget_sure).performClick();
        waitFor(forget::isFinishing);
        // A reset that succeeds finishes with result code 1003.
        assertEquals(1003, shadowOf(forget).getResultCode());

        // Handing that result back fills the login fields with the phone and the new password.
        shadowOf(login).receiveResult(asked.intent, 1003, shadowOf(forget).getResultIntent());
        assertEquals("13800000001", text(login, R.id.et_login_name));
        assertEquals("112233", text(login, R.id.et_login_pwd));
        ((CheckBox) login.findViewById(R.id.ck)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // The terms panel shown by the login tap is confirmed at once, which sends the login.
        login.findViewById(R.id.btn_pop_sure).performClick();
        waitFor(login::isFinishing);
        assertEquals("b-10001", pref("user_id"));
    }

    @Test
    public void resetCodeGoesToThePhoneOnlyAndTheServerChecksIt() throws Exception {
        // The code request is posted directly, and its answer must not echo the code.
        HttpURLConnection c = (HttpURLConnection) new URL(HandlerCode.getSend).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("tel=13800000001".getBytes(StandardCharsets.UTF_8));
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertFalse(answer, answer.contains(MallFixture.server.smsCode("13800000001")));

        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.et_forget_phone, "13800000001");
        forget.findViewById(R.id.btn_forget_code).performClick();
        waitFor(() -> "60s".equals(text(forget, R.id.btn_forget_code)));
        // A wrong code is typed, so the server refuses the reset and the screen stays open.
        type(forget, R.id.et_forget_code, "1234567");
        type(forget, R.id.et_forget_pwd, "112233");
        type(forget, R.id.et_forget_pwds, "112233");
        forget.findViewById(R.id.btn_forget_sure).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
    }

    @Test
    public void serviceTermsRowOpensTheTermsPopup() {
        LoginActivity login = loginScreen();
        // With the terms already kept, the row shows them at once.
        login.findViewById(R.id.li_login_book).performClick();
        PopupWindow terms = latestPopup();
        assertTrue(terms.isShowing());
        assertTrue(((TextView) terms.getContentView().findViewById(R.id.tv_pop_text)).getText().toString().startsWith(TERMS));
        terms.getContentView().findViewById(R.id.btn_pop_sure).performClick();
        assertFalse(terms.isShowing());

        // Without kept terms the row fetches them first.
        SharePreUtil.SetShareString(login, "book_info", "");
        login.findViewById(R.id.li_login_book).performClick();
        waitFor(() -> latestPopup() != terms);
        assertTrue(latestPopup().isShowing());
        assertTrue(pref("book_info").startsWith(TERMS));
    }

    @Test
    public void sixQuickTapsOnTheTopChooseTheServer() throws Exception {
        LoginActivity login = loginScreen();
        // The taps follow ten idle seconds; the six taps then come with no clock advance between
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        View top = login.findViewById(R.id.li_login_top);
        for (int i = 0; i < 5; i++) {
            top.performClick();
        }
        // Five taps are not enough; the sixth opens the server choice.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        top.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(choice.isShowing());
        // Item 1 is chosen, and the positive button applies it.
        choice.getListView().performItemClick(null, 1, 1);
        // No request is made until the app is pointed back at the server replacement.
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The login address now points at the chosen server, and a toast confirms the switch.
        assertEquals("https://shop.example/app/businessUserController/login", HandlerCode.Login);
        assertEquals("已进入正式环境", ShadowToast.getTextOfLatestToast());
        assertFalse(choice.isShowing());
        repoint();
    }

    @Test
    public void urlSelectDialogStoresTheChoice() throws Exception {
        LoginActivity login = loginScreen();
        // The login screen is passed both as the context and as the second argument.
        UrlSelectDialog.showPopwindow(login, login);
        PopupWindow urls = latestPopup();
        urls.getContentView().findViewById(R.id.tv_url_three).performClick();
        assertFalse(urls.isShowing());
        // The third option is stored as 2, and both the login and the shop addresses switch to its
        // host.
        assertEquals(2, SharePreUtil.GetShareInt(login, "URL_BASE"));
        assertEquals("http://203.0.113.10:8081/juyuan-client/businessUserController/login", HandlerCode.Login);
        assertEquals("http://203.0.113.10:8081/netshop/store.html", HandlerCode.shopH5Home);
        repoint();
    }

    /** The login screen as the launcher start reaches it: splash, service terms kept. */
    private static LoginActivity loginScreen() {
        // setup runs the splash, which keeps the terms.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> !pref("book_info").isEmpty());
        // The two idle seconds exceed the splash's 1500 ms wait, so the login screen has been
        // started before follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return follow(welcome, LoginActivity.class);
    }

    /** Phone and password typed, box ticked, login and the terms panel confirmed; waits for the answer. */
    private static void signIn(LoginActivity login, String tel, String pwd) {
        type(login, R.id.et_login_name, tel);
        type(login, R.id.et_login_pwd, pwd);
        ((CheckBox) login.findViewById(R.id.ck)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        login.findViewById(R.id.btn_pop_sure).performClick();
        waitFor(() -> login.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
    }

    /** Turns the three wheels of a region picker. */
    private static void pick(View picker, int province, int city, int district) {
        ((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(province);
        ((WheelView) picker.findViewById(R.id.id_city)).setCurrentItem(city);
        ((WheelView) picker.findViewById(R.id.id_district)).setCurrentItem(district);
    }

    /** Points the app back at the server replacement, away from the address a choice set. */
    private static void repoint() throws Exception {
        // Restarting the fixture resets HandlerCode to a local address, as the assert checks.
        MallFixture.stop();
        MallFixture.start();
        assertTrue(HandlerCode.Login.startsWith("http://127.0.0.1:"));
    }

    /** A finger tap on the middle of a word of a text view. */
    private static void tapText(TextView view, String word) {
        Layout layout = view.getLayout();
        // indexOf gives -1 when the word is absent, and the tap then lands at the wrong place
        // instead of failing.
        int offset = view.getText().toString().indexOf(word) + word.length() / 2;
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The latest popup of the whole application, whichever screen showed it.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Read from the application's preferences, where the screens keep user_id, user_info and
     * book_info.
     */
    private static String pref(String key) {
        return SharePreUtil.GetShareString(RuntimeEnvironment.getApplication(), key);
    }
}
