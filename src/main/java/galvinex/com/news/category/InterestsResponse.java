package galvinex.com.news.category;

import galvinex.com.news.base.BaseResponse;

/**
 * A response whose data holds an InterestsData payload, which stays null until setData is called.
 */
public final class InterestsResponse extends BaseResponse {
  private InterestsData data;

  public final InterestsData getData() {
    return this.data;
  }

  public final void setData(InterestsData data) {
    this.data = data;
  }
}
