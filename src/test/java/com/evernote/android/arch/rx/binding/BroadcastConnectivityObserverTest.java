/*
 * Checks that observeNetworkState turns connectivity broadcasts into boolean states. The first
 * value comes from the active network at subscription time, repeated identical broadcasts yield no
 * duplicate value, and no value arrives after dispose.
 */
package com.evernote.android.arch.rx.binding;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class BroadcastConnectivityObserverTest {

    @Test
    public void connectivityBroadcastsBecomeStatesWithoutRepeats() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Set before subscribing, so the first emitted value is true.
        Shadows.shadowOf(manager).setActiveNetworkInfo(connected);

        TestObserver<Boolean> states = new BroadcastConnectivityObserver(app).observeNetworkState().test();
        // Both the active network and the Wi-Fi entry are switched, so either lookup reports
        // disconnected.
        Shadows.shadowOf(manager).setActiveNetworkInfo(disconnected);
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, disconnected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        // A second identical broadcast checks the no-repeat rule: only one false is expected.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        // Broadcasts are delivered on the main looper, so it must be idled before asserting.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        states.assertValues(true, false);
        states.dispose();
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        // Sent after dispose with connectivity restored; the unchanged values show no true
        // arrives.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        states.assertValues(true, false);
    }
}
