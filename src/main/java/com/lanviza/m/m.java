/*
 * Turns telephony callbacks into events. The constructor registers a listener for call, service,
 * signal and data connection changes, and that listener forwards signal and call updates here.
 * Each signal reading becomes event 8 with a fixed set of metrics, unless its string form equals
 * the last reading. Call states after the first become event 12. The periodic a() does nothing, so
 * all output comes from callbacks.
 */
package com.lanviza.m;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lanviza.i_2;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("FieldCanBeLocal")
final public class m extends c {

    private static final String GSM_SIGNAL_STRENGTH = "gsmSignalStrength";
    private static final String GSM_BIT_ERROR_RATE = "gsmBitErrorRate";
    private static final String CDMA_DBM = "cdmaDbm";
    private static final String CDMA_ECIO = "cdmaEcio";
    private static final String EVDO_DBM = "evdoDbm";
    private static final String EVDO_ECIO = "evdoEcio";
    private static final String EVDO_SNR = "evdoSnr";
    private static final String IS_GSM = "isGsm";
    private static final int LISTEN_EVENTS = PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;

    /**
     * String form of the last signal reading; it stays null until the first reading arrives, so
     * that reading is never skipped as a repeat.
     */
    String lastSignal = null;

    boolean firstCallState = true;

    private PhoneStateListener listener;

    public m(com.lanviza.l.g callback, TelephonyManager telephonyManager) {
        super(callback);

        listener = new n(this);

        // Registration happens in the constructor, so callbacks may arrive as soon as it returns.
        telephonyManager.listen(listener, LISTEN_EVENTS);
    }

    @Override
    public final void a() {

    }

    void onCallState(int state) {
        // Only the first call-state callback is dropped. Every later one is sent as event 12.
        if (firstCallState) {
            firstCallState = false;
            return;
        }

        try {
            Map dataMap = new HashMap(1);
            dataMap.put("state", state);

            i_2 event = new i_2(12, dataMap);
            b().a(event);
            // Sends the event, then calls a() on the same target. An exception from either call is
            // swallowed.
            b().a();
        }
        catch (Exception ignored) {

        }
    }

    void onSignalStrength(SignalStrength signalStrength) {
        // skip repeated readings
        if (null != lastSignal && lastSignal.equals(signalStrength.toString())) {
            return;
        }
        // Stored before the event is built, so a reading whose send throws still counts as seen
        // and is skipped if it repeats.
        lastSignal = signalStrength.toString();

        // send constant number of metrics
        try {
            Map dataMap = new HashMap(16);
            dataMap.put(GSM_SIGNAL_STRENGTH, signalStrength.getGsmSignalStrength());
            dataMap.put(GSM_BIT_ERROR_RATE, signalStrength.getGsmBitErrorRate());
            dataMap.put(CDMA_DBM, signalStrength.getCdmaDbm());
            dataMap.put(CDMA_ECIO, signalStrength.getCdmaEcio());
            dataMap.put(EVDO_DBM, signalStrength.getEvdoDbm());
            dataMap.put(EVDO_ECIO, signalStrength.getEvdoEcio());
            dataMap.put(EVDO_SNR, signalStrength.getEvdoSnr());
            // Stored as 1 or 0, so every value in the map is an int.
            dataMap.put(IS_GSM, signalStrength.isGsm() ? 1 : 0);

            i_2 event = new i_2(8, dataMap);
            b().a(event);
        }
        catch (Throwable ignored) {

        }
    }


}
