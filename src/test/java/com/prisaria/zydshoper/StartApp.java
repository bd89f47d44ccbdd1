/*
 * Runs the app's cold start under Robolectric with native graphics. The mall fixture starts before
 * the test and stops after it. The test launches the welcome activity from a launcher intent and
 * lets the main looper run three seconds of queued work. It then snaps the welcome screen, the
 * login screen and the dialog over it, in that order.
 */
package com.prisaria.zydshoper;

import android.content.Intent;

import com.prisaria.zydshoper.activity.LoginActivity;
import com.prisaria.zydshoper.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, against the server replacement, follows the splash to
 * the login screen and writes a picture of each screen to target/screens/.
 * Run: mvn -q test -Dtest=StartApp [-Dserver=http://127.0.0.1:8081/juyuan-client]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Before
    public void setUp() throws Exception {
        MallFixture.start();
    }

    @After
    public void tearDown() {
        MallFixture.stop();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.prisaria.zydshoper", WelcomeActivity.class.getName());
        // setup() takes the activity through create, start and resume, so its views exist before
        // the first snapshot.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        MallFixture.snap(welcome.getWindow().getDecorView(), "1-welcome");
        // Robolectric's main looper runs delayed tasks only when its clock is moved on, so login
        // is reached only after this.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LoginActivity login = MallFixture.follow(welcome, LoginActivity.class);
        MallFixture.snap(login.getWindow().getDecorView(), "2-login");
        // getLatestDialog is null if no dialog was shown, and then this line throws.
        MallFixture.snap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "3-privacy");
        System.out.println("screens written to target/screens/");
    }
}
