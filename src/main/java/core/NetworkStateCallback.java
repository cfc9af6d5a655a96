/*
 * Forwards every link-properties change to DnsFallbackManager.readPrivateDns, without checking
 * which network changed.
 */
package core;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import dns.DnsFallbackManager;

/** Registered by the splash screen for every network: passes Private DNS changes on at once. */
public class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        DnsFallbackManager.readPrivateDns(linkProperties);
    }
}
