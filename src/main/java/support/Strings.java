/*
 * Small static helpers that build text, such as joining two strings and naming a numeric status.
 */
package support;

/** String helpers for log and toast text. */
public final class Strings {
    public static CharSequence concat(String first, String second) {
        return first + second;
    }

    // Names the result codes of AppUtils.probeDotServer.
    public static String statusName(int status) {
        // Any code outside 1 to 4, including 0 or a negative value, is reported as FAILED.
        switch (status) {
            case 1: return "OK";
            case 2: return "RCODE_ERROR";
            case 3: return "TIMEOUT";
            case 4: return "TLS_FAILED";
            default: return "FAILED";
        }
    }
}
