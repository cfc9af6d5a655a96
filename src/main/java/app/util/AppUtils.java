/*
 * Static helpers for an Android app that check for and download app updates, keep a salted PIN in
 * SharedPreferences, probe DNS-over-TLS servers and read device state such as install source,
 * accessibility service and device admin, plus small Kotlin-style helpers for chars, ranges and
 * string building. The PIN methods chain together: verifyPin compares against hashPin, and its
 * legacy branch calls savePin, which builds the salt and hash with toHex. downloadUpdate reuses or
 * replaces a cached APK and checks the result with fileMd5. It does blocking network and file I/O
 * and sends its progress to the main looper, so it is meant to run on a worker thread.
 * isSideloaded also calls isAccessibilityServiceEnabled.
 */
package app.util;

import app.tasks.SwitchTask;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennetix.androidapp.Services.MyAccessibilityService;
import com.fennetix.androidapp.Services.MyAdminReceiver;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.reflect.KClass;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import app.ui.listeners.ActivationResponseListener;

import core.AppLog;
import api.ApiRequest;
import app.core.ProgressUpdateTask;
import common.UpdateDialogHolder;
import app.core.DismissCallback;
import core.NetworkStateCallback;

import app.dns.DnsQueryBuilder;

import base.BaseActivity;

import p.AbstractResolvableFuture;
import p.Listener;
import p.Waiter;

public abstract class AppUtils {

    public static String lastDnsHost;
    public static boolean dnsProbeEnabled;
    public static NetworkStateCallback networkCallback;
    public static DismissCallback updateListener;
    public static boolean updateChecked;
    public static Method reflectMethod;

    /**
     * Builds a request for the latest-versions JSON with a date=yyyyMMdd& parameter appended to
     * the requester's existing path, then sends it. The reply is passed to an
     * ActivationResponseListener built from the dialog holder and the activity.
     */
    public static void fetchLatestVersions(final Activity context, final UpdateDialogHolder listener) {
        ApiRequest httpRequester = new ApiRequest();
        httpRequester.baseUrl = "https://filter.example/download/latest-versions.json";
        // Locale.ENGLISH keeps the eight digits ASCII whatever the device locale is, so the server
        // always gets the same format.
        String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        try {
            String dateStr = httpRequester.path;
            String encode = URLEncoder.encode("date", "UTF-8");
            String encode2 = URLEncoder.encode(currentDate, "UTF-8");
            httpRequester.path = dateStr + encode + "=" + encode2 + "&";
        } catch (UnsupportedEncodingException e) {
            // Fallback path appends the parameter without URL-encoding; the key and the digits
            // need no escaping anyway.
            httpRequester.path += "date=" + currentDate + "&";
        }
        httpRequester.responseCallback = new ActivationResponseListener(listener, context);
        httpRequester.send();
    }


    /**
     * Returns update.apk under filesDir/Update. A cached copy is returned at once only when its
     * MD5 matches the given one. Otherwise the cached file is deleted, the file is downloaded
     * again and then checked. With an empty md5 any cached copy is thrown away, and the fresh
     * download is returned without a check.
     */
    public static File downloadUpdate(Context context, String url, String md5, ProgressBar progress) throws IOException {
        // The ProgressBar may only be changed on the UI thread, so every progress step is posted
        // through this main-looper handler rather than applied directly.
        final Handler handler = new Handler(Looper.getMainLooper());
        int count;

        File updateDir = new File(context.getFilesDir().getAbsolutePath(), "/Update");
        if (!updateDir.exists()) {
            updateDir.mkdirs();
        }
        File updateFile = new File(context.getFilesDir().getAbsolutePath(), "/Update/update.apk");

        boolean md5ok = false;
        if (updateFile.exists()) {
            if (!TextUtils.isEmpty(md5)) {
                String calculatedDigest = null;
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");

                    try {
                        InputStream is = new FileInputStream(updateFile);
                        byte[] buffer = new byte[8192];
                        int read = 0;
                        try {
                            // A FileNotFoundException leaves calculatedDigest null, so the file is
                            // treated as a mismatch. An IOException while reading is rethrown as
                            // RuntimeException and leaves this method.
                            while ((read = is.read(buffer)) > 0) {
                                digest.update(buffer, 0, read);
                            }
                            BigInteger bigInt = new BigInteger(1, digest.digest());

                            // toString(16) drops leading zeros; a digest whose first byte is 0x0a
                            // gives 31 hex chars. %32s left-pads with spaces and the replace turns
                            // them into '0', restoring the fixed 32-char form.
                            calculatedDigest = String.format("%32s", bigInt.toString(16)).replace(' ', '0');
                        } catch (IOException e) {
                            throw new RuntimeException("Unable to process file for MD5", e);
                        } finally {
                            try {
                                is.close();
                            } catch (IOException e) {
                                AppLog.error("MD5", "Exception on closing MD5 input stream", e);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        AppLog.error("MD5", "Exception while getting FileInputStream", e);
                        calculatedDigest = null;
                    }
                } catch (NoSuchAlgorithmException e) {
                    AppLog.error("MD5", "Exception while getting digest", e);
                    calculatedDigest = null;
                }

                if (calculatedDigest != null) {
                    AppLog.debug("MD5", "Calculated digest: " + calculatedDigest);
                    AppLog.debug("MD5", "Provided digest: " + md5);

                    md5ok = calculatedDigest.equalsIgnoreCase(md5);
                } else {
                    md5ok = false;
                    AppLog.warn("MD5", "calculatedDigest null");
                }
            } else {
                AppLog.warn("MD5", "MD5 string empty or updateFile null");
                md5ok = false;
            }
            if (md5ok == true) {
                return updateFile;
            } else {
                updateFile.delete();
            }
        }
        // Reached both when no file exists and after a mismatched one was deleted, so the download
        // always starts from an empty file.
        updateFile.createNewFile();
        handler.post(new SwitchTask(progress, 16));

        URL u = new URL(url);

        URLConnection connection = u.openConnection();
        // getContentLength returns -1 when the server sends no length. That value is passed on
        // as-is to the first progress task.
        int lenghtOfFile = connection.getContentLength();

        byte data[] = new byte[4096];

        try (final BufferedInputStream in = new BufferedInputStream(u.openStream());
             final FileOutputStream out = new FileOutputStream(updateFile)) {
            handler.post(new ProgressUpdateTask(progress, lenghtOfFile, 0));

            int bytesTotal = 0;
            // bytesTotal is cumulative, so each posted task carries the running total of bytes
            // written so far, not the size of this chunk.
            while ((count = in.read(data)) != -1) {
                bytesTotal += count;

                handler.post(new ProgressUpdateTask(progress, bytesTotal, 1));

                out.write(data, 0, count);
            }

            out.flush();
        }

        // A failed check deletes the file before throwing, so the next call never finds and trusts
        // a bad copy.
        if (!TextUtils.isEmpty(md5)) {
            String downloadedDigest = fileMd5(updateFile);
            AppLog.debug("MD5", "Downloaded digest: " + downloadedDigest);
            if (!downloadedDigest.equalsIgnoreCase(md5)) {
                updateFile.delete();
                throw new IOException("Downloaded update does not match the expected MD5");
            }
        }
        return updateFile;
    }

    /**
     * Same lowercase, zero-padded 32-char hex MD5 as the inline check above. Read errors propagate
     * as IOException, and a missing MD5 provider is wrapped into one.
     */
    private static String fileMd5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = is.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                is.close();
            }
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return String.format("%32s", bigInt.toString(16)).replace(' ', '0');
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("MD5 not available", e);
        }
    }

    /**
     * Equal chars match at once. With ignoreCase, both are uppercased and compared, then
     * lowercased again for letters whose case mapping is not one-to-one. For example, 'a' and 'A'
     * both become 'A' and return true.
     */
    public static final boolean charsEqual(char c1, char c2, boolean ignoreCase) {
        if (c1 == c2) {
            return true;
        } else if (!ignoreCase) {
            return false;
        } else {
            char uc1 = Character.toUpperCase(c1);
            char uc2 = Character.toUpperCase(c2);
            return uc1 == uc2 || Character.toLowerCase(uc1) == Character.toLowerCase(uc2);
        }
    }

    /**
     * Searches only the children of a ViewGroup, each with findViewById, which checks the child
     * itself and its subtree. It returns the first hit in child order and never matches the given
     * view itself. A non-group returns null.
     */
    public static View findDescendantView(View view, int id) {
        View grandKid;
        if (!(view instanceof ViewGroup))
            return null;
        ViewGroup group = (ViewGroup) view;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            grandKid = group.getChildAt(i).findViewById(id);
            if (grandKid != null)
                return grandKid;
        }
        return null;
    }

    /**
     * Appends a joined element. A non-null transform is used and its result must be a CharSequence
     * or the cast throws. Otherwise null and CharSequence values go in directly, with
     * StringBuilder writing "null" for null. A Character is appended as a single char, and
     * anything else goes in via String.valueOf.
     */
    public static void appendValue(StringBuilder builder, Object value, Function1<Object, ? extends Object> transform) {
        if (transform != null) {
            builder.append((CharSequence) transform.invoke(value));
        } else {
            if (!(value == null || value instanceof CharSequence)) {
                if (value instanceof Character) {
                    builder.append(((Character) value).charValue());
                } else {
                    builder.append((CharSequence) String.valueOf(value));
                }
            } else {
                builder.append((CharSequence) value);
            }
        }
    }

    /**
     * Accepts radix 2 through 36 inclusive: 16 passes, while 1 or 37 throw
     * IllegalArgumentException with the range in the message.
     */
    public static void checkRadix(int radix) {
        IntProgression validRange = new IntRange(2, 36);
        if (2 > radix || radix > validRange.getLast()) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new IntRange(2, 36));
        }
    }

    // Maps a primitive class to its boxed counterpart; other classes are returned as they are
    public static final Class getJavaObjectType(KClass kClass) {
        Intrinsics.checkNotNullParameter(kClass, "<this>");
        // The cast assumes the KClass is class-based; for int the Java class is the primitive int
        // type, whose name "int" maps to Integer.class below.
        Class type = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (!type.isPrimitive()) {
            return type;
        }
        switch (type.getName()) {
            case "boolean":
                return Boolean.class;
            case "char":
                return Character.class;
            case "byte":
                return Byte.class;
            case "short":
                return Short.class;
            case "int":
                return Integer.class;
            case "float":
                return Float.class;
            case "long":
                return Long.class;
            case "double":
                return Double.class;
            case "void":
                return Void.class;
            default:
                return type;
        }
    }

    /**
     * Keeps the range's direction and replaces only the step size. fromClosedRange trims the end
     * to the last reachable value, so 1..10 with step 4 gives 1, 5, 9, and a descending range gets
     * -step.
     */
    public static IntProgression step(IntRange range, int step) {
        Intrinsics.checkNotNullParameter(range, "<this>");
        if (step <= 0) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }
        int newStep = range.getStep() > 0 ? step : -step;
        return IntProgression.Companion.fromClosedRange(range.getFirst(), range.getLast(), newStep);
    }

    /**
     * Exclusive upper bound: until(0, 5) is 0..4. When to is Integer.MIN_VALUE, to - 1 would wrap
     * to MAX_VALUE, so the empty range is returned instead.
     */
    public static IntRange until(int from, int to) {
        if (to <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        return new IntRange(from, to - 1);
    }

    /**
     * True if either a hashed PIN or an older plain-text one under "pw" is stored. A hash with no
     * salt still counts here, though verifyPin then ignores it.
     */
    public static boolean hasPin(SharedPreferences prefs) {
        String hash = prefs.getString("pinCode_hash", "");
        if (!hash.isEmpty()) return true;
        // Legacy: plain text
        String plain = prefs.getString("pw", "");
        return !plain.isEmpty();
    }

    /**
     * The hash path is used only when both hash and salt are present. Otherwise the plain "pw"
     * value is compared, and a match is re-saved by savePin as a fresh salted hash, which also
     * removes "pw", so later calls take the hash path.
     */
    public static boolean verifyPin(SharedPreferences prefs, String input) {
        if (input == null || input.isEmpty()) return false;

        String storedHash = prefs.getString("pinCode_hash", "");
        String salt = prefs.getString("pinCode_salt", "");

        if (!storedHash.isEmpty() && !salt.isEmpty()) {
            return storedHash.equals(hashPin(input, salt));
        }

        // Legacy plain text: verify and migrate to hash
        String storedPlain = prefs.getString("pw", "");
        if (!storedPlain.isEmpty() && storedPlain.equals(input)) {
            // Migrate: save as hash, remove plain text
            savePin(prefs, input);
            return true;
        }

        return false;
    }

    /**
     * A null or empty pin clears all three keys, which removes the PIN entirely. Otherwise 16
     * random bytes become a 32-char hex salt, and hash and salt are written together while any
     * plain "pw" is removed in the same edit.
     */
    public static void savePin(SharedPreferences prefs, String pin) {
        if (pin == null || pin.isEmpty()) {
            prefs.edit().remove("pinCode_hash").remove("pinCode_salt").remove("pw").apply();
            return;
        }
        byte[] saltBytes = new byte[16];
        new SecureRandom().nextBytes(saltBytes);
        String salt = toHex(saltBytes);
        String hash = hashPin(pin, salt);
        prefs.edit()
                .putString("pinCode_hash", hash)
                .putString("pinCode_salt", salt)
                .remove("pw")
                .apply();
    }

    /**
     * SHA-256 over the salt's hex text followed by the pin, both encoded with the platform default
     * charset, giving a 64-char lowercase hex string. The same salt string must be passed back to
     * reproduce the stored hash.
     */
    public static String hashPin(String pin, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes());
            digest.update(pin.getBytes());
            byte[] hash = digest.digest();
            return toHex(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-256 not available", e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension, so byte -1 gives 255, not -1, and prints
            // "ff". %02x pads small values, so 10 prints "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Always false below Android 13. On 13 and above it returns false when the installer package
     * equals the fixed store name or when this app's accessibility service is on. Otherwise it
     * returns true, including when the lookup threw and pkg stayed null.
     */
    public static boolean isSideloaded(BaseActivity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String pkg = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    pkg = context
                            .getPackageManager()
                            .getInstallSourceInfo(context.getPackageName())
                            .getInstallingPackageName();
                } else {
                    pkg = context
                            .getPackageManager()
                            .getInstallerPackageName(context.getPackageName());
                }
            } catch (Exception e) {
                /* noop */
            }
            if ("com.android.vending".equals(pkg))
                return false;
            if (isAccessibilityServiceEnabled(context)) return false;
            return true;
        }
        return false;
    }

    /**
     * Asks DevicePolicyManager whether the component returned by MyAdminReceiver.getComponentName
     * is an active device admin.
     */
    public static boolean isAdminActive(Context context) {
        return ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .isAdminActive(MyAdminReceiver.getComponentName(context));
    }

    /**
     * Blocking check of a DNS-over-TLS server on port 853. It sends one query and maps the outcome
     * to the codes listed below; any response of 1 to 3 bytes, or one with a bad length, counts as
     * 5.
     */
    public static int probeDotServer(String ip) {
        // Returns: 1=OK, 2=error rcode, 3=timeout, 4=TLS handshake failed, 5=other failure
        SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        Socket rawSocket = null;
        SSLSocket sslSocket = null;
        try {
            // Connect and complete SSL handshake first
            rawSocket = new Socket();
            // 6000 ms limits the TCP connect, and setSoTimeout below limits each later read, so a
            // silent server ends in SocketTimeoutException and code 3.
            rawSocket.connect(new InetSocketAddress(ip, 853), 6000);
            // The TLS socket is layered on the connected raw socket with autoClose true. Closing
            // sslSocket also closes rawSocket, which is why the finally block closes only one of
            // them.
            sslSocket = (SSLSocket) factory.createSocket(rawSocket, ip, 853, true);
            sslSocket.setSoTimeout(6000);
            sslSocket.startHandshake();

            // Build DNS query and wrap in 2-byte length header
            byte[] query = DnsQueryBuilder.build(0x1234, "filter.example");
            DataOutputStream dos = new DataOutputStream(sslSocket.getOutputStream());
            // DNS over a stream needs a two-byte big-endian length before each message, and
            // writeShort writes exactly that.
            dos.writeShort(query.length);
            dos.write(query);
            dos.flush();

            // Read 2-byte length header then response
            DataInputStream dis = new DataInputStream(sslSocket.getInputStream());
            int respLen = dis.readUnsignedShort();
            // A zero length or one above 4096 is rejected before the buffer is allocated. A length
            // that is allowed but not fully sent makes readFully throw EOFException, which falls
            // to the generic catch and returns 5.
            if (respLen <= 0 || respLen > 4096) {
                Log.w("DotHealthChecker", "Probe to " + ip + ": bad response length " + respLen);
                return 5;
            }
            byte[] response = new byte[respLen];
            dis.readFully(response);

            // The rcode is in the low 4 bits of the fourth header byte
            if (respLen >= 4) {
                // For example, a fourth byte of 0x83 gives rcode 3 and returns 2, while 0x80 gives
                // rcode 0 and returns 1.
                int rcode = (response[3] & 0x0F);
                if (rcode == 0) {
                    Log.d("DotHealthChecker", "Probe to " + ip + ": OK");
                    return 1;
                } else {
                    Log.w("DotHealthChecker", "Probe to " + ip + ": rcode=" + rcode);
                    return 2;
                }
            }
            return 5;
        } catch (SSLHandshakeException e) {
            Log.w("DotHealthChecker", "Probe to " + ip + ": TLS handshake failed - " + e.getMessage());
            return 4;
        } catch (SocketTimeoutException e) {
            Log.w("DotHealthChecker", "Probe to " + ip + ": timeout - " + e.getMessage());
            return 3;
        } catch (Exception e) {
            Log.w("DotHealthChecker", "Probe to " + ip + ": I/O error - " + e.getMessage());
            return 5;
        } finally {
            try {
                if (sslSocket != null) sslSocket.close();
                else if (rawSocket != null) rawSocket.close();
            } catch (Exception e) { /* ignore */ }
        }
    }

    /**
     * True only if the global accessibility flag reads 1 and the colon-separated enabled-services
     * list holds "package/fully.qualified.ClassName" for MyAccessibilityService, compared without
     * case. A missing setting leaves the flag at 0, so the result is false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        String desiredServiceName = context.getPackageName() + "/" + MyAccessibilityService.class.getName();
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED
            );
            AppLog.debug("Utils", "ACCESSIBILITY: " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            AppLog.debug("Utils", "Error finding accessibility setting: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            );
            if (settingValue != null) {
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    if (splitter.next().equalsIgnoreCase(desiredServiceName)) {
                        AppLog.debug("Utils", "Accessibility service is enabled");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void walkParents(EditorInfo outAttrs, InputConnection ic, TextView tv) {

        if (ic!=null && outAttrs.hintText==null) {
            ViewParent parent = tv.getParent();
            while (parent instanceof View) {
                parent = parent.getParent();
            }
        }

    }

    public abstract boolean matchesFrame(AbstractResolvableFuture future, Waiter expect, Waiter update);

    public abstract boolean matchesPair(AbstractResolvableFuture future, Object expect, Object update);

    public abstract void onEvent(Waiter waiter, Waiter next);

    public abstract void onThreadEvent(Waiter waiter, Thread thread);

    public abstract boolean shouldRetry(AbstractResolvableFuture future, Listener expect);

}
