/*
 * Publishes the headset connection state as a BehaviorSubject that starts at DISCONNECT. start()
 * seeds it from the adapter's current headset profile state and then registers for connection
 * broadcasts. From then on, each broadcast pushes CONNECT or DISCONNECT. Calls must pair: stop()
 * without a registered receiver throws, because unregisterReceiver rejects a receiver it doesn't
 * know.
 */
package com.example.denis.contactsearch.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Whether a bluetooth headset is connected: the headset profile's state when started, then each
 * connection broadcast until stopped.
 */
@Singleton
public class BluetoothMonitor {

    public enum ConnectionState {
        CONNECT, DISCONNECT
    }

    private final Context context;
    /**
     * Holds the latest state, so a new subscriber gets it at once.
     */
    private final BehaviorSubject<ConnectionState> connectionStates = BehaviorSubject.create(ConnectionState.DISCONNECT);

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intermediate states, such as connecting or disconnecting, fall through both branches
            // and change nothing.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                connectionStates.onNext(ConnectionState.CONNECT);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                connectionStates.onNext(ConnectionState.DISCONNECT);
            }
        }
    };

    @Inject
    public BluetoothMonitor(Context context) {
        this.context = context;
    }

    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without bluetooth has no adapter and counts as disconnected.
        boolean connected = adapter != null
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        connectionStates.onNext(connected ? ConnectionState.CONNECT : ConnectionState.DISCONNECT);
        context.registerReceiver(receiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
    }

    public void stop() {
        context.unregisterReceiver(receiver);
    }

    public Observable<ConnectionState> connectionStates() {
        // Drops repeats, for example start() seeding CONNECT and a broadcast then reporting
        // CONNECT again.
        return connectionStates.distinctUntilChanged();
    }
}
