/*
 * Runnable whose run does nothing, shared through one eagerly created INSTANCE. WalletFragment
 * passes it to runAfterLogin.
 */
package galvinex.com.wallet.fragments;

final class NoOpRunnable implements Runnable {

    @Override
    public final void run() {
    }

    public static final galvinex.com.wallet.fragments.NoOpRunnable INSTANCE;

    static {
        galvinex.com.wallet.fragments.NoOpRunnable runnable = new galvinex.com.wallet.fragments.NoOpRunnable();
        INSTANCE = runnable;
    }
}
