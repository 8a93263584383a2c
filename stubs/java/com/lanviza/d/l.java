// Stand-in for the monitoring SDK's missing stack helper: a thread's frames as a JSON array of
// strings, one per frame.
package com.lanviza.d;

import org.json.JSONArray;

public final class l {

    public static JSONArray a(StackTraceElement[] frames) {
        JSONArray array = new JSONArray();
        for (StackTraceElement frame : frames) {
            array.put(frame.toString());
        }
        return array;
    }
}
