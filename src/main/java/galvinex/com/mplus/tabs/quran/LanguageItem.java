/*
 * Immutable value for one language entry: a numeric id, a sort position, a display name and an
 * origin string, all set once in the constructor.
 */
package galvinex.com.mplus.tabs.quran;

public final class LanguageItem {
    private final int languageId;
    private final int sortOrder;
    private final String languageName;
    private final String origin;

    /**
     * The parameters name and from are stored as languageName and origin.
     */
    public LanguageItem(int languageId, int sortOrder, String name, String from) {
        this.languageId = languageId;
        this.sortOrder = sortOrder;
        this.languageName = name;
        this.origin = from;
    }

    public final int getLanguageId() {
        return languageId;
    }

    public final int getSortOrder() {
        return sortOrder;
    }

    public final String getLanguageName() {
        return languageName;
    }

    public final String getOrigin() {
        return origin;
    }
}
