package galvinex.com.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the classes of the terminal fragments whose views currently exist, in the order they
 * were created (a class shown twice is listed twice).
 */
public final class FragmentTracker {
    private static final FragmentTracker instance = new FragmentTracker();

    private final List<Class<?>> fragments = new ArrayList<>();

    private FragmentTracker() {
    }

    public static FragmentTracker getInstance() {
        return instance;
    }

    public synchronized void register(Class<?> fragmentClass) {
        fragments.add(fragmentClass);
    }

    public synchronized void unregister(Class<?> fragmentClass) {
        // Drops the latest registration of this class.
        int index = fragments.lastIndexOf(fragmentClass);
        if (index >= 0) {
            fragments.remove(index);
        }
    }
}
