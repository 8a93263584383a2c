// Stand-in for the monitoring SDK's missing event class: an int type, its data (a Map or a
// JSONObject) and its time; toString() gives the JSON line the callback logs.
package com.lanviza;

import org.json.JSONException;
import org.json.JSONObject;

public class i_2 {

    private final int type;
    private final Object data;
    private long time = System.currentTimeMillis();

    public i_2(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public void a(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put("type", type)
                    .put("time", time)
                    .put("data", JSONObject.wrap(data))
                    .toString();
        } catch (JSONException e) {
            return "{\"type\":" + type + ",\"time\":" + time + "}";
        }
    }
}
