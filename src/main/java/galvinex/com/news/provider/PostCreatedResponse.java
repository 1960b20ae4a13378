/*
 * Server response for creating a post: the shared base response plus the created news item as its
 * payload.
 */
package galvinex.com.news.provider;

import galvinex.com.news.base.BaseResponse;
import galvinex.com.news.entity.v2.NewsItem;

public final class PostCreatedResponse extends BaseResponse {

    private NewsItem data;

    public final NewsItem getData() {
        return data;
    }

    public final void setData(NewsItem data) {
        this.data = data;
    }
}
