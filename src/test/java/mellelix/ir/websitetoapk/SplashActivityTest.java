/*
 * Tests the launcher screen. On a normal start it waits, then opens the welcome screen the first
 * time and the home screen after that, clearing a first-launch flag in preferences. Started from a
 * notification, it opens a browser for a link or hands other content to NotificationActivity.
 * Robolectric's paused main looper lets launch() move time forward in steps to pin down how long
 * the wait is.
 */
package mellelix.ir.websitetoapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.datisweb.website2app.R;
import com.google.firebase.FirebaseApp;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Starts the launcher activity and gives the screen it opens after its wait */
    private String launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // At 2400 ms nothing has started; after 100 ms more, 2500 in all, the next screen has
        // started and the splash is finishing, so the wait ends after 2400 ms and by 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private Intent openNotification(String type, String content) {
        Intent intent = new Intent(app, SplashActivity.class).putExtra("notification", type).putExtra("content", content);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchOpensWelcomeAndLaterLaunchesOpenHome() {
        assertEquals(WelcomeActivity.class.getName(), launch());
        // The first launch cleared the flag, which reads true when unset, so the second launch
        // must open BuildActivity.
        assertFalse(app.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getBoolean("IS_FIRST_TIME_LAUNCH", true));
        assertEquals(BuildActivity.class.getName(), launch());
    }

    @Test
    public void notificationLinkOpensBrowser() {
        // Type "Link" with a full address must give an ACTION_VIEW intent for that address.
        Intent browser = openNotification("Link", "https://example.com/sale");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/sale", browser.getDataString());
    }

    @Test
    public void notificationLinkThatNoAppOpensDoesNotCrash() {
        // checkActivities makes startActivity throw when no activity resolves; with a lower-case
        // type and an address without a scheme, the test expects no crash and nothing started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(openNotification("link", "example.com/sale"));
    }

    @Test
    public void otherNotificationShowsItsContentInWebView() {
        // The splash passes the content on, and NotificationActivity's container holds a WebView
        // as its first child, loaded with the raw HTML.
        Intent page = openNotification("text", "<p>Sale</p>");
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, page).setup().get();
        ViewGroup container = activity.findViewById(R.id.RelativeLayout1);
        assertEquals("<p>Sale</p>", shadowOf((WebView) container.getChildAt(0)).getLastLoadDataWithBaseURL().data);
    }
}
