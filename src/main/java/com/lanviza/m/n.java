/*
 * Forwards telephony callbacks to its m. Signal strength goes to onSignalStrength and call state
 * goes to onCallState. Service state and both data connection callbacks only call the superclass.
 */
package com.lanviza.m;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

final class n extends PhoneStateListener {
    private m monitor;

    n(m monitor) {

        this.monitor = monitor;
    }

    @Override
    public void onServiceStateChanged(ServiceState state) {
        super.onServiceStateChanged(state);
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);

        monitor.onSignalStrength(signalStrength);
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        super.onDataConnectionStateChanged(state, networkType);
    }

    @Override
    public void onCallStateChanged(final int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        monitor.onCallState(state);
    }

    @Override
    public void onDataConnectionStateChanged(int state) {
        super.onDataConnectionStateChanged(state);
    }
}
