/*
 * Immutable pair of a title and a detail, one selectable reason in the report post list.
 */
package galvinex.com.news.detail.impl.community;

public final class ReportOption {
    private final String title;
    private final String detail;

    public final String getTitle() {
        return this.title;
    }

    public final String getDetail() {
        return this.detail;
    }

    public ReportOption(String title, String detail) {
        this.title = title;
        this.detail = detail;
    }
}
