package com.prisaria.zydshoper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.prisaria.zydshoper.activity.LoginActivity;
import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import mallserver.MallServer;

/**
 * For the tests and StartApp: starts the mall server replacement in-process (or takes the one
 * that -Dserver=http://127.0.0.1:PORT/juyuan-client names), points the app at it through its
 * settings, waits on the main looper for the app's answers and draws screens to PNG files.
 */
public final class MallFixture {
    /**
     * Null when -Dserver names a server; tests that read SMS codes or crash reports need the
     * in-process one.
     */
    public static MallServer server;
    private static String base;

    private MallFixture() {
    }

    /** Starts the server (unless -Dserver names one) and points HandlerCode at it. */
    public static void start() throws IOException {
        // The base must end with MallServer.CONTEXT, since online() cuts it off to get the root.
        base = System.getProperty("server", "");
        if (base.isEmpty()) {
            // Port 0 takes any free port, so runs do not collide.
            server = MallServer.start(0);
            base = server.getBaseUrl();
        }
        online(true);
        // What the app's process keeps for good is new in each test: its folders, its Picasso.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        // The Picasso singleton holds the previous test's context and cache; null makes the next
        // use build a new one.
        setStatic(Picasso.class, "singleton", null);
        allowNextClick();
    }

    /**
     * Points the app at the server, or (false) at a closed port of this machine, where its
     * requests fail as they do with no network.
     */
    public static void online(boolean on) {
        String url = on ? base : "http://127.0.0.1:1" + MallServer.CONTEXT;
        // The URL without CONTEXT at its end, used for the H5 pages and the bank card info.
        String root = url.substring(0, url.length() - MallServer.CONTEXT.length());
        HandlerCode.BaseUrl = url;
        HandlerCode.BaseH5Url = root;
        // Called after BaseUrl is set, so the request URLs built from it follow the new base.
        HandlerCode.initUrl();
        // Set after initUrl and from the root, not from BaseUrl.
        HandlerCode.getBankCardInfo = root + MallServer.CARD_INFO;
    }

    /** Lets the next tap through the 2 s guard of HandlerCode.isFastClick (a static clock). */
    public static void allowNextClick() {
        // With 0, any tap counts as more than 2 s after the last one.
        setStatic(HandlerCode.class, "lastClickTime", 0L);
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            // Nulled so a later stop without start does nothing and no test reads a stopped
            // server.
            server = null;
        }
    }

    /**
     * Runs the main looper until the condition holds (the app's requests answer on it), moving
     * its clock on as real time passes, so that delayed work (Picasso's batches) runs too.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Fails after 15 s of real time if the condition never holds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Looper time advances 10 ms for every 10 ms slept, keeping delays on it in step with
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the answer posted along with the change the condition saw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that `from` started next, which must be of the given class, created and resumed. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the intent off the list, so a second follow sees the next start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * The app's start for a merchant kept logged in (user_id in the preferences): the login
     * screen hands on to MainActivity, which loads the user info and the account.
     */
    public static MainActivity loggedIn(String uid) {
        SharePreUtil.SetShareString(RuntimeEnvironment.getApplication(), "user_id", uid);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final MainActivity main = follow(login, MainActivity.class);
        // Its start asks for the location permission; the prompt, a started activity, is left unanswered
        // and taken off the started list.
        Intent prompt = shadowOf(main).peekNextStartedActivity();
        // Only the permission prompt is removed; any other start stays for the caller to check.
        if (prompt != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(prompt.getAction())) {
            shadowOf(main).getNextStartedActivity();
            // The prompt sits on the for-result list as well and is taken off there too.
            shadowOf(main).getNextStartedActivityForResult();
        }
        // Both the user info and the account must be cached before the screen counts as started.
        waitFor(() -> !SharePreUtil.GetShareString(main, "user_info").isEmpty()
                && !SharePreUtil.GetShareString(main, "user_AccountInfo").isEmpty());
        return main;
    }

    /** Draws a window (an activity's or a dialog's decor view) to target/screens/NAME.png. */
    public static void snap(View decor, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        // At least 1 px each way, because a bitmap cannot be created with a zero size, as with a
        // window not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
