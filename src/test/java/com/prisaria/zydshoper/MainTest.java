/*
 * Drives MainActivity under Robolectric against the mall server that MallFixture starts before
 * each test and stops after; native graphics let downloaded images be checked pixel by pixel. Most
 * tests begin with MallFixture.loggedIn, which seeds user_id, passes through LoginActivity and
 * waits until the user info and account are cached. The tests then click views and read the next
 * started activity or the latest dialog from the shadows. Answers that arrive later are awaited
 * with MallFixture.waitFor, which runs the main looper while real time passes. Global state a test
 * changes (the Pgyer build, the default uncaught-exception handler, the security manager) is put
 * back in tearDown or a finally block.
 */
package com.prisaria.zydshoper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.pgyer.pgyersdk.PgyerSDKManager;
import com.pgyer.pgyersdk.model.CheckSoftModel;
import com.prisaria.zydshoper.activity.Access_bank_ardsActivity;
import com.prisaria.zydshoper.activity.BuyPActivity;
import com.prisaria.zydshoper.activity.CrashDialog;
import com.prisaria.zydshoper.activity.EditUserActivity;
import com.prisaria.zydshoper.activity.IntegralActivity;
import com.prisaria.zydshoper.activity.Integral_Unit_Activity;
import com.prisaria.zydshoper.activity.LoginActivity;
import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.activity.MoneyActivity;
import com.prisaria.zydshoper.activity.ReceiveActivity;
import com.prisaria.zydshoper.activity.Recommend_Activity;
import com.prisaria.zydshoper.activity.ScoreActivity;
import com.prisaria.zydshoper.activity.SendPActivity;
import com.prisaria.zydshoper.application.App;
import com.prisaria.zydshoper.server.DemoPushService;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.utils.UpdateManager;
import com.prisaria.zydshoper.view.XyActivity;
import com.prisaria.zydshoper.view.YsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/** The main screen, its Home and Me tabs, the crash report and the two update checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
    /** The seeded shop photo is orange; the placeholder is blue; the QR code is dark. */
    private static final int SHOP_PHOTO = 0xFFE67E22;
    /**
     * Grants permissions and seeds preferences. Activities started from the application context,
     * such as CrashDialog, are read through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test: starts or joins the server, then resets Picasso's singleton,
     * FileProvider's cache and the fast-click clock, so no test sees another's leftovers.
     */
    @Before
    public void setUp() throws Exception {
        MallFixture.start();
    }

    @After
    public void tearDown() {
        // Clears any build a test published, so later tests find no Pgyer update and the home tab
        // opens no dialog.
        PgyerSDKManager.publishBuild(null);
        MallFixture.stop();
    }

    // User info and account cached, tabs by tap and swipe, the back key, the push alias.
    @Test
    public void mainScreenLoadsTheAccountSwitchesTabsAndBindsThePushAlias() {
        // Grants phone state and storage before the activity starts; the location permission is
        // not granted, so its prompt is left for loggedIn to remove.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears any alias left from an earlier test, so the alias check below proves that this
        // start bound it.
        PushManager.getInstance().bindAlias(app, null);
        MainActivity main = MallFixture.loggedIn("b-10001");
        // The alias is the user id with the hyphen turned into an underscore: b-10001 becomes
        // b_10001.
        assertEquals("b_10001", PushManager.getInstance().getAlias());
        assertEquals(DemoPushService.class, PushManager.getInstance().getPushServiceClass());
        // loggedIn only waited for these entries to be non-empty; these checks prove they hold the
        // server's answers.
        assertTrue(SharePreUtil.GetShareString(main, "user_info").contains("示例小店"));
        assertTrue(SharePreUtil.GetShareString(main, "user_AccountInfo").contains("1500.00"));

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager_content);
        main.findViewById(R.id.txt_menu_bottom_shop).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.txt_menu_bottom_shop).isSelected());
        // Changing the page directly, with no tab click, must still move the selection, so the tab
        // state follows the pager itself.
        pager.setCurrentItem(2);
        assertTrue(main.findViewById(R.id.txt_menu_bottom_me).isSelected());
        assertFalse(main.findViewById(R.id.txt_menu_bottom_shop).isSelected());

        // On a tab other than home, the first back key returns to page 0 and does not leave.
        back(main);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.txt_menu_bottom_home).isSelected());
        // On the home tab, one back press only shows the exit toast; the activity must not finish.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    // The shop, its photo and balances from the server; each of the seven buttons opens its
    // screen; no published build, no update dialog.
    @Test
    public void homeTabShowsTheShopAndOpensItsScreens() {
        MainActivity main = MallFixture.loggedIn("b-10001");
        assertEquals("示例小店", text(main, R.id.tv_shop_name));
        assertEquals("ID:13800000001", text(main, R.id.tv_shop_id));
        // Polls until Picasso has delivered the seeded 48-pixel photo; the placeholder fails the
        // colour test.
        waitForPhoto((ImageView) main.findViewById(R.id.iv_shop_photo));
        // The cached account holds 1500.00, but the screen shows it without decimals.
        assertEquals("1500", text(main, R.id.tv_money_value));
        assertEquals("320", text(main, R.id.tv_home_integral));
        assertEquals("3", text(main, R.id.tv_integral_unit));
        assertEquals("800", text(main, R.id.tv_home_score_p));
        // tearDown cleared the Pgyer build, so the start must not open any update dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // buttons and screens are parallel arrays: tapping buttons[i] must start screens[i].
        int[] buttons = {R.id.btn_money_sure, R.id.btn_receive_sure, R.id.rl_home_integral, R.id.rl_integral_unit,
                R.id.rl_money_value, R.id.btn_home_buy_p, R.id.btn_home_send_p};
        Class<?>[] screens = {MoneyActivity.class, ReceiveActivity.class, IntegralActivity.class,
                Integral_Unit_Activity.class, ScoreActivity.class, BuyPActivity.class, SendPActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // A newer build published through Pgyer shows the update dialog, which leads to the download page.
    @Test
    public void publishedNewerBuildShowsTheUpdateDialog() {
        // Build 4 is above the installed version code (3, as the last test states), so the start
        // must offer the update with this note.
        PgyerSDKManager.publishBuild(new CheckSoftModel(4, "修复已知问题"));
        MainActivity main = MallFixture.loggedIn("b-10001");
        // The dialog opens during the activity's start, so it already exists when loggedIn
        // returns.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复已知问题", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click left on the main looper before the started view intent is read.
        idle();
        assertEquals("https://www.pgyer.com/4Dbo", shadowOf(main).getNextStartedActivity().getDataString());
    }

    // The Me tab's profile, QR code dialog, links, and logout through ExitScoreDialog.
    @Test
    public void meTabShowsTheProfileItsLinksAndLogsOut() {
        MainActivity main = MallFixture.loggedIn("b-10001");
        main.findViewById(R.id.txt_menu_bottom_me).performClick();
        assertEquals("示例小店", text(main, R.id.tv_shop_name));
        assertEquals("ID:13800000001", text(main, R.id.tv_shop_uid));
        // The Me tab shows the same seeded photo in its own image view.
        waitForPhoto((ImageView) main.findViewById(R.id.imageView));

        main.findViewById(R.id.personal_qucode).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        // The QR bitmap may arrive later; the test waits for a 64-pixel image whose centre pixel
        // has the dark module colour.
        waitForImage((ImageView) qr.findViewById(R.id.qrimg), 64, 0xFF222222);
        qr.findViewById(R.id.closebtn).performClick();
        assertFalse(qr.isShowing());

        int[] links = {R.id.yhxy, R.id.ys, R.id.personal_information, R.id.bank_card, R.id.recommend};
        Class<?>[] screens = {XyActivity.class, YsActivity.class, EditUserActivity.class,
                Access_bank_ardsActivity.class, Recommend_Activity.class};
        // Kept outside the loop so that afterwards it holds the recommend row's intent, whose pid
        // extra is the referrer from the user info.
        Intent next = null;
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        assertEquals("b-10003", next.getStringExtra("pid"));

        main.findViewById(R.id.btn_unlogin_sure).performClick();
        // Cancelling the logout dialog must leave user_id in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        idle();
        assertEquals("b-10001", SharePreUtil.GetShareString(main, "user_id"));
        main.findViewById(R.id.btn_unlogin_sure).performClick();
        // The exit button clears user_id to an empty string, finishes the activity and starts
        // LoginActivity; follow checks that last step.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        idle();
        assertEquals("", SharePreUtil.GetShareString(main, "user_id"));
        assertTrue(main.isFinishing());
        MallFixture.follow(main, LoginActivity.class);
    }

    // First start after a login (user info not cached yet, its answer still on the way):
    // the QR code and referrer rows wait for it; the failed answer then leads back to login.
    @Test
    public void meTabRowsWaitForTheUserInfo() throws Exception {
        // Only user_id is seeded, not user_info, so MainActivity must fetch the user info itself,
        // as on a first start after login.
        SharePreUtil.SetShareString(app, "user_id", "b-10001");
        MainActivity main;
        // The socket is bound but never accepts a request, so the user info request gets no answer
        // while the try block runs and the rows are tried while it is pending.
        try (ServerSocket silent = new ServerSocket(0)) {
            HandlerCode.getUSERINFO = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Drains every started activity, including the location prompt, so the null check
            // below sees only what the row taps start.
            while (shadowOf(main).getNextStartedActivity() != null) {
                // the start's location prompt
            }
            main.findViewById(R.id.txt_menu_bottom_me).performClick();
            main.findViewById(R.id.personal_qucode).performClick();
            main.findViewById(R.id.recommend).performClick();
            // Without the user info, neither the QR dialog nor the referrer screen may open.
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Closing the socket makes the pending request fail; MainActivity then finishes on its way
        // back to login.
        MallFixture.waitFor(main::isFinishing);
    }

    // After App.init an uncaught exception opens CrashDialog, which sends the report and
    // closes the app. The app's System.exit is refused for the test, so the JVM lives on.
    @Test
    public void uncaughtExceptionIsReportedThroughCrashDialog() {
        MainActivity main = MallFixture.loggedIn("b-10001");
        // Kept so that finally can restore it whatever happens.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Android's runtime always has a default handler, which App.init's CrashHandler keeps.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> fail("the platform's handler was reached"));
        // App.init must run after the handler above is set, so that the handler becomes the one
        // CrashHandler keeps; the test fails if a crash is ever passed on to it.
        App.init();
        // From here System.exit throws a SecurityException whose message is exit, which is what
        // exits() looks for.
        System.setSecurityManager(new NoExit());
        try {
            // Calls the installed handler directly, as the runtime would for an uncaught
            // exception. Before exiting, it must finish the activity, kill the process and start
            // CrashDialog.
            exits(() -> Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));
            assertTrue(main.isFinishing());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            // CrashDialog is started from the application context, so its intent is read from the
            // application's shadow; the error extra carries the exception's string form.
            Intent report = shadowOf(app).getNextStartedActivity();
            assertEquals(CrashDialog.class.getName(), report.getComponent().getClassName());
            assertTrue(report.getStringExtra("error").contains("IllegalStateException: boom"));

            // Creating CrashDialog from that intent makes it send the report; the server's record
            // holds the kept user_id and the message.
            CrashDialog crash = Robolectric.buildActivity(CrashDialog.class, report).setup().get();
            MallFixture.waitFor(() -> !MallFixture.server.crashReports().isEmpty());
            Map<String, String> sent = MallFixture.server.crashReports().get(0);
            assertEquals("b-10001", sent.get("user_id"));
            assertTrue(sent.get("error_description").contains("boom"));
            // The loading view turns GONE once the send has an answer. The quit button is then
            // found by its text, not by an id.
            MallFixture.waitFor(() -> crash.findViewById(R.id.loading).getVisibility() == View.GONE);
            ArrayList<View> quit = new ArrayList<>();
            crash.getWindow().getDecorView().findViewsWithText(quit, "退出程序", View.FIND_VIEWS_WITH_TEXT);
            // The click handler's System.exit is refused; the SecurityException reaches exits(),
            // possibly wrapped.
            exits(() -> quit.get(0).performClick());
            assertTrue(crash.isFinishing());
        } finally {
            // Restored even when an assertion fails, so other tests never run with System.exit
            // blocked or with the failing handler installed.
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    // The server's newer version (4 > installed 3) shows the update dialog; the same
    // version shows nothing.
    @Test
    public void serverVersionNewerShowsUpdateDialogSameShowsNothing() {
        MainActivity main = MallFixture.loggedIn("b-10001");
        // Constructing an UpdateManager with askUpdate starts the server version check; the object
        // is not kept.
        new UpdateManager(main, UpdateManager.askUpdate, null);
        MallFixture.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's label names the server's release.
        assertTrue(((TextView) dialog.findViewById(R.id.tvNewServerCode)).getText().toString().startsWith("1.3版本"));

        // Raising the installed versionCode to 4 makes it equal to the server's, so the second
        // check must show nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 4;
        new UpdateManager(main, UpdateManager.askUpdate, null);
        // Nothing appears, so there is no event to wait for. The test instead runs the looper for
        // 1.5 s of real time, then requires that the latest dialog is still the first one.
        final long answered = System.currentTimeMillis() + 1500;
        MallFixture.waitFor(() -> System.currentTimeMillis() > answered);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Waits until the view shows the shop photo from the server. */
    private static void waitForPhoto(ImageView view) {
        waitForImage(view, 48, SHOP_PHOTO);
    }

    /** Waits until the view shows an image of the given width and centre colour. */
    private static void waitForImage(ImageView view, int width, int centre) {
        // Each poll moves the looper clock 100 ms here plus 10 ms in waitFor, so the next batch of
        // at most 200 ms comes within two polls.
        MallFixture.waitFor(() -> {
            // Picasso hands its images over in batches, 200 ms apart on the looper clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // The centre is at (width/2, width/2), (24, 24) for the 48-pixel photo; the
            // placeholder fails on colour and any other image fails on width.
            return shown.getWidth() == width && shown.getPixel(width / 2, width / 2) == centre;
        });
    }

    private static void idle() {
        // Runs every task due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(MainActivity main) {
        // Only ACTION_DOWN is sent; both back-key checks above rely on that event alone.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Runs the step, which must end in the app's System.exit. */
    private static void exits(Runnable step) {
        // If the step returns, fail() throws an AssertionError; that is not a RuntimeException, so
        // it escapes the catch below.
        try {
            step.run();
            fail("the app did not exit");
        } catch (RuntimeException e) {
            Throwable exit = e; // a click handler's exit comes wrapped
            // Walks the cause chain until a throwable with the message exit turns up or the chain
            // ends. A wrapped SecurityException is found through its wrapper's cause.
            while (exit.getCause() != null && !"exit".equals(exit.getMessage())) {
                exit = exit.getCause();
            }
            assertEquals("exit", exit.getMessage());
        }
    }

    /** Refuses System.exit and allows everything else. */
    private static class NoExit extends SecurityManager {
        /**
         * The only refusal; the test relies on exit, the message, which exits() matches.
         */
        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit");
        }

        /**
         * Both checkPermission overrides allow everything, so reflection, files and sockets work
         * as they do with no manager installed.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }
}
