/*
 * Response wrapper whose data field holds the list payload as NewsResponseData.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.base.BaseResponse;

public class NewsListResponse extends BaseResponse {
    public NewsResponseData data;
}
