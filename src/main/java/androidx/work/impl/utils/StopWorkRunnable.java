/*
 * Handles one work spec id. When its state reads RUNNING, it passes ENQUEUED for it to
 * workSpecDao.a, then hands the id to b.h().b and logs that call's boolean.
 */
package androidx.work.impl.utils;

import androidx.work.impl.WorkDatabase;
import androidx.work.m;

import unnamed.WorkSpecDao;

public class StopWorkRunnable implements Runnable {
    private static final String a_4 = androidx.work.h.a("StopWorkRunnable");
    private androidx.work.impl.h b;
    private String c;

    public StopWorkRunnable(androidx.work.impl.h workManagerImpl, String workSpecId) {
        this.b = workManagerImpl;
        this.c = workSpecId;
    }

    @Override
    public void run() {
        WorkDatabase workDatabase = this.b.e();
        WorkSpecDao workSpecDao = workDatabase.m();
        workDatabase.f();
        try {
            if (workSpecDao.f(this.c) == m.a.RUNNING) {
                workSpecDao.a(m.a.ENQUEUED, this.c);
            }
            boolean stopped = this.b.h().b(this.c);
            androidx.work.h.a().b(a_4, String.format("StopWorkRunnable for %s; Processor.stopWork = %s", this.c, Boolean.valueOf(stopped)));
            // h() is reached only if nothing before it throws, while g() in the finally runs
            // either way.
            workDatabase.h();
        } finally {
            workDatabase.g();
        }
    }
}
