package unnamed;

/**
 * A screen whose texts follow the reading language. BottomMenuFactory offers the language entry
 * (LanguageMenuItem) only for fragments that implement this.
 */
public interface LanguageAware {

    /** Redraws the texts in the language with the given index (GeneralStorage.getLang). */
    void applyLang(int lang);

    /**
     * Called by the language menu after the new index is stored in GeneralStorage and a
     * LanguageChangeEvent was posted.
     */
    default void setLanguage(int lang) {
        applyLang(lang);
    }
}
