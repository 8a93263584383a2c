package com.lanviza.m;

import android.os.Handler;
import android.os.Looper;

import com.lanviza.i_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watchdog for the main thread. It posts a probe to the main Looper, and if later ticks find the
 * probe still unrun past the threshold, it reports a stall with every thread's stack.
 */
@SuppressWarnings({"SynchronizeOnNonFinalField", "FieldCanBeLocal"})
final public class a extends c {

    private static final String b = "delay";

    // Stall threshold in ms. A probe posted at 10,000 and still pending at a tick at 14,500 gives
    // 4,500 > 4,000, so a dump is sent. Exactly 4,000 does not trigger one.
    private static final long a = 4000;

    private Handler c = null;

    // Post time of the pending probe, or -1 when none is pending. It is read and written only
    // under e.
    long d = -1L;

    Object e = new Object();

    // Tick times seen while a probe was pending. b reads and clears the list while holding its
    // lock.
    List f = Collections.synchronizedList(new ArrayList());

    // Set once a dump is sent, so one stall yields one dump. b resets it under f's lock.
    volatile boolean g = false;

    private final com.lanviza.a.a h;

    public a(com.lanviza.l.g callback, com.lanviza.a.a checker) {
        super(callback);

        h = checker;
    }

    @Override
    public final void a() {
        long cpt = d();

        // Nothing is sampled while the checker returns true.
        if (!h.a()) {
            if (cpt != -1) {

                long now = System.currentTimeMillis();

                f.add(now);

                long elapsed = now - cpt;
                if (elapsed > a) {
                    if (!g) {
                        e();
                        b().a();
                    }
                }
            } else {
                c();

                // A Handler exists only if a main Looper was found. Without one, no probe is ever
                // posted.
                if (c != null) {
                    // Constructing b stores its start time in d before the post, so the next tick
                    // already sees a pending probe.
                    b runnable = new b(this, System.currentTimeMillis());
                    c.post(runnable);
                }
            }
        }
    }

    private Handler c() {
        if (null == c) {
            Looper mainLooper = Looper.getMainLooper();
            if (null != mainLooper) {
                c = new Handler(mainLooper);
            }
        }

        return c;
    }

    //
    // Accessors to synchronize the post time between the threads that read
    // and write it.
    //

    void a(long v) {
        synchronized (e) {
            d = v;
        }
    }

    private long d() {
        synchronized (e) {
            return d;
        }
    }

    void a(long elapsed, long timestamp) {
        Map data1 = new HashMap(1);
        data1.put(b, elapsed);

        i_2 delay = new i_2(20, data1);
        delay.a(timestamp);

        b().a(delay);
    }

    private void e() {
        try {
            JSONObject cpu = new JSONObject();
            cpu.put("type", 7);
            cpu.put("data", f());

            i_2 solt = new i_2(16, cpu);
            b().a(solt);

            // Set only after the dump is handed off. If building it throws, the next tick over the
            // threshold tries again. A probe that ran meanwhile has ended the stall, so it stays
            // reset.
            synchronized (f) {
                g = d() != -1;
            }
        }
        catch (Throwable ignored) {
        }
    }

    private static JSONArray f() throws JSONException {
        Map<Thread, StackTraceElement[]> stackTraceMap = Thread.getAllStackTraces();
        Set<Thread> threadSet = stackTraceMap.keySet();

        JSONArray threads = new JSONArray();

        for (Thread th : threadSet) {
            JSONObject j = new JSONObject();
            j.put("name", th.getName());
            j.put("id", th.getId());

            j.put("stacktrace", com.lanviza.d.l.a(th.getStackTrace()));

            threads.put(j);
        }

        return threads;
    }


}
