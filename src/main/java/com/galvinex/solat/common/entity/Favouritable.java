/*
 * Base model for items that can be ticked, favourited and annotated, stored as ActiveAndroid
 * columns. Equality rests on the model id together with the TYPE_ constant that getType returns.
 */
package com.galvinex.solat.common.entity;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public abstract class Favouritable extends Model {
  public static final int TYPE_QURAN = 1;
  public static final int TYPE_PRAYER = 2;
  public static final int TYPE_DOA = 3;
  public static final int TYPE_JUZ = 4;

  public abstract int getType();

  public abstract String getTitle(int lang);


  @Column(name = "tick")
  public boolean tick;

  @Column(name = "favourite")
  public boolean favourite;

  @Column(name = "note")
  public String note;

  /**
   * New objects start unticked and not favourite, with an empty note rather than null.
   */
  public Favouritable() {
    tick = false;
    favourite = false;
    note = "";
  }

  /**
   * Two objects are equal when their ids match and their getType values agree; when this object's
   * mId is null, it equals only itself. Debug logs are written on each path.
   */
  @Override public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj != null) {
      if (obj instanceof Favouritable) {
        if (mId != null) {
          Log.d("Favourite", "" + mId + ", " + ((Favouritable) obj).mId);
          Log.d("Favourite", "equals: " + mId.equals(((Favouritable) obj).mId));
          return mId.equals(((Favouritable) obj).mId) && getType() == ((Favouritable) obj).getType();
        } else {
          Log.d("Favourite", "mId is null");
        }
      } else {
        Log.d("Favourite", "obj is not favouritable");
      }
    } else {
      Log.d("Favourite", "obj is null");
    }
    return false;
  }

  @Override public int hashCode() {
    // The id is parsed from its string form: an id of 42 gives 42, while a null id or one beyond
    // int range throws and yields -1.
    try {
      return Integer.parseInt("" + mId);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return -1;
  }
}
