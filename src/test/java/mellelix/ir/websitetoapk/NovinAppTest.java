/*
 * Tests what the application class does at start and on a crash. A fake handler standing for
 * Android's is installed before the tests, so the handler NovinApp installs at start wraps it. The
 * crash test calls the installed handler by hand, reads the report sent to a MockWebServer on port
 * 8080, and checks the crash was then passed to the fake handler.
 */
package mellelix.ir.websitetoapk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NovinAppTest {
    /**
     * Static because the static lambda handler writes it; it is set only when a crash reaches the
     * fake handler.
     */
    private static Throwable handedOn;
    /** Android's own handler, which NovinApp keeps before it installs its own */
    private static final Thread.UncaughtExceptionHandler androidHandler = (thread, ex) -> handedOn = ex;

    @BeforeClass
    public static void installAndroidHandler() {
        Thread.setDefaultUncaughtExceptionHandler(androidHandler);
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
        // Put back after each test, so the next application start wraps the fake handler and not
        // the handler from the test before.
        installAndroidHandler();
    }

    @Test
    public void startKeepsContextInstallsCrashHandlerAndSetsUpFirebase() {
        Context app = RuntimeEnvironment.getApplication();
        // Must be the very same application object, not merely an equal one.
        assertSame(app, NovinApp.getAppContext());
        assertNotSame(androidHandler, Thread.getDefaultUncaughtExceptionHandler());
        assertFalse(FirebaseApp.getApps(app).isEmpty());
    }

    @Test
    public void crashIsReportedToServerThenHandedToAndroid() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(8080);
        try {
            Exception crash = new IllegalStateException("boom", new IOException("disk gone"));
            // Called directly on the test thread, so no thread actually dies.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertTrue(request.getPath().endsWith("/error"));
            // The form-encoded body is decoded before matching; the "report=" prefix stays in the
            // string, which the contains checks allow.
            String report = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
            assertTrue(report, report.contains("java.lang.IllegalStateException: boom"));
            // The cause must follow a separator line and a blank line.
            assertTrue(report, report.contains("--------- Cause ---------\n\njava.io.IOException: disk gone"));
            assertSame(crash, handedOn);
        } finally {
            server.shutdown();
        }
    }
}
