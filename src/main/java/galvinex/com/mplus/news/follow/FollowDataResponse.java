/*
 * Response wrapper that adds a follow-state payload to the base response fields.
 */
package galvinex.com.mplus.news.follow;

import galvinex.com.news.base.BaseResponse;

public class FollowDataResponse extends BaseResponse {
  public FollowData data;
}
