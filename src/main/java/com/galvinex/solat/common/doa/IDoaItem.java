/*
 * Abstract contract for the items shown by BaseDoaDetailFragment: Arabic, romaji and translated
 * text, audio and share URLs, a favourite type and a selectable language.
 */
package com.galvinex.solat.common.doa;

import com.galvinex.solat.common.entity.Favouritable;

public abstract class IDoaItem extends Favouritable {
  public abstract int getIndex();

  public abstract String mp3Url();

  public abstract String getShareUrl();

  @Override
  public abstract int getType();

  public abstract void setLang(int lang);

  public abstract String getArabic();

  public abstract String getRomaji();

  public abstract String getTranslate();
}
