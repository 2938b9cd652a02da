package com.gallerel.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.demo.GameActivity;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.ui.GalleRelSplashActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Boots the app as the host does (process name = package name, Application from the manifest),
 * with the backend stand-in listening, and drives screens as a person does.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {
    public static final String PACKAGE = "com.gallerel.demo";
    private static BackendServer server;
    protected Application app;
    protected GameActivity game;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void bootApp() throws Exception {
        if (Boolean.getBoolean("gallerel.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        // Another test run on this machine may hold the port: wait until it is free.
        for (int i = 0; server == null; i++) {
            try {
                server = BackendServer.start(18080);
            } catch (java.net.BindException e) {
                if (i > 1200) throw e;
                Thread.sleep(500);
            }
        }
        Process helper = new ProcessBuilder("bash", "-c", "exec -a " + PACKAGE + " cat").start();
        try {
            ShadowProcess.setPid((int) helper.pid());
            app = RuntimeEnvironment.getApplication();
        } finally {
            helper.destroy();
        }
        GameActivity.events.clear();
    }

    /** Runs this while the backend stand-in is stopped, as if the network were down. */
    protected static void serverDown(Runnable whileDown) {
        server.stop();
        try {
            whileDown.run();
        } finally {
            try {
                server = BackendServer.start(18080);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    @After
    public void closeScreens() {
        idle();
    }

    /** Runs the main looper until it has nothing due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while background threads (network, timers) work, until cond holds. */
    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // The looper's clock moves on with the wall clock, so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        idle();
        return cond.getAsBoolean();
    }

    /** Waits until the game's callbacks have reported an event that starts with prefix. */
    public static String waitEvent(String prefix, long timeoutMs) {
        waitFor(() -> findEvent(prefix) != null, timeoutMs);
        return findEvent(prefix);
    }

    public static String findEvent(String prefix) {
        for (String e : GameActivity.events) {
            if (e.startsWith(prefix)) return e;
        }
        return null;
    }

    /** The launcher splash, then the game activity it hands over to, up to the SDK's init result. */
    protected GameActivity startGame() {
        start(GalleRelSplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent next = waitNextStarted(10000);
        game = (GameActivity) start(next);
        waitEvent("init", 15000);
        // When the main thread was busy past the splash's next 2.5 s tick, that tick opened the game a second time.
        while (shadowOf(app).peekNextStartedActivity() != null
                && next.getAction().equals(shadowOf(app).peekNextStartedActivity().getAction())) {
            shadowOf(app).getNextStartedActivity();
        }
        return game;
    }

    /**
     * Waits until the online check that each login sends at once has reached the backend and had its
     * answer: a check that came in after a logout would find its token revoked and show the
     * token-invalid dialog.
     */
    protected static void waitLoginOnlineCheck() {
        waitFor(() -> {
            synchronized (BackendServer.LOG) {
                return BackendServer.LOG.lastIndexOf("sdk.user.online.inspect") > BackendServer.LOG.lastIndexOf("sdk.subaccount.login");
            }
        }, 10000);
        waitFor(() -> false, 300);
    }

    /** Marks the order paid in the backend stand-in, as a payment would: the stand-in itself never does. */
    protected static void markPaid(String sdkOrderNo) {
        Map<String, JsonObject> orders = ReflectionHelpers.getStaticField(BackendServer.class, "orders");
        synchronized (ReflectionHelpers.<Object>getStaticField(BackendServer.class, "LOCK")) {
            orders.get(sdkOrderNo).addProperty("status", 2);
        }
    }

    /** GalleRel.logout as the game calls it, once the login's online check is done. */
    protected static void logout() {
        waitLoginOnlineCheck();
        com.gallerel.open.GalleRel.getInstance().logout();
    }

    /** The next activity any screen started, or null when none was started within the time. */
    public Intent waitNextStarted(long timeoutMs) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
        return found[0];
    }

    /** Creates, starts and resumes the activity that the intent names (explicitly or by its action). */
    public Activity start(Intent intent) {
        String cls;
        if (intent.getComponent() != null) {
            cls = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            cls = info.activityInfo.name;
        }
        try {
            return start(Class.forName(cls).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /** Starts the next started activity, which must be of the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Class<T> cls, long timeoutMs) {
        Intent intent = waitNextStarted(timeoutMs);
        if (intent == null) throw new AssertionError("no activity started, expected " + cls.getSimpleName());
        Activity a = start(intent);
        if (!cls.isInstance(a)) throw new AssertionError("started " + a.getClass().getName() + ", expected " + cls.getName());
        return (T) a;
    }

    /** Hands the finished child's result to the activity that started it for a result. */
    public static void deliverResult(Activity parent, Activity child, Intent request) {
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    public static View find(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        return id == 0 ? null : a.findViewById(id);
    }

    public static void type(Activity a, String idName, String text) {
        ((EditText) find(a, idName)).setText(text);
    }

    public static void click(Activity a, String idName) {
        View v = find(a, idName);
        if (v == null) throw new AssertionError("no view " + idName);
        v.performClick();
        idle();
    }

    public static String string(String name) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }

    /** The texts a person sees on the screen, in tree order. */
    public static String screenText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) sb.append('[').append(t).append(']');
            else if (h != null && h.length() > 0) sb.append("[hint:").append(h).append(']');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
