package com.solvivel.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvivel.stub.BackendStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in on a free port and points the app's url settings at it. */
public abstract class BackendTestBase {
    protected static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStub(Paths.get("stubs"), 0);
        System.setProperty("solvivel.www.url", backend.url());
        System.setProperty("solvivel.passport.url", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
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
}
