/*
 * Holds the server base URLs as mutable static fields, and baseUrl selects the main API by
 * default.
 */
package com.galvinex.solat.common;

public class ServerUrls {
  public static String mainApiUrl = "https://apis.prayer-service.example/";
  public static String indonesiaApiUrl = "https://apis-id.prayer-service.example/";
  public static String testApiUrl = "https://apis-test.prayer-service.example/";
  public static String apiUrl = "https://api.prayer-service.example/";

  public static String cmsUrl = "https://cmspoint.prayer-service.example/";
  /** Google Maps web services (geocoding) and Mapbox (place search). */
  public static String googleMapsUrl = "https://maps.googleapis.com/";
  public static String mapboxUrl = "https://api.mapbox.com/";

  public static String baseUrl = mainApiUrl;
  /**
   * Built once at class load from baseUrl, which must be declared above it, so reassigning baseUrl
   * later does not change this value.
   */
  public static String commentApiUrl = ServerUrls.baseUrl + "comment/api/";
}
