/*
 * Runs Robolectric with GameManifestProxy as the application, so the ProxyApplication under test
 * starts just as it would where the manifest names the proxy. The subclass writes the meta-data
 * and the version code into the package manager first and then hands over to the proxy, which
 * creates GameApplication. The test checks that every place holding the application now points at
 * the game's object. It then drives the default uncaught-exception handler, with System.exit
 * stopped by a security manager. setUp and tearDown save and restore the default handler around
 * each test.
 */
package com.eltator.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.Permission;

/**
 * ProxyApplication as a game's manifest names it: android:name is the proxy and the meta-data
 * "app_name" names the game's real Application. The proxy creates that Application, puts it in its
 * own place and runs its onCreate; its crash handler writes the version code into cache/crash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProxyApplicationTest.GameManifestProxy.class)
public class ProxyApplicationTest {

    /** The game's real Application. */
    public static class GameApplication extends Application {
        /**
         * Set by onCreate, so a non-null value shows that the proxy ran the game's lifecycle and
         * did not only construct it; it is static because the proxy, not the test, creates the
         * instance.
         */
        static GameApplication created;

        @Override
        public void onCreate() {
            super.onCreate();
            created = this;
        }
    }

    /**
     * The proxy with the game's manifest entries (meta-data app_name, versionCode 508) put into
     * the package manager before the proxy reads them in attachBaseContext.
     */
    public static class GameManifestProxy extends ProxyApplication {
        @Override
        protected void attachBaseContext(Context base) {
            // getInternalMutablePackageInfo returns the package manager's own record, so edits
            // made here are what the proxy reads; metaData can be null when no meta-data is
            // declared.
            PackageInfo packageInfo = shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName());
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if (applicationInfo.metaData == null) {
                applicationInfo.metaData = new Bundle();
            }
            applicationInfo.metaData.putString("app_name", GameApplication.class.getName());
            packageInfo.versionCode = 508;
            // super comes last because the proxy reads app_name and versionCode during
            // attachBaseContext, and values written after that call would not be seen.
            super.attachBaseContext(base);
        }
    }

    /**
     * The default handler seen in setUp, put back in tearDown so that a handler set while the test
     * runs does not remain for later tests.
     */
    private Thread.UncaughtExceptionHandler handlerBefore;

    @Before
    public void setUp() {
        handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
    }

    @Test
    public void bindsTheGameApplicationAndRecordsCrashes() throws Exception {
        ProxyApplication proxy = (ProxyApplication) RuntimeEnvironment.getApplication();
        Context base = proxy.getBaseContext();

        GameApplication game = GameApplication.created;
        assertNotNull("the game's Application ran onCreate", game);
        // delegate is the proxy's field holding the game Application it created.
        assertSame(game, proxy.delegate);
        // The game Application shares the proxy's base context, and the base context and
        // ActivityThread both return it as the application, so framework lookups find the game's
        // object and not the proxy.
        assertSame(base, game.getBaseContext());
        assertSame(game, base.getApplicationContext());
        assertSame(game, ActivityThread.currentApplication());
        // The className in ApplicationInfo is rewritten to the game's class.
        assertEquals(GameApplication.class.getName(), game.getApplicationInfo().className);

        // An uncaught exception: the handler writes the version code, then ends the process,
        // which this test stops at System.exit.
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager before = System.getSecurityManager();
        try {
            // checkPermission allows everything so that only exit is blocked; checkExit turns
            // System.exit into a SecurityException carrying the status, which the catch below
            // reads.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
        } catch (UnsupportedOperationException e) {
            // JVMs that refuse setSecurityManager throw UnsupportedOperationException, and the
            // test is then skipped instead of failing.
            Assume.assumeNoException("this JVM cannot stop System.exit", e);
        }
        try {
            crashHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("game crash"));
            // This line is reached only if the handler returns without calling System.exit.
            fail("the crash handler ends the process");
        } catch (SecurityException expected) {
            // The handler exits with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally, so the blocking manager never outlives this test.
            System.setSecurityManager(before);
        }
        File crash = new File(base.getCacheDir(), "crash");
        assertTrue(crash.exists());
        try (RandomAccessFile file = new RandomAccessFile(crash, "r")) {
            // readInt reads a four-byte big-endian int from the start of the file, so the check
            // holds when the handler wrote 508 in that form.
            assertEquals(508, file.readInt());
        }
    }
}
