/*
 * Robolectric tests of the welcome and home screens against a MockWebServer on port 8080, where
 * the app's requests arrive in these tests. Each test starts the server and a set-up
 * BuildActivity. tearDown shuts the server and clears the Firebase instances and FileProvider's
 * path cache, so the next test starts fresh. Clicks drive the screens, requests are read back from
 * the server, and awaitAnswer pumps the main looper until the result text changes.
 */
package mellelix.ir.websitetoapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.datisweb.website2app.R;
import com.google.firebase.FirebaseApp;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuildActivityTest {
    private final MockWebServer server = new MockWebServer();
    private BuildActivity home;

    @Before
    public void setUp() throws Exception {
        // A fixed port rather than a free one, because the requests must land where the app sends
        // them; start fails if the port is still taken.
        server.start(8080);
        // setup() runs create, start and resume, so the buttons are bound before any click.
        home = Robolectric.buildActivity(BuildActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Firebase instances live in static state across tests, so they are cleared for the next
        // application start.
        FirebaseApp.clearInstancesForTest();
        ImagePickerTest.forgetProviderPaths();
    }

    /**
     * Clicking build after filling runs validation and sending as they run for a user.
     */
    private void fill(String name, String url) {
        ((EditText) home.findViewById(R.id.appName)).setText(name);
        ((EditText) home.findViewById(R.id.websiteUrl)).setText(url);
        home.findViewById(R.id.build).performClick();
    }

    @Test
    public void welcomeLeadsToHome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.start).performClick();
        assertEquals(BuildActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void emptyNameOrAddressIsRefusedOnItsField() {
        fill("", "https://shop.example");
        assertNotNull(((EditText) home.findViewById(R.id.appName)).getError());
        fill("Shop", "");
        assertNotNull(((EditText) home.findViewById(R.id.websiteUrl)).getError());
        // Both refusals happen before any request, so a count of 0 shows nothing reached the
        // server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void buildRequestWithIconReachesServerAndItsAnswerIsShown() throws Exception {
        // Lets the capture intent resolve in Robolectric's package manager, so the picker finds a
        // camera to offer.
        ImagePickerTest.installApp(home, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera.app");
        home.findViewById(R.id.pickIcon).performClick();
        // Writes the shot into the file the camera result is read from, before the result is
        // delivered.
        ImagePickerTest.takeCameraShot(home);
        // A camera result carries no data intent; the request code comes from the recorded started
        // activity.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);

        // Queued before the click so the server has an answer ready when the request arrives.
        server.enqueue(new MockResponse().setBody("Shop.apk is ready"));
        fill("Shop", "https://shop.example");
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/build", request.getPath());
        String body = request.getBody().readUtf8();
        // (?s) lets .* span lines; each part must hold its header naming the part, a blank line,
        // then its value and CR LF.
        assertTrue(body, body.matches("(?s).*name=\"name\"[^\"]*\r\n\r\nShop\r\n.*"));
        assertTrue(body, body.matches("(?s).*name=\"url\"[^\"]*\r\n\r\nhttps://shop.example\r\n.*"));
        // After the icon headers comes the start of the PNG signature, any byte followed by "PNG"
        // and CR LF, which shows the icon was sent encoded as PNG.
        assertTrue(body, body.matches("(?s).*name=\"icon\"; filename=\"icon.png\"[^\"]*image/png[^\"]*\r\n\r\n.PNG\r\n.*"));
        assertEquals("Shop.apk is ready", awaitAnswer());

        // With the server gone, the second request cannot connect, so onFailure's message appears.
        server.shutdown();
        fill("Shop", "https://shop.example");
        assertTrue(awaitAnswer().startsWith("Failed to connect"));
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 s, and idles the main looper each time so
     * the queued callback can run. It returns the text as it stands then, even if it is still the
     * sending text.
     */
    private String awaitAnswer() throws InterruptedException {
        TextView result = home.findViewById(R.id.result);
        String sending = home.getString(R.string.sending);
        for (int i = 0; i < 100 && sending.contentEquals(result.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.getText().toString();
    }
}
