/*
 * Database row for one compass theme: the image URLs for the dial base and the pointer, plus a
 * selected flag. Identity rests on baseUrl alone, since equals and hashCode both use it, and the
 * column is declared unique.
 */
package com.galvinex.solat.qibla;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galvinex.solat.R;

@com.activeandroid.annotation.Table(name = "QiblatTheme")
public class QiblatTheme extends Model {

  @Column(name = "baseUrl", unique = true)
  public String baseUrl = "";

  @Column(name = "pointerUrl")
  public String pointerUrl;

  @Column(name = "selected")
  public boolean selected;

  public static QiblatTheme createDefault() {
    QiblatTheme theme = new QiblatTheme();

    theme.baseUrl = "drawable://" + R.drawable.qiblat_base_default;
    theme.pointerUrl = "drawable://" + R.drawable.qiblat_pointer_default;

    return theme;
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null
            && obj instanceof QiblatTheme
            && ((QiblatTheme)obj).baseUrl.equals(baseUrl);
  }

  @Override
  public int hashCode() {
    return baseUrl.hashCode();
  }
}
