/*
 * Paged collection news result holding the items, a hasNext flag and a lastTime value.
 */
package galvinex.com.news.collection;

import galvinex.com.news.base.BaseResponse;
import galvinex.com.news.collection.v2.CollectionNewsItem;

import java.util.List;

public class CollectionNewsResponse extends BaseResponse {
    public List<CollectionNewsItem> data;
    public boolean hasNext;
    public long lastTime;
}
