package com.brivaro.dbt_pocra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stub.Store;

/** Drives the app's screens as a person would: starts them, types, clicks, waits for the back end. */
public final class Screens {

    private Screens() {
    }

    /** Idles the main looper until the condition holds (responses of the stand-in arrive on it). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** Lets pending requests finish and the main looper run for a while. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the screen (an activity or a page) has had the reply to each request it sent, and laid it out. */
    public static boolean answered(Object screen, View view) {
        Set<?> sent = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "queue"), "mCurrentRequests");
        return sent.isEmpty() && !view.isLayoutRequested();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the screen that the given one starts, and starts it. */
    public static Activity next(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    public static MainActivity loginScreen() {
        MainActivity login = start(MainActivity.class, new Intent());
        // screens started earlier in the test, by any activity, are recorded in one queue
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        return login;
    }

    /** Logs in with a user name and password from the login screen; returns the home it opens. */
    public static Activity login(String userName, String password) {
        MainActivity login = loginScreen();
        type(login, R.id.etUserName, userName);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        return next(login);
    }

    /** Logs a farmer in with the OTP that the stand-in sent; returns the home it opens. */
    public static Activity loginFarmer(String aadhaarOrMobile) {
        MainActivity login = loginScreen();
        type(login, R.id.etUserName, aadhaarOrMobile);
        click(login, R.id.btnOTP);
        waitFor(() -> login.findViewById(R.id.etOTP).getVisibility() == View.VISIBLE);
        type(login, R.id.etOTP, Store.get().one("otps", "UserName", aadhaarOrMobile).get("OTP"));
        click(login, R.id.btnLogin);
        return next(login);
    }

    /** A port that nothing listens on. */
    public static String unusedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    /** Takes the steps with the stand-in out of reach, so that each request they send fails; returns what they return. */
    public static <T> T unreachable(Callable<T> steps) throws Exception {
        String http = System.getProperty("http.proxyPort");
        String https = System.getProperty("https.proxyPort");
        String closed = unusedPort();
        System.setProperty("http.proxyPort", closed);
        System.setProperty("https.proxyPort", closed);
        try {
            return steps.call();
        } finally {
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
    }
}
