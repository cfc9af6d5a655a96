/*
 * Network callback base that only stores the VPN service it belongs to, for subclasses and tasks
 * that need to reach it.
 */
package com.fennetix.androidapp.vpn;

import android.net.ConnectivityManager;

/**
 * The service's network callback as SwitchTask kind 11 (captive-portal probe) and ActionTask kind
 * 2 (rebuild after a network change) see it; NetworkChangeCallback is the one implementation.
 */
public abstract class CaptivePortalProbe extends ConnectivityManager.NetworkCallback {
    public final MainVpnService service;

    public CaptivePortalProbe(MainVpnService service) {
        this.service = service;
    }
}
