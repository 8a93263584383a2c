// Stand-in for the monitoring SDK's missing monitor base: holds the callback; a() is one tick.
package com.lanviza.m;

import com.lanviza.l.g;

public abstract class c {

    private final g callback;

    public c(g callback) {
        this.callback = callback;
    }

    protected g b() {
        return callback;
    }

    public abstract void a();
}
