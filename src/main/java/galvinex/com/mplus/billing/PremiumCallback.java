/*
 * Single-method callback that receives a success flag for a premium purchase flow.
 */
package galvinex.com.mplus.billing;

public interface PremiumCallback {
    void onResult(boolean success);
}
