/*
 * Serializable daily verse, with chapter and verse numbers, translation and Arabic text.
 */
package galvinex.com.news.entity.v2;

import java.io.Serializable;

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
public class DailyVerse implements Serializable {
    public int chapter;
    public int verse;
    public String trans;
    public String arabic;
}
