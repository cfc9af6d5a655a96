/*
 * Names one DoH server by its URL without a scheme. clone makes a shallow copy that shares the
 * same url string.
 */
package app.dns.settings;

/**
 * One DoH server, as "host/path" without a scheme. MainVpnService keeps a clone of each configured
 * server under its tunnel alias address.
 */
public final class DohServer implements Cloneable {
    public static int instanceCount;
    public final String url;

    public DohServer(String url) {
        this.url = url;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
