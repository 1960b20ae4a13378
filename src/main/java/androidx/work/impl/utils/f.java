/*
 * Runnable that, when run, passes the stored work spec id and runtime extras to a.h().a on
 * whichever thread runs it, and does nothing else.
 */
package androidx.work.impl.utils;

import androidx.work.WorkerParameters;

public class f implements Runnable {
    private androidx.work.impl.h a;
    private WorkerParameters.a c;
    private String b;

    public f(androidx.work.impl.h workManagerImpl, String workSpecId, WorkerParameters.a runtimeExtras) {
        this.a = workManagerImpl;
        this.b = workSpecId;
        this.c = runtimeExtras;
    }

    @Override
    public void run() {
        this.a.h().a(this.b, this.c);
    }
}
