/*
 * Sends the ids of the given categories to the server's interest-update endpoint and reads every
 * stored category from the local ActiveAndroid table. The result of the update reaches the caller
 * through the supplied listener or error callback. Nothing here changes the local rows.
 */
package galvinex.com.news.category;

import com.activeandroid.query.Select;

import common.network.ApiClient;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.JsonRequest;

import galvinex.com.news.base.BaseResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RemoteCallbacks;

import com.galvinex.solat.common.ServerUrls;

public final class CategoryRequest extends ApiClient {
  public final void updateInterests(List<CategoryItem> list, final RemoteCallbacks.ResponseListener<BaseResponse> listener, RemoteCallbacks.ErrorCallback errorListener) {
    try {
      String url = ServerUrls.baseUrl + "stats/user-interest/update";
      JSONObject params = getParams();
      // Only the ids are sent, in list order. An empty list sends an empty interests array.
      JSONArray interests = new JSONArray();
      for (CategoryItem item : list) {
        interests.put(item.getId());
      }
      params.put("interests", interests);
      JsonRequest<BaseResponse> request = new JsonRequest<>(url, BaseResponse.class, params.toString(), listener, errorListener);
      // The request is handed to the application instance, and its response is delivered to
      // listener or errorListener.
      DefaultApplication.getInstance().onEvent(request);
    } catch (Throwable thrown) {
      // Any failure, such as a JSONException from put, is rethrown as it is, without wrapping.
      throw sneakyThrow(thrown);
    }
  }

  public final List<CategoryItem> loadCategories() {
    // Returns every stored row, with no filter or ordering.
    List<CategoryItem> categories = (new Select()).from(CategoryItem.class).execute();
    return categories;
  }

  // Rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable propagates; the declared
    // return type lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
