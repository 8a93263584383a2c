package com.lanviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.brasanor.linked.app.PrivacyPolicyActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

/** The monitoring session that every screen starts, as its events reach the log. */
@RunWith(RobolectricTestRunner.class)
public class LanviZaTest {

    private Application app;

    @Before
    public void beginSession() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(PrivacyPolicyActivity.class).setup(); // BaseActivity begins the session

    }

    @Test
    public void mainThreadHeldPastFourSecondsGivesOneDumpThenTheDelay() throws Exception {
        // The paused main looper runs nothing until idled, so the watchdog's probe stays pending.
        assertTrue("no thread dump", waitFor(16, 6000));
        Thread.sleep(1200); // one more tick while still held

        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("no delay past 4 s", waitFor(20, 2000));
        assertEquals(1, events(16).size());
    }

    @Test
    public void firstCallStateIsDroppedAndTheNextSent() throws Exception {
        // begin's listen already delivered the current (idle) state: that one is dropped.
        telephony().setCallState(TelephonyManager.CALL_STATE_RINGING);

        List<JSONObject> calls = events(12);
        assertEquals(1, calls.size());
        assertEquals(TelephonyManager.CALL_STATE_RINGING, calls.get(0).getJSONObject("data").getInt("state"));
    }

    @Test
    public void repeatedSignalReadingIsSentOnce() throws Exception {
        SignalStrength reading = new SignalStrength();
        telephony().setSignalStrength(reading);
        telephony().setSignalStrength(reading);

        Thread.sleep(1500); // a tick sends what the callback holds

        List<JSONObject> signals = events(8);
        assertEquals(1, signals.size());
        assertEquals(8, signals.get(0).getJSONObject("data").length());
    }

    private ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    private static boolean waitFor(int type, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!seen(type) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return seen(type);
    }

    // A thread dump, or a delay past the 4 s threshold (earlier probes ran while the screen was set up).
    private static boolean seen(int type) throws JSONException {
        for (JSONObject event : events(type)) {
            if (type != 20 || event.getJSONObject("data").getLong("delay") > 4000) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> events(int type) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LanviZa")) {
            JSONObject event = new JSONObject(item.msg);
            if (event.getInt("type") == type) {
                found.add(event);
            }
        }
        return found;
    }
}
