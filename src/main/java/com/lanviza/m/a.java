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

    private static final String DELAY = "delay";

    // Stall threshold in ms. A probe posted at 10,000 and still pending at a tick at 14,500 gives
    // 4,500 > 4,000, so a dump is sent. Exactly 4,000 does not trigger one.
    private static final long STALL_THRESHOLD = 4000;

    private Handler mainHandler = null;

    // Post time of the pending probe, or -1 when none is pending. It is read and written only
    // under probeLock.
    long probePostTime = -1L;

    Object probeLock = new Object();

    // Tick times seen while a probe was pending. b reads and clears the list while holding its
    // lock.
    List ticks = Collections.synchronizedList(new ArrayList());

    // Set once a dump is sent, so one stall yields one dump. b resets it under the ticks' lock.
    volatile boolean dumpSent = false;

    private final com.lanviza.a.a checker;

    public a(com.lanviza.l.g callback, com.lanviza.a.a checker) {
        super(callback);

        this.checker = checker;
    }

    @Override
    public final void a() {
        long postTime = getProbePostTime();

        // Nothing is sampled while the checker returns true.
        if (!checker.a()) {
            if (postTime != -1) {

                long now = System.currentTimeMillis();

                ticks.add(now);

                long elapsed = now - postTime;
                if (elapsed > STALL_THRESHOLD) {
                    if (!dumpSent) {
                        sendThreadDump();
                        b().a();
                    }
                }
            } else {
                getMainHandler();

                // A Handler exists only if a main Looper was found. Without one, no probe is ever
                // posted.
                if (mainHandler != null) {
                    // Constructing b stores its start time in probePostTime before the post, so the
                    // next tick already sees a pending probe.
                    b probe = new b(this, System.currentTimeMillis());
                    mainHandler.post(probe);
                }
            }
        }
    }

    private Handler getMainHandler() {
        if (null == mainHandler) {
            Looper mainLooper = Looper.getMainLooper();
            if (null != mainLooper) {
                mainHandler = new Handler(mainLooper);
            }
        }

        return mainHandler;
    }

    //
    // Accessors to synchronize the post time between the threads that read
    // and write it.
    //

    void setProbePostTime(long v) {
        synchronized (probeLock) {
            probePostTime = v;
        }
    }

    private long getProbePostTime() {
        synchronized (probeLock) {
            return probePostTime;
        }
    }

    void sendDelay(long elapsed, long timestamp) {
        Map data = new HashMap(1);
        data.put(DELAY, elapsed);

        i_2 delay = new i_2(20, data);
        delay.a(timestamp);

        b().a(delay);
    }

    private void sendThreadDump() {
        try {
            JSONObject dump = new JSONObject();
            dump.put("type", 7);
            dump.put("data", threadStacks());

            i_2 dumpEvent = new i_2(16, dump);
            b().a(dumpEvent);

            // Set only after the dump is handed off. If building it throws, the next tick over the
            // threshold tries again. A probe that ran meanwhile has ended the stall, so it stays
            // reset.
            synchronized (ticks) {
                dumpSent = getProbePostTime() != -1;
            }
        }
        catch (Throwable ignored) {
        }
    }

    private static JSONArray threadStacks() throws JSONException {
        Map<Thread, StackTraceElement[]> stackTraceMap = Thread.getAllStackTraces();
        Set<Thread> threadSet = stackTraceMap.keySet();

        JSONArray threads = new JSONArray();

        for (Thread th : threadSet) {
            JSONObject thread = new JSONObject();
            thread.put("name", th.getName());
            thread.put("id", th.getId());

            thread.put("stacktrace", com.lanviza.d.l.a(th.getStackTrace()));

            threads.put(thread);
        }

        return threads;
    }


}
