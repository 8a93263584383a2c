package com.lanviza.m;

/**
 * Notified by Android framework when Main thread is ready to run tasks
 */
final class b implements Runnable {

    private a b;
    private final long a_4;

    public b(a owner, long startTime) {
        this.b = owner;
        this.a_4 = startTime;
        a();
    }

    @Override
    public void run() {
        long elapsed = System.currentTimeMillis() - a_4;

        a(elapsed);
    }

    private void a() {
        b.a(a_4);
    }

    /**
     * Runs on the main thread. It reports the delay and clears the pending mark. Then, under the
     * list's lock, it reports the last tick's time and re-arms the dump.
     */
    private void a(long elapsed) {
        b.a(elapsed, a_4);

        b.a(-1);

        synchronized (b.f) {
            if (!b.f.isEmpty()) {
                b.a(elapsed, (Long) b.f.get(b.f.size() - 1));
            }
            b.f.clear();
            b.g = false;
        }
    }
}
