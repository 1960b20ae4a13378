/*
 * Immutable feed entry describing a dialog card: a code, title and message resources, an optional
 * icon and up to three actions. The full constructor stores every field. The shorter constructors
 * pass null for the missing negative icon and actions, and the mask constructor nulls chosen
 * optional arguments before delegating. Readers take each part through its getter.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.entity.v2.NewsItem;

import unnamed.DefaultConstructorMarker;

public final class DialogItem extends NewsItem {
    private final int code;
    private final int titleRes;
    private final int messageRes;
    /**
     * Nullable boxed Integers and Runnables mark the parts a card may omit; titleRes and
     * messageRes are plain ints and always present.
     */
    private final Integer iconRes;
    private final Runnable positiveAction;
    private final Integer negativeIconRes;
    private final Runnable negativeAction;
    private final Runnable neutralAction;

    public final int getCode() {
        return this.code;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }

    public final int getMessageRes() {
        return this.messageRes;
    }

    /**
     * Stores the arguments as given without checks, so callers decide which parts are null.
     */
    public DialogItem(int code, int titleRes, int messageRes, Integer iconRes, Runnable positiveAction, Integer negativeIconRes, Runnable negativeAction, Runnable neutralAction) {
        this.code = code;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.iconRes = iconRes;
        this.positiveAction = positiveAction;
        this.negativeIconRes = negativeIconRes;
        this.negativeAction = negativeAction;
        this.neutralAction = neutralAction;
    }

    /** A card with one button; the negative button and the close action stay null. */
    public DialogItem(int code, int titleRes, int messageRes, Integer iconRes, Runnable positiveAction) {
        this(code, titleRes, messageRes, iconRes, positiveAction, null, null, null);
    }

    /** A card with two buttons and no close action. */
    public DialogItem(int code, int titleRes, int messageRes, Integer iconRes, Runnable positiveAction, Integer negativeIconRes, Runnable negativeAction) {
        this(code, titleRes, messageRes, iconRes, positiveAction, negativeIconRes, negativeAction, null);
    }

    // Replaces the optional arguments whose bits are set in mask with null.
    public DialogItem(int code, int titleRes, int messageRes, Integer iconRes, Runnable positiveAction, Integer negativeIconRes, Runnable negativeAction, Runnable neutralAction, int mask, DefaultConstructorMarker marker) {
        // Bits 8, 16, 32, 64 and 128 null the icon, positive action, negative icon, negative
        // action and neutral action in turn; for example mask 40 (8 + 32) drops both icons and
        // keeps all three actions. code, titleRes and messageRes ignore the mask.
        this(code, titleRes, messageRes, (mask & 8) != 0 ? (Integer)null : iconRes, (Runnable)((mask & 16) != 0 ? (Runnable)null : positiveAction), (mask & 32) != 0 ? (Integer)null : negativeIconRes, (Runnable)((mask & 64) != 0 ? (Runnable)null : negativeAction), (mask & 128) != 0 ? (Runnable)null : neutralAction);
    }

    public final Integer getIconRes() {
        return this.iconRes;
    }

    public final Runnable getPositiveAction() {
        return this.positiveAction;
    }

    public final Integer getNegativeIconRes() {
        return this.negativeIconRes;
    }

    public final Runnable getNegativeAction() {
        return this.negativeAction;
    }

    public final Runnable getNeutralAction() {
        return this.neutralAction;
    }

}
