/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package galvinex.com.mplus.billing;

public interface DoneListener {
    void onDone();
}
