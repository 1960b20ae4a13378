/*
 * Response wrapper carrying a list of keywords in addition to the base response fields.
 */
package galvinex.com.mplus.search;

import galvinex.com.news.base.BaseResponse;

import java.util.List;

public final class KeywordsResponse extends BaseResponse {
  private List<Keyword> data;

  public final List<Keyword> getData() {
    return data;
  }

  public final void setData(List<Keyword> data) {
    this.data = data;
  }
}
