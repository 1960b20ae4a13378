/*
 * Static registry state for daemons: a map from string keys to daemon instances, a running flag, a
 * listener, and an array of fully qualified daemon class names. Outside code gets read access to
 * the listener and the flag only.
 */
package com.gardevio.daemon;

import com.gardevio.common.AlexListener;
import com.gardevio.common.IGardevioDaemon;

import java.util.HashMap;
import java.util.Map;

/**
 * DaemonRegistry - 守护进程注册表
 */
public class DaemonRegistry {
    private static final Map<String, IGardevioDaemon> daemons = new HashMap<>();
    private static boolean running = false;
    /**
     * Volatile so a listener written on one thread is seen by getListener on another.
     */
    private static volatile AlexListener listener;

    private static String[] daemonClassNames = new String[]{
            "com.gardevio.model.AccountGardevioDaemon",
            "com.gardevio.innerservice.daemon.InnerServiceDaemon",
            "com.gardevio.module.jobscheduler.daemon.JobSchedulerDaemon",
            "com.gardevio.gcm.daemon.GcmDaemon"
    };

    public static AlexListener getListener() {
        return listener;
    }

    public static boolean isRunning() {
        return running;
    }
}
