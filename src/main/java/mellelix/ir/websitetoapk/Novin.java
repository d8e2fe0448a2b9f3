/*
 * Sends crash reports to the server. Retrofit's execute blocks the thread it runs on, and Android
 * refuses network I/O on the main thread, so SendError runs it on a new thread and joins that
 * thread. An interrupt while waiting stops the wait and sets the flag again for the caller.
 */
package mellelix.ir.websitetoapk;

import android.content.Context;

public final class Novin {

    /**
     * Sends a crash report to the app's server and returns once the call is done,
     * off the main thread; a report that can't be sent is dropped
     */
    public static void SendError(Context context, final String report) {
        final Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceGenerator.createService(ApiService.class).sendError(report).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        sender.start();
        try {
            sender.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
