package galvinex.com.mplus.tabs.me;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * A menu row: icon resource, title resource and the action run on tap.
 */
public final class MenuItemData {
    private int icon;
    private int titleRes;
    private final Function0<Unit> action;
    private String value;

    public final int getIcon() {
        return this.icon;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }

    public final Function0<Unit> getAction() {
        return this.action;
    }

    public final String getValue() {
        return this.value;
    }

    public MenuItemData(int icon, int titleRes, Function0<Unit> doIt) {
        // The action is required; null fails here rather than on tap.
        Intrinsics.checkParameterIsNotNull(doIt, "doIt");
        this.icon = icon;
        this.titleRes = titleRes;
        this.action = doIt;
        // The value text starts empty; nothing in this class changes it.
        this.value = "";
    }
}
