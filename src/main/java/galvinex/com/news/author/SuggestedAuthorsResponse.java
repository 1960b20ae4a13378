/*
 * BaseResponse carrying an AuthorData payload, which holds an author list and a UserPref.
 */
package galvinex.com.news.author;

import galvinex.com.news.base.BaseResponse;

public final class SuggestedAuthorsResponse extends BaseResponse {

    private AuthorData data;

    public final AuthorData getData() {
        return this.data;
    }

    public final void setData(AuthorData data) {
        this.data = data;
    }
}
