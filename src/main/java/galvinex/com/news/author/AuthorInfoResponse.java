/*
 * BaseResponse whose payload is a single author, read and written through getData and setData.
 */
package galvinex.com.news.author;

import galvinex.com.news.base.BaseResponse;
import galvinex.com.news.detail.comments.AbstractUser;

public final class AuthorInfoResponse extends BaseResponse {
    public final AbstractUser getData() {
        return data;
    }

    public final void setData(AbstractUser data) {
        this.data = data;
    }

    private AbstractUser data;
}
