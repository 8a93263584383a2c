// Stand-in for the monitoring SDK's missing callback: holds events and, when asked, sends them.
// The upload server is a host, so sending writes one JSON line per event to the log.
package com.lanviza.l;

import android.util.Log;

import com.lanviza.i_2;

import java.util.ArrayList;
import java.util.List;

public class g {

    private final List<i_2> held = new ArrayList<>();

    public synchronized void a(i_2 event) {
        held.add(event);
    }

    public void a() {
        List<i_2> sent;
        synchronized (this) {
            sent = new ArrayList<>(held);
            held.clear();
        }
        for (i_2 event : sent) {
            Log.i("LanviZa", event.toString());
        }
    }
}
