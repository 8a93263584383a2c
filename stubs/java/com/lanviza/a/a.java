// Stand-in for the monitoring SDK's missing check: true while a debugger is attached, since a
// debugger halts the main thread and the watchdog must not take that for a stall.
package com.lanviza.a;

import android.os.Debug;

public class a {

    public boolean a() {
        return Debug.isDebuggerConnected();
    }
}
