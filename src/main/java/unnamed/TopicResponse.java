package unnamed;

import galvinex.com.common.BaseResponse;

/**
 * Reply of the topic ("zt/get") request made by NewsApiClient.getTopics; callers read only the
 * common status and msg.
 */
public class TopicResponse extends BaseResponse {
}
