/*
 * Base class for the app's Robolectric tests. Before each test it starts a CouponServer on the
 * data file named by the coupons property, or the default, and points the JVM's HTTP proxy
 * settings at it. After each test it stops the server and sets Billing back to unpaid. The helpers
 * drive the UI: start builds a MainActivity, signUp and login type into the login fields and
 * click, idleUntil pumps the main looper until a condition holds, and the rest read rows, icons,
 * dialogs and shown texts. Tests must call start before any helper that uses activity.
 */
package com.apps.melobet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import billing.Billing;
import couponserver.CouponServer;

/** Runs MainActivity in Robolectric against the stub coupon server, as the start does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public abstract class AppTest {
    /**
     * A new server per test, so users, credits and purchases never carry over between tests.
     */
    protected CouponServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new CouponServer(System.getProperty("coupons", "stubs/coupons.json"));
        // With the proxy at the server's port, ServerConnection's HTTP requests reach CouponServer
        // whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
        // Paying is static state, so it is reset here to keep one test's setPaying(true) from
        // reaching the next.
        Billing.setPaying(false);
    }

    protected MainActivity start() {
        // Each call builds a new activity through create, start and resume; the preferences
        // persist within a test, so a second start sees a user logged in earlier.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Runs the main looper until the answers of the app's AsyncTasks show what is asked. */
    protected void idleUntil(Callable<Boolean> shown) throws Exception {
        // Gives up after 10 seconds; the assertion then fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        // The looper is idled once before the first check, so idleUntil(() -> true) still runs
        // pending main-thread work for 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        while (!shown.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep lets background task threads and the server move on before the next
            // idle delivers their results.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Signs up through the login screen. */
    protected void signUp(String name, String pass) throws Exception {
        type(R.id.username, name);
        type(R.id.mail, name + "@example.com");
        type(R.id.password, pass);
        activity.findViewById(R.id.signup).performClick();
        // Waits for the server to record the user, not for anything on screen.
        idleUntil(() -> server.user(name) != null);
    }

    /** Signs up and logs in through the login screen, and waits for the coupon list. */
    protected void login(String name, String pass, int credits) throws Exception {
        signUp(name, pass);
        // Credits are set on the server's record before the login click, so the login answer
        // carries them into the preferences.
        server.user(name).ticket = credits;
        activity.findViewById(R.id.login).performClick();
        // Done once the coupon list has at least one row.
        idleUntil(() -> list() != null && list().getChildCount() > 0);
    }

    protected void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected SharedPreferences preferences() {
        return activity.getSharedPreferences(activity.getString(R.string.preferences), Context.MODE_PRIVATE);
    }

    /** The image that a row of the coupon list shows: lock, open lock, tick or cross. */
    protected int icon(int position) {
        // A row that is not laid out has no view holder, so only positions on the 800dp-high
        // screen can be read.
        ImageView locked = list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.locked);
        return shadowOf(locked.getDrawable()).getCreatedFromResId();
    }

    protected RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    protected void tapRow(int position) {
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling lets the dialog or fragment change that the click starts appear before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Dialog dialog() {
        // The latest dialog created, even if it has been dismissed since.
        return ShadowDialog.getLatestDialog();
    }

    /** The texts that the screen shows: each shown TextView's text, or its hint while empty. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view contributes nothing, and neither do its children.
        if (!view.isShown()) return texts;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint, e.g. an empty username field yields the field's hint
            // text.
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) texts.add(shown.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first in child order, so the list follows the order of the layout.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected List<String> screen() {
        return texts(activity.getWindow().getDecorView());
    }
}
