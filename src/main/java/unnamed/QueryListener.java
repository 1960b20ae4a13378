/*
 * Callback that hands back the PurchaseRecord list from a query.
 */
package unnamed;

import java.util.List;

public interface QueryListener {
    void onResult(List<PurchaseRecord> records);
}
