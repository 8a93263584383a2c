package com.lanviza.m;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lanviza.i_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends telephony events driven by listener callbacks, so a() has nothing to do.
 */
@SuppressWarnings("FieldCanBeLocal")
final public class m extends c {

    private static final String j = "gsmSignalStrength";
    private static final String i = "gsmBitErrorRate";
    private static final String d = "cdmaDbm";
    private static final String g = "cdmaEcio";
    private static final String e = "evdoDbm";
    private static final String h = "evdoEcio";
    private static final String f = "evdoSnr";
    private static final String c = "isGsm";
    /**
     * Only the call-state and signal callbacks do work in n. The service and data-connection ones
     * just call super.
     */
    private static final int b = PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;

    String a = null;

    boolean k = true;

    private PhoneStateListener l;

    public m(com.lanviza.l.g callback, TelephonyManager telephonyManager) {
        super(callback);

        // The listener stays registered, because this class never calls listen with LISTEN_NONE.
        l = new n(this);

        telephonyManager.listen(l, b);
    }

    @Override
    public final void a() {

    }

    void a(int state) {
        // k drops only the first call-state callback. Every later one is sent as event 12.
        if (k) {
            k = false;
            return;
        }

        try {
            Map dataMap = new HashMap(1);
            dataMap.put("state", state);

            i_2 m = new i_2(12, dataMap);
            b().a(m);
            b().a();
        }
        catch (Exception ignored) {

        }
    }

    void a(SignalStrength signalStrength) {
        // skip repeated readings
        if (null != a && a.equals(signalStrength.toString())) {
            return;
        }
        // Stored before sending, so a reading that fails to send is not retried when it repeats.
        a = signalStrength.toString();

        // send constant number of metrics
        try {
            Map dataMap = new HashMap(16);
            dataMap.put(j, signalStrength.getGsmSignalStrength());
            dataMap.put(i, signalStrength.getGsmBitErrorRate());
            dataMap.put(d, signalStrength.getCdmaDbm());
            dataMap.put(g, signalStrength.getCdmaEcio());
            dataMap.put(e, signalStrength.getEvdoDbm());
            dataMap.put(h, signalStrength.getEvdoEcio());
            dataMap.put(f, signalStrength.getEvdoSnr());
            // All eight keys are always present, and isGsm is sent as 1 or 0.
            dataMap.put(c, signalStrength.isGsm() ? 1 : 0);

            i_2 m = new i_2(8, dataMap);
            b().a(m);
        }
        catch (Throwable ignored) {

        }
    }


}
