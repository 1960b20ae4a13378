/*
 * Posts the stored theme date to the "prayer/qiblat" API path through the application's request
 * queue. QiblatThemeResponseHandler then saves the returned themes and the new date, so the
 * following call sends that newer date.
 */
package com.galvinex.solat.qibla;

import com.galvinex.solat.common.ServerUrls;
import com.galvinex.solat.storage.GeneralStorage;

import common.network.ApiClient;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.HttpRequest;

import unnamed.RemoteCallbacks;

public final class QiblatThemeUpdater extends ApiClient {

  public final void fetchQiblatThemes() {
    GeneralStorage storage = new GeneralStorage(DefaultApplication.getInstance());
    String url = ServerUrls.apiUrl + "prayer/qiblat";
    // The body is a one-field JSON object. For a stored date of 0 it is {"lastModifiedDate":0}.
    String request = "{\"lastModifiedDate\":" + storage.getLastModifiedDateQiblat() + "}";
    RemoteCallbacks.ResponseListener<String> listener = new QiblatThemeResponseHandler<>(storage);

    HttpRequest httpRequest = new HttpRequest(url, request, listener);
    DefaultApplication.getInstance().addToRequestQueue(httpRequest);
  }

}
