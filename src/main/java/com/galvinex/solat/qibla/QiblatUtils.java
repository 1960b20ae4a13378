/*
 * Static helpers for the Qibla screen. They compute the bearing from a location to the Kaaba
 * coordinates, and they list, read and switch the selected compass theme in the ActiveAndroid
 * table. Reads fall back to the bundled default theme, which is never stored.
 */
package com.galvinex.solat.qibla;

import android.location.Location;
import android.util.Log;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.ArrayList;
import java.util.List;

public class QiblatUtils {

  /**
   * Degrees. calculateQiblaDirection repeats these values as literals rather than reading the
   * fields.
   */
  public static double KAABA_LATITUDE = 21.42667;
  public static double KAABA_LONGITUDE = 39.82611;

  private static double toRadians(double degree) {
    return degree * Math.PI / 180.0;
  }

  private static double toDegrees(double radian) {
    return radian * 180.0 / Math.PI;
  }

  /**
   * Initial great-circle bearing atan2(sin Δλ·cos φk, cos φ·sin φk − sin φ·cos φk·cos Δλ) in
   * degrees from true north, in the range −180 to 180. A null location gives 0. For example, a
   * point due south of the Kaaba on the same longitude gives x = 0 and y > 0, so the bearing is 0.
   */
  public static double calculateQiblaDirection(Location location) {
    if (location == null) return 0;

    double latitude = location.getLatitude();
    double longtitude = location.getLongitude();

    double x = Math.cos(toRadians(21.42667)) * Math.sin(toRadians(39.82611 - longtitude));
    double y = (Math.cos(toRadians(latitude)) * Math.sin(toRadians(21.42667)))
        - (Math.sin(toRadians(latitude)) * Math.cos(toRadians(21.42667)) * Math.cos(toRadians(39.82611 - longtitude)));

    double degreeB = toDegrees(Math.atan2(x, y));
    Log.d("QiblatUtils", "caculateDirection: " + degreeB);
    return degreeB;
  }

  /**
   * The default is inserted at index 0, so the list always has at least one entry and the default
   * is first.
   */
  public static List<QiblatTheme> getThemeList() {
    List<QiblatTheme> themeList =
        new Select().from(QiblatTheme.class).execute();
    if (themeList == null) {
      themeList = new ArrayList<>();
    }

    QiblatTheme defaultTheme = QiblatTheme.createDefault();
    themeList.add(0, defaultTheme);

    return themeList;
  }

  /**
   * Rows without an id, such as the default, are skipped. Choosing the default therefore only
   * clears the old row's flag, and getSelectedTheme then falls back to the default.
   */
  public static void setSelectedTheme(QiblatTheme newSelected, QiblatTheme oldSelected) {
    if (newSelected.getAAId() != null) {
      new Update(QiblatTheme.class).set("selected = 1").where("Id = ?", newSelected.getAAId()).execute();
    }

    if (oldSelected.getAAId() != null) {
      new Update(QiblatTheme.class).set("selected = 0").where("Id = ?", oldSelected.getAAId()).execute();
    }
  }

  /**
   * Takes the first row flagged selected. With none flagged, it builds a new default.
   */
  public static QiblatTheme getSelectedTheme() {
    QiblatTheme theme = new Select().from(QiblatTheme.class)
        .where("selected = 1").executeSingle();

    if (theme == null) {
      theme = QiblatTheme.createDefault();
    }
    return theme;
  }
}
