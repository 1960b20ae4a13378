/*
 * Lists the seven tajweed rules the matchers report, each with a display name and a hex colour
 * string; IKHFA and IKHFASYAFAWI share a colour.
 */
package unnamed;

public enum TajweedRule {
    GHUNNA("Ghunna", "#FF5722"),
    IKHFASYAFAWI("Ikhfasyafawi", "#2ECC71"),
    IKHFA("Ikhfa", "#2ECC71"),
    IQLAB("Iqlab", "#03A9F4"),
    IDGHAMBIGUNAH("Idghambigunah", "#E91E63"),
    IDGHAMBILAGUNAH("Idghambilagunah", "#F44336"),
    QALQALAH("Qalqalah", "#363b90");

    public final String displayName;
    public final String colorHex;

    TajweedRule(String displayName, String colorHex) {
        this.displayName = displayName;
        this.colorHex = colorHex;
    }
}
