/*
 * Adds no behaviour of its own; it only passes the tunnel descriptor and the owning service on to
 * VpnPacketRelay.
 */
package app.dns.doh;

import android.os.ParcelFileDescriptor;

import com.fennetix.androidapp.vpn.MainVpnService;

/** A relay that sends the tunnel's DNS queries to the DoH servers of its service's dnsServers. */
public abstract class DohRelay extends VpnPacketRelay {
    public DohRelay(ParcelFileDescriptor vpnInterface, MainVpnService vpnService) {
        super(vpnInterface, vpnService);
    }
}
