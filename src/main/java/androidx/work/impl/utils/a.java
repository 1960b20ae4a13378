/*
 * Abstract Runnable whose subclasses, built by the two static factories, supply b(). run() calls
 * b() and records either success or the thrown Throwable in the androidx.work.impl.b that a()
 * returns. One factory walks the ids from database.m().h(tag); the other walks the ids from
 * database.m().a(). Each id goes through a(h, id). That call passes CANCELLED for the id and for
 * the ids database.n().b lists under it, then hands the id to h().c and to each element of g().
 */
package androidx.work.impl.utils;

import java.util.Iterator;

import androidx.work.impl.WorkDatabase;
import androidx.work.k;
import androidx.work.m;

import unnamed.WorkSpecDao;

public abstract class a implements Runnable {
    private final androidx.work.impl.b a_4 = new androidx.work.impl.b();

    abstract void b();

    public static a a(final String tag, final androidx.work.impl.h workManagerImpl, final boolean shouldReschedule) {
        return new a() {
            @Override
            void b() {
                WorkDatabase database = workManagerImpl.e();
                database.f();
                try {
                    for (String str : database.m().h(tag)) {
                        a(workManagerImpl, str);
                    }
                    database.h();
                } finally {
                    database.g();
                }
                // This runs after g(), outside the block, and only when shouldReschedule is true.
                if (shouldReschedule) {
                    a(workManagerImpl);
                }
            }
        };
    }

    public static a b(final androidx.work.impl.h workManagerImpl) {
        return new a() {
            @Override
            void b() {
                WorkDatabase database = workManagerImpl.e();
                database.f();
                try {
                    for (String str : database.m().a()) {
                        a(workManagerImpl, str);
                    }
                    database.h();
                    // Reached only after h() and still inside the try. A new e built from
                    // workManagerImpl.d() gets the current time in milliseconds.
                    new e(workManagerImpl.d()).a(System.currentTimeMillis());
                } finally {
                    database.g();
                }
            }
        };
    }

    public k a() {
        return this.a_4;
    }

    @Override
    public void run() {
        try {
            b();
            // Both outcomes go to the object a() returns: k.a on success, or an a_2 wrapping the
            // Throwable that b() threw.
            this.a_4.a(k.a);
        } catch (Throwable at) {
            this.a_4.a(new k.a.a_2(at));
        }
    }

    /**
     * The database side is handled first for the id and its listed ids; only then is the id passed
     * to h().c and to a() of each element of g(), in iteration order.
     */
    void a(androidx.work.impl.h workManagerImpl, String id) {
        a(workManagerImpl.e(), id);
        workManagerImpl.h().c(id);
        Iterator<androidx.work.impl.d> it = workManagerImpl.g().iterator();
        while (it.hasNext()) {
            it.next().a(id);
        }
    }

    void a(androidx.work.impl.h workManagerImpl) {
        androidx.work.impl.e.a(workManagerImpl.f(), workManagerImpl.e(), workManagerImpl.g());
    }

    // Cancels the given work and, recursively, the work listed for it, skipping work that already succeeded or failed.
    private void a(WorkDatabase workDatabase, String id) {
        WorkSpecDao workSpecDao = workDatabase.m();
        // Listed ids recurse before this id's own state check, so the deepest ones get CANCELLED
        // first.
        for (String str : workDatabase.n().b(id)) {
            a(workDatabase, str);
        }
        m.a state = workSpecDao.f(id);
        if (state != m.a.SUCCEEDED && state != m.a.FAILED) {
            workSpecDao.a(m.a.CANCELLED, id);
        }
    }
}
