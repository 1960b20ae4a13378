package galvinex.com.news.detail.comments;

/**
 * Paging bounds of one page of comments, as the comment list response sends them: the create
 * times of its first and last comment, and whether older ("more") or newer ("previous")
 * comments remain to be fetched. Unset fields are 0 and false.
 */
public final class Operator {
    private long start;
    private long end;
    private boolean more;
    private boolean previous;

    public Operator() {
    }

    public Operator(long start, long end, boolean more, boolean previous) {
        this.start = start;
        this.end = end;
        this.more = more;
        this.previous = previous;
    }

    public final long getStart() {
        return this.start;
    }

    public final void setStart(long start) {
        this.start = start;
    }

    public final long getEnd() {
        return this.end;
    }

    public final void setEnd(long end) {
        this.end = end;
    }

    public final boolean getMore() {
        return this.more;
    }

    public final void setMore(boolean more) {
        this.more = more;
    }

    public final boolean getPrevious() {
        return this.previous;
    }

    public final void setPrevious(boolean previous) {
        this.previous = previous;
    }
}
