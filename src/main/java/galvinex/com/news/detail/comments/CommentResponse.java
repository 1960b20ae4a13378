/*
 * Carries the parsed CommentData payload of a comment request on top of the fields shared through
 * BaseResponse.
 */
package galvinex.com.news.detail.comments;

import galvinex.com.news.base.BaseResponse;

public final class CommentResponse extends BaseResponse {

    private CommentData data;

    public final CommentData getData() {
        return this.data;
    }

    public final void setData(CommentData func) {
        this.data = func;
    }

}
