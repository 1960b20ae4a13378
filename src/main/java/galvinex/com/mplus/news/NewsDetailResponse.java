/*
 * Response wrapper that adds a NewsDetailInfo payload in data to the base response.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.base.BaseResponse;
import galvinex.com.news.entity.NewsDetailInfo;

public class NewsDetailResponse extends BaseResponse {
    public NewsDetailInfo data;
}
