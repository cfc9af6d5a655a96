package com.fennetix.androidapp.vpn;

/**
 * Custom exception for VPN-related errors.
 */
public final class VpnException extends Exception {
    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param message The error message
     */
    public VpnException(String message) {
        // This is a checked exception, so callers must catch or declare it. Both constructors only
        // forward to Exception.
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param message The error message
     * @param cause   The underlying cause
     */
    public VpnException(String message, Throwable cause) {
        super(message, cause);
    }
}
