package com.beltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import standin.server.StandInServer;

/**
 * Base of the job tests: one stand-in server for the whole run (outside the sandbox), its state
 * reset before each test, and helpers to wait for background work and to follow started screens.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected static final String SERVER = "http://127.0.0.1:18080/";
    protected Application app;

    @Before
    public void startServer() {
        if (System.getProperty("standin.running") == null) {
            StandInServer.start(18080);
            System.setProperty("standin.running", "1");
        }
        StandInServer.reset();
        PlatformGeocoder.found = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            SystemClock.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the activity starts a screen of the given class, without creating it. */
    protected static Intent started(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName() + " to start", () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            while (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getClassName().equals(screen.getName()))) {
                intent = shadowOf(from).getNextStartedActivity();
            }
            found[0] = intent;
            return intent != null;
        });
        return found[0];
    }

    /** Waits until the activity starts a screen of the given class, then creates that screen. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in as a seeded user the way a successful sign-in leaves the app. */
    protected void signedInAs(String nama, String email, String kode, String kontak) {
        new SessionManager(app).saveSession(kontak, nama, email, kode, SERVER + "gambar/" + kode + ".png");
        app.getSharedPreferences("cek", Context.MODE_PRIVATE).edit()
                .putString("kodeUser", kode).putString("jk", "Bapak").commit();
    }

    /** The stand-in's stored item of the named list whose key has this value. */
    protected static JSONObject serverItem(String name, String key, String value) throws Exception {
        Field state = StandInServer.class.getDeclaredField("state");
        state.setAccessible(true);
        JSONArray items = new JSONObject(state.get(null).toString()).getJSONArray(name);
        for (int i = 0; ; i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) return items.getJSONObject(i);
        }
    }

    /** Calls the stand-in server directly, as the driver's app or a test would. */
    protected static JSONObject server(String path, String... keyValues) {
        try {
            StringBuilder query = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                query.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path + "?" + query).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return new JSONObject(out.toString("UTF-8"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Stops the stand-in and answers every request on its port with this body, as a broken backend
     * would. Afterwards: {@code broken.stop(0); StandInServer.start(18080);}
     */
    protected static HttpServer answering(String body) throws IOException {
        return answering(path -> body);
    }

    /** As answering(body), with the body chosen by the request's path. */
    protected static HttpServer answering(Function<String, String> bodyForPath) throws IOException {
        StandInServer.stop();
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        broken.createContext("/", ex -> {
            byte[] bytes = bodyForPath.apply(ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        broken.start();
        return broken;
    }

    protected static void assertServer(String expected, JSONObject answer, String key) {
        assertEquals(expected, answer.optString(key));
    }
}
