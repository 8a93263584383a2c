// Stand-in for the monitoring SDK's missing entry point: begin() starts one session per
// application, the main-thread watchdog and the telephony monitor on one callback, ticked about
// once a second on a daemon timer, after which the callback sends what it holds.
package com.lanviza;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanviza.l.g;
import com.lanviza.m.a;
import com.lanviza.m.c;
import com.lanviza.m.m;

import java.util.Timer;
import java.util.TimerTask;

public final class LanviZa {

    private static Context application;
    private static Timer timer;

    // The token names the app to the upload server, which is a host here, so it is unused.
    public static synchronized void begin(Context context, String token) {
        Context app = context.getApplicationContext();
        if (app == application) {
            return;
        }
        if (timer != null) {
            timer.cancel();
        }
        application = app;

        final g callback = new g();
        final c[] monitors = {
                new a(callback, new com.lanviza.a.a()),
                new m(callback, (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)),
        };
        timer = new Timer("LanviZa", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (c monitor : monitors) {
                    monitor.a();
                }
                callback.a();
            }
        }, 0, 1000);
    }
}
