/*
 * Declares an empty final class with no members or behavior.
 */
package galvinex.com.gcard.menu.sticker;

public final class StickerPlaceholder {

}
