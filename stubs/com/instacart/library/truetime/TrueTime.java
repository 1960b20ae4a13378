// Stand-in for TrueTime (com.instacart.library.truetime, not served here): only the members this app calls.
package com.instacart.library.truetime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

/**
 * Network time. {@link #initialize()} asks an NTP server (SNTP, UDP port 123) once; after a
 * successful answer {@link #now()} is the server time carried forward with the monotonic clock.
 * Without a successful sync (or a cached one from before the last reboot) {@link #now()} is the
 * system clock. Configure and sync with
 * {@code TrueTime.build().withNtpHost(..).withLoggingEnabled(..).withSharedPreferences(ctx).withConnectionTimeout(ms).initialize()},
 * never on the main thread.
 */
public class TrueTime {
    private static final String TAG = "TrueTime";
    private static final String PREFS = "truetime_cache";
    private static final String KEY_NTP_TIME = "ntp_time";
    private static final String KEY_ELAPSED = "elapsed_realtime";
    private static final int NTP_PORT = 123;
    /** Seconds from 1900-01-01 (NTP era 0) to 1970-01-01. */
    private static final long NTP_EPOCH_OFFSET_SECONDS = 2208988800L;

    private static final TrueTime INSTANCE = new TrueTime();

    private static long sNtpTime;
    private static long sElapsedAtSync;
    private static boolean sSynced;

    private String ntpHost;
    private boolean loggingEnabled;
    private int connectionTimeoutMs = 30000;
    private SharedPreferences cache;

    protected TrueTime() {
    }

    public static TrueTime build() {
        return INSTANCE;
    }

    /** Network time if a sync succeeded, else the system clock. */
    public static Date now() {
        synchronized (TrueTime.class) {
            if (sSynced) {
                return new Date(sNtpTime + (SystemClock.elapsedRealtime() - sElapsedAtSync));
            }
        }
        SharedPreferences prefs = INSTANCE.cache;
        if (prefs != null && prefs.contains(KEY_NTP_TIME)) {
            long elapsed = SystemClock.elapsedRealtime();
            long cachedElapsed = prefs.getLong(KEY_ELAPSED, Long.MAX_VALUE);
            // a cached sync holds only until the next reboot (the monotonic clock restarts)
            if (cachedElapsed <= elapsed) {
                return new Date(prefs.getLong(KEY_NTP_TIME, 0) + (elapsed - cachedElapsed));
            }
        }
        return new Date(System.currentTimeMillis());
    }

    public synchronized TrueTime withNtpHost(String ntpHost) {
        // the system property "truetime.ntp.host" (tests: this machine) takes the place of the given host
        this.ntpHost = System.getProperty("truetime.ntp.host", ntpHost);
        return this;
    }

    public synchronized TrueTime withLoggingEnabled(boolean enabled) {
        this.loggingEnabled = enabled;
        return this;
    }

    /** Keeps the last sync so that a later process can use it until the device reboots. */
    public synchronized TrueTime withSharedPreferences(Context context) {
        this.cache = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return this;
    }

    public synchronized TrueTime withConnectionTimeout(int timeoutMs) {
        this.connectionTimeoutMs = timeoutMs;
        return this;
    }

    /** Syncs with the NTP host. Blocks for up to the connection timeout; throws when it fails. */
    public void initialize() throws IOException {
        String host;
        int timeout;
        synchronized (this) {
            host = ntpHost;
            timeout = connectionTimeoutMs;
        }
        if (host == null) {
            throw new IOException("no NTP host set (withNtpHost)");
        }
        long[] result = requestTime(host, timeout);
        synchronized (TrueTime.class) {
            sNtpTime = result[0];
            sElapsedAtSync = result[1];
            sSynced = true;
        }
        SharedPreferences prefs = cache;
        if (prefs != null) {
            prefs.edit().putLong(KEY_NTP_TIME, result[0]).putLong(KEY_ELAPSED, result[1]).apply();
        }
        if (loggingEnabled) {
            Log.d(TAG, "synced with " + host + ", offset to the system clock "
                    + (now().getTime() - System.currentTimeMillis()) + " ms");
        }
    }

    /** One SNTP exchange; returns {server time in ms, elapsedRealtime it belongs to}. */
    private long[] requestTime(String host, int timeoutMs) throws IOException {
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(timeoutMs);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[48];
            // LI 0, version 3, mode 3 (client)
            buffer[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            long requestElapsed = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

            DatagramPacket response = new DatagramPacket(new byte[48], 48);
            socket.receive(response);
            long responseElapsed = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseElapsed - requestElapsed);
            byte[] data = response.getData();
            if (response.getLength() < 48) {
                throw new IOException("short NTP answer");
            }
            int leap = (data[0] >> 6) & 0x3;
            int mode = data[0] & 0x7;
            int stratum = data[1] & 0xff;
            long receiveTime = readTimestamp(data, 32);
            long transmitTime = readTimestamp(data, 40);
            if (leap == 3 || (mode != 4 && mode != 5) || stratum < 1 || stratum > 15 || transmitTime == 0) {
                throw new IOException("unusable NTP answer (leap " + leap + ", mode " + mode + ", stratum " + stratum + ")");
            }
            long clockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            return new long[]{responseTime + clockOffset, responseElapsed};
        } finally {
            socket.close();
        }
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        return (seconds - NTP_EPOCH_OFFSET_SECONDS) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        return ((long) (buffer[offset] & 0xff) << 24) | ((long) (buffer[offset + 1] & 0xff) << 16)
                | ((long) (buffer[offset + 2] & 0xff) << 8) | (long) (buffer[offset + 3] & 0xff);
    }

    private static void writeTimestamp(byte[] buffer, int offset, long timeMs) {
        long seconds = timeMs / 1000 + NTP_EPOCH_OFFSET_SECONDS;
        long fraction = (timeMs % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) (seconds & 0xff);
            seconds >>= 8;
            buffer[offset + 4 + i] = (byte) (fraction & 0xff);
            fraction >>= 8;
        }
    }
}
