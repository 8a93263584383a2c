package com.brasanor.linked.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.brasanor.linked.util.MyPrefs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import webservice.SchoolServer;

/**
 * The host's part for every test: the web-service stand-in (started once, reset to its seed for
 * each test), the billing stand-in bound as the store would be, and the user's taps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static SchoolServer server;
    BillingStandIn billing = new BillingStandIn();

    @Before
    public void setUpHost() {
        if (server == null) {
            server = SchoolServer.start();
            System.setProperty("service.url", server.url());
        }
        server.reset();
        MyPrefs.prefs = null;
        MyPrefs.edit = null;
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "BillingStandIn"), billing);
    }

    static final ProxySelector DIRECT = ProxySelector.getDefault();
    static HttpServer network;

    /**
     * From now on every request goes through a network that answers it with this body, as a
     * gateway's error page would, or refuses the connection when the body is null.
     */
    void networkAnswers(String body) throws IOException {
        networkBack();
        InetSocketAddress at;
        if (body == null) {
            try (ServerSocket closed = new ServerSocket(0)) {
                at = new InetSocketAddress("127.0.0.1", closed.getLocalPort());
            }
        } else {
            network = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            network.createContext("/", ex -> {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            });
            network.start();
            at = network.getAddress();
        }
        Proxy proxy = new Proxy(Proxy.Type.HTTP, at);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return java.util.Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** Requests reach the web service again. */
    @After
    public void networkBack() {
        ProxySelector.setDefault(DIRECT);
        if (network != null) {
            network.stop(0);
            network = null;
        }
    }

    /** Runs the main looper until the condition holds, within ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.yield();
        }
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the screen that the app started last, as the system would, once it has been started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> screen) {
        waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return intent != null && intent.getComponent().getClassName().equals(screen.getName());
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Signs in through the launcher and opens the main screen with its inbox loaded. */
    static MainFragmentActivity signIn(String email, String password) {
        Activity launcher = Robolectric.buildActivity(ParentsTeachdersSelectionActivity.class).setup().get();
        type(launcher, R.id.txtEmail, email);
        type(launcher, R.id.txtPassword, password);
        tap(launcher.findViewById(R.id.btnSignIn));
        MainFragmentActivity main = next(MainFragmentActivity.class);
        waitFor(() -> inbox(main).messagesGrid != null);
        return main;
    }

    /** Logs out from Settings, as a user does before another one signs in on the same phone. */
    static void logOut(MainFragmentActivity main) {
        tap(main.findViewById(R.id.btnMainMenu));
        tap(main, "Settings");
        waitFor(() -> find(main.getWindow().getDecorView(), "Log out") != null);
        tap(main, "Log out");
        next(ParentsTeachdersSelectionActivity.class);
    }

    static MessagesFragment inbox(MainFragmentActivity main) {
        return (MessagesFragment) main.getSupportFragmentManager().findFragmentByTag("MessagesFregment");
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view that shows this text. */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no view shows " + text);
        }
        tap(view);
    }

    /** Taps as a finger does: a touch down and up at the middle of the view's place, sent to its window. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A list's row takes the tap when its pressed state ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that the screen shows. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
