/*
 * Application class that keeps a static copy of the application context for classes that have no
 * Context of their own, installs a crash reporter, and initialises Firebase from string resources.
 * getAppContext returns null until onCreate has run, so its callers must be first used after
 * application start.
 */
package mellelix.ir.websitetoapk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.datisweb.website2app.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

public class NovinApp extends Application {
    private static Context context;

    public static Context getAppContext() {
        return NovinApp.context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        // Saving Old Handler
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);

        // Firebase initialisation is skipped when the application ID resource is empty. When it
        // runs, the options come entirely from resources rather than a bundled config file.
        if (!getString(R.string.fireabase_ApplicationId).isEmpty()) {
            FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
            builder.setApplicationId(getString(R.string.fireabase_ApplicationId));
            builder.setApiKey(getString(R.string.fireabase_ApiKey));
            builder.setDatabaseUrl(getString(R.string.fireabase_DatabaseUrl));
            builder.setStorageBucket(getString(R.string.fireabase_StorageBucket));
            FirebaseApp.initializeApp(getApplicationContext(), builder.build());
        }
    }

    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    /**
     * Builds a plain-text report of the exception's stack and one level of its cause, sends it
     * through Novin.SendError and logs it. It then always passes the exception to the saved
     * default handler, which ends the app.
     */
    private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                StackTraceElement stackArr[] = ex.getStackTrace();
                String report = ex.toString() + "\n\n";
                report += "--------- Stack trace ---------\n\n";
                for (int i = 0; i < stackArr.length; i++) {
                    report += "    " + stackArr[i].toString() + "\n";
                }
                report += "-------------------------------\n\n";

                // if the exception was thrown in a background thread inside
                // AsyncTask, then the actual exception can be found with getCause
                report += "--------- Cause ---------\n\n";
                Throwable cause = ex.getCause();
                if (cause != null) {
                    report += cause.toString() + "\n\n";
                    stackArr = cause.getStackTrace();
                    for (int i = 0; i < stackArr.length; i++) {
                        report += "    " + stackArr[i].toString() + "\n";
                    }
                }
                report += "-------------------------------\n\n";

                Novin.SendError(context,report);

                Log.d("dd", report);
            } catch (Exception e) {
                // Failures while reporting are ignored
            }

            // Calling Android default's uncaught exception handler, and terminating the application
            androidDefaultUEH.uncaughtException(thread, ex);
        }
    };
}
