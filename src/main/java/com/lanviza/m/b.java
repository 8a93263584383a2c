/*
 * Measures how long the main thread takes to pick up a posted task. The constructor marks the
 * owner's probe as pending with its start time, and run reports the wait, clears that mark and
 * resets the tick state.
 */
package com.lanviza.m;

/**
 * Notified by Android framework when Main thread is ready to run tasks
 */
final class b implements Runnable {

    private a owner;
    private final long startTime;

    public b(a owner, long startTime) {
        this.owner = owner;
        this.startTime = startTime;
        markPosted();
    }

    @Override
    public void run() {
        long elapsed = System.currentTimeMillis() - startTime;

        report(elapsed);
    }

    private void markPosted() {
        owner.setProbePostTime(startTime);
    }

    private void report(long elapsed) {
        owner.sendDelay(elapsed, startTime);

        owner.setProbePostTime(-1);

        synchronized (owner.ticks) {
            if (!owner.ticks.isEmpty()) {
                // Sends a second sample with the same elapsed value, stamped with the latest
                // stalled check rather than the start time.
                owner.sendDelay(elapsed, (Long) owner.ticks.get(owner.ticks.size() - 1));
            }
            owner.ticks.clear();
            owner.dumpSent = false;
        }
    }
}
