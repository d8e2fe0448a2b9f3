/*
 * Entry screen that does one of two things. If the launch intent carries notification extras, it
 * forwards at once, either opening a "link" content as a URI or showing the content in
 * NotificationActivity. Otherwise it waits 2.5 seconds and sends a first-time user to
 * WelcomeActivity and a returning user to BuildActivity, using a preference flag that is cleared
 * on that first launch. The pending delayed callback is cancelled in onDestroy so a closed splash
 * never starts a screen.
 */
package mellelix.ir.websitetoapk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.datisweb.website2app.R;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {
    private final Handler waitHandler = new Handler();
    private final Runnable waitCallback = new Runnable() {
        @Override
        public void run() {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("Prefs", MODE_PRIVATE);
            // A missing flag defaults to true, so a fresh install takes the welcome path.
            boolean isFirstStart = prefs.getBoolean("IS_FIRST_TIME_LAUNCH",true);
            if (!isFirstStart) {
                launchHomeScreen();
                finish();
            } else {
                // The flag is written before leaving, so every later launch goes straight to the
                // home screen.
                final SharedPreferences.Editor e = prefs.edit();
                e.putBoolean("IS_FIRST_TIME_LAUNCH", false);
                e.apply();

                final Intent welc = new Intent(SplashActivity.this, WelcomeActivity.class);
                startActivity(welc);
                finish();

            }
        }
    };

    private void launchHomeScreen() {
        final Intent main = new Intent(SplashActivity.this, BuildActivity.class);
        startActivity(main);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        final Intent intent = getIntent();
        boolean isNotification = false;

        // Both extras are required; with only one, the normal delayed path is taken.
        if (intent.hasExtra("notification") && intent.hasExtra("content")) {
            isNotification = true;
        }
        
        if (isNotification) {
            final String notificationType = intent.getExtras().getString("notification");
            final String notificationContent = intent.getExtras().getString("content");
            final Intent notificationIntent;

            // Lowercasing with an English locale keeps the comparison independent of the device
            // language, so "LINK" also matches.
            if (notificationType.toLowerCase(Locale.ENGLISH).equals("link")) {
                notificationIntent = new Intent(Intent.ACTION_VIEW);
                notificationIntent.setData(Uri.parse(notificationContent));
            } else {
                notificationIntent = new Intent(SplashActivity.this, NotificationActivity.class);
                notificationIntent.putExtra("notifyContent", notificationContent);
            }

            // With no app to handle the link, the error is ignored and the splash still closes.
            try {
                startActivity(notificationIntent);
            } catch (ActivityNotFoundException ignored) {
            }
            finish();
        } else {
            waitHandler.postDelayed(waitCallback, 2500);
        }

    }

    @Override
    protected void onDestroy() {
        waitHandler.removeCallbacks(waitCallback);
        super.onDestroy();
    }
}
