/*
 * Gives each subclass test its own local server, started before and stopped after every test. It
 * also provides a helper that pumps the main looper until a condition holds.
 */
package com.raltevo.trungviet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import localservice.TranslationServer;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

/**
 * Runs each test with the local translation and speech service stand-in, AppConfig pointed at it.
 */
public abstract class WithLocalService {
    TranslationServer server;

    @Before
    public void startService() throws Exception {
        server = TranslationServer.start();
    }

    @After
    public void stopService() {
        server.stop();
    }

    /** Runs the main looper until done holds, as background tasks post their results to it. */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        // Checks every 20 ms for up to 10 s of wall-clock time, then fails the test.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
        }
        fail("timed out");
    }
}
