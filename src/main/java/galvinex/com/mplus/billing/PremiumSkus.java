/*
 * Fixed list of the two subscription ids, monthly and yearly. Arrays.asList backs it with the
 * array, so set works but add and remove throw.
 */
package galvinex.com.mplus.billing;

import java.util.Arrays;
import java.util.List;

public class PremiumSkus {
    public static final List<String> skus;

    static {
        String[] skuIds = {"mg_premium_sub_monthly", "mg_premium_sub_yearly"};
        List<String> list = Arrays.asList(skuIds);
        skus = list;
    }
}
