/*
 * Empty Binder subclass; the VPN service returns an instance from onBind.
 */
package com.fennetix.androidapp.vpn;

import android.os.Binder;

public final class LocalBinder extends Binder
{
}
