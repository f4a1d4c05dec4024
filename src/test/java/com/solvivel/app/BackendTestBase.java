package com.solvivel.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solvivel.stub.BackendStub;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** Starts the backend stand-in on a free port and points the app's url settings at it. */
public abstract class BackendTestBase {
    protected static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStub(Paths.get("stubs"), 0);
        pointAppAt(backend.url());
    }

    @After
    public void pointAppAtBackend() {
        pointAppAt(backend.url());
    }

    public static void pointAppAt(String url) {
        System.setProperty("solvivel.www.url", url);
        System.setProperty("solvivel.passport.url", url);
    }

    /** Points the app at a server that answers every request with this body; hits counts them. */
    public static HttpServer answerEverything(String body, AtomicInteger hits) throws Exception {
        return answer(path -> body, hits, new CountDownLatch(0));
    }

    /** Points the app at a server that answers each path with reply's body once release is open. */
    public static HttpServer answer(Function<String, String> reply, AtomicInteger hits, CountDownLatch release) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] bytes = reply.apply(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            hits.incrementAndGet();
        });
        server.start();
        pointAppAt("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
        return server;
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Selects a tab as a tap would and returns its fragment. */
    public static <T extends Fragment> T openTab(MainActivity activity, int itemId, Class<T> type) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(itemId);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not added");
    }

    /** Runs the paused main looper until the condition holds: replies arrive on other threads. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets replies that are under way reach the main thread. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
    }
}
