/*
 * Handles the theme endpoint's reply. It stores the "lastModifiedDate" it carries, then saves one
 * QiblatTheme row for each object in "contents". Any JSON or save exception is caught and printed,
 * and rows saved before the failure are kept.
 */
package com.galvinex.solat.qibla;

import com.galvinex.solat.storage.GeneralStorage;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RemoteCallbacks;

final class QiblatThemeResponseHandler<T> implements RemoteCallbacks.ResponseListener<String> {
  final GeneralStorage storage;

  QiblatThemeResponseHandler(GeneralStorage storage) {
    this.storage = storage;
  }

  @Override
  public void onResponse(String response) {
    try {
      JSONObject jsonResponse = new JSONObject(response);
      // The date is written before contents is read. A later failure in the loop still leaves the
      // new date in storage.
      storage.setLastModifiedDateQiblat(jsonResponse.getLong("lastModifiedDate"));

      JSONArray contents = jsonResponse.getJSONArray("contents");
      int index = 0;
      while (index < contents.length()) {
        JSONObject qiblat = contents.getJSONObject(index++);

        QiblatTheme theme = new QiblatTheme();
        // The JSON keys use "URL" in capitals, while the fields do not.
        theme.baseUrl = qiblat.getString("baseURL");
        theme.pointerUrl = qiblat.getString("pointerURL");
        theme.save();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
