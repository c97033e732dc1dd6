/*
 * Gives every test class a fresh app state and its own HomeService server, plus helpers that act
 * on activities the way a user would. startServer clears static state that would otherwise carry
 * from one test to the next, then starts the server and routes the app's traffic through it;
 * stopServer resets the payment flag and stops the server. Tests chain launch, next and startApp
 * to follow the activities the app starts, use click and type on real views, and call waitFor
 * whenever a result depends on a network answer.
 */
package com.calnonor.intelligent.communit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import replacement.HomeService;

/** Starts the replacement server for each test and drives the app the way a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Created anew in startServer; tests read and change its tables to check or shape what the app
     * sees.
     */
    protected HomeService server;

    @Before
    public void startServer() throws Exception {
        // SpManager keeps its first SharedPreferences in a static field; each test has a new application
        java.lang.reflect.Field instance = SpManager.class.getDeclaredField("instance");
        // Clearing the field makes the next getInstance bind to this test's application.
        instance.setAccessible(true);
        instance.set(null, null);
        // so is the double-tap guard's last tap, while each test's clock starts anew
        java.lang.reflect.Field last = com.calnonor.intelligent.communit.utils.ViewUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Long.MIN_VALUE / 2 puts the last tap far in the past so the first click is let through,
        // and halving it keeps the current time minus this value within the long range.
        last.setLong(null, Long.MIN_VALUE / 2);
        server = HomeService.start().useAsProxy();
    }

    @After
    public void stopServer() {
        // The payment flag is set through a static call, so it would otherwise carry into the next
        // test.
        com.alipay.sdk.pay.AlipayManager.setPaid(false);
        if (server != null) server.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    protected void waitFor(BooleanSupplier condition) {
        // A limit of 15 s of wall-clock time; each pass drains the main looper, tests the
        // condition, then sleeps 20 ms so that background threads can deliver.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 15 s");
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume, so its views are ready when
        // it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity that `from` started last must be `cls`; it is launched with that intent. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        // Taking the intent also removes it, so a second call for the same start fails the null
        // check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /** The launcher activity, then Guide or Main as the app decides. */
    protected Activity startApp() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        // 1.5 s of looper time lets WelcomeActivity's delayed start take place.
        idle(1500);
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(intent);
        try {
            // The target is launched with the very intent WelcomeActivity sent, so its extras
            // reach it.
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected SpManager sp() {
        return SpManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Logs in through LoginActivity's own form and waits for the session. */
    protected MainActivity loginAs(String phone, String password) {
        sp().setGuideShow(true);
        startApp();
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_phone_et, phone);
        type(login, R.id.login_password_et, password);
        click(login, R.id.login_btn);
        waitFor(() -> sp().isLogin());
        // A fresh MainActivity is returned so that its views reflect the stored session.
        return launch(MainActivity.class, null);
    }

    /** The seeded user with a bound house (binding itself is tested in HomeTest). */
    protected MainActivity loginWithHouse() {
        MainActivity main = loginAs("13800000001", "123456");
        sp().setBindingHouse(true);
        return main;
    }

    protected void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        // Idling after the click runs the work the click posted to the main looper, but it does
        // not wait for network answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
