/*
 * Callback that delivers a list of SkuDetails when they are ready.
 */
package unnamed;

import java.util.List;

public interface SkuDetailsListener {
    void onSkuDetails(List<SkuDetails> details);
}
