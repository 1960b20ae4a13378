package galvinex.com.mplus.tabs.me;

import kotlin.jvm.internal.Intrinsics;
import unnamed.NoArgFunction;
import unnamed.UnitValue;

/**
 * A menu row: title resource, sort position and the action run on tap.
 */
public final class MenuItemData {
    private int titleRes;
    private int order;
    private final NoArgFunction<UnitValue> action;
    private String label;

    public final int getTitleRes() {
        return this.titleRes;
    }

    public final int getOrder() {
        return this.order;
    }

    public final NoArgFunction<UnitValue> getAction() {
        return this.action;
    }

    public final String getLabel() {
        return this.label;
    }

    public MenuItemData(int titleRes, int order, NoArgFunction<UnitValue> doIt) {
        // The action is required; null fails here rather than on tap.
        Intrinsics.checkParameterIsNotNull(doIt, "doIt");
        this.titleRes = titleRes;
        this.order = order;
        this.action = doIt;
        // The label starts empty; nothing in this class changes it.
        this.label = "";
    }
}
