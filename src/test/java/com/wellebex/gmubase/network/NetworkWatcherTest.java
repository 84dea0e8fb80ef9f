/*
 * Checks that NetworkManager passes connectivity broadcasts to the watcher set with
 * setNetWorkStatWatcher: onConnect for a connected network and onDisConnect for a disconnected
 * one. It also checks that closeNetWorkStatWatcher stops that delivery. change builds the
 * broadcasts, and idling the main looper delivers them.
 */
package com.wellebex.gmubase.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.wellebex.gmubase.CoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkWatcherTest {

    @Test
    public void watchersHearConnectAndDisconnect() throws Exception {
        Application app = CoreTestSupport.startCore();
        // Clears NetworkManager's static instance so the watcher is not set on an instance left
        // over from another test.
        CoreTestSupport.set(NetworkManager.class, "instance", null);
        final List<String> events = new ArrayList<>();
        NetworkManager.getInstance().setNetWorkStatWatcher(new NetWorlStateCallBack() {
            @Override
            public void onConnect(String type) {
                events.add("connect " + type);
            }

            @Override
            public void onDisConnect(String type) {
                events.add("disconnect " + type);
            }
        });

        app.sendBroadcast(change(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(change(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        // sendBroadcast only queues the intents; the receivers run when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, events.size());
        // Only the event word is compared; the type text after it is not checked.
        assertEquals("connect", events.get(0).split(" ")[0]);
        assertEquals("disconnect", events.get(1).split(" ")[0]);

        NetworkManager.getInstance().closeNetWorkStatWatcher();
        app.sendBroadcast(change(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 2, because after close the new broadcast reaches no watcher.
        assertEquals(2, events.size());
    }

    /**
     * Builds a CONNECTIVITY_ACTION intent carrying a NetworkInfo whose detailed state matches the
     * given state, with subtype 0 and marked as available.
     */
    static Intent change(int type, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, state);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }
}
