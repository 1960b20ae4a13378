/*
 * Keeps list paging state behind the SessionProvider interface. isLoggedIn returns hasMore, which
 * is true until setHasMore changes it, and isVerified returns loadingEnabled, which nothing here
 * changes from true. The token getter and setter hold a cursor string that starts empty.
 */
package galvinex.com.news.list;

import galvinex.com.news.provider.SessionProvider;

public final class PagingState implements SessionProvider {
  private boolean hasMore = true;

  public final void setHasMore(boolean hasMore) {
    this.hasMore = hasMore;
  }

  private boolean loadingEnabled = true;
  private String cursor = "";

  @Override
  public boolean isLoggedIn() {
    return hasMore;
  }

  @Override
  public boolean isVerified() {
    return loadingEnabled;
  }

  @Override
  public String getToken() {
    return cursor;
  }

  @Override
  public void setToken(String p) {
    cursor = p;
  }
}
