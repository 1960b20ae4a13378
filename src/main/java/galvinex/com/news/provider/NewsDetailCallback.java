/*
 * Receives a loaded news detail on success, or a failure signal without details.
 */
package galvinex.com.news.provider;

import galvinex.com.news.entity.NewsDetailInfo;

public interface NewsDetailCallback {
	
	void onSuccess(NewsDetailInfo newsDetail);
	
	void onFailure();
}
