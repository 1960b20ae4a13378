/*
 * Search keyword stored as an ActiveAndroid row with unique text and a creation time. Saving
 * always goes through saveWithTimestamp, which stamps the current time before delegating to the
 * model's save. Equality compares only the keyword text, so lists treat two objects with the same
 * text as one.
 */
package galvinex.com.mplus.search;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import kotlin.jvm.internal.Intrinsics;

@Table(name = "tKeyword")
public final class Keyword extends Model {
  @Column(name = "cKeyword", unique = true)
  private String keyword = "";

  @Column(name = "cTime")
  private long createTime;

  /**
   * Has no column annotation, so the model does not store it with the row.
   */
  private boolean popular;

  public Keyword() {
  }

  @Override
  public Long save() {
    return saveWithTimestamp();
  }

  public Keyword(String input) {
    this();
    keyword = input;
  }

  public final String getKeyword() {
    return keyword;
  }

  public final void setKeyword(String keyword) {
    Intrinsics.checkParameterIsNotNull(keyword, "<set-?>");
    this.keyword = keyword;
  }

  public final long getCreateTime() {
    return createTime;
  }

  public final void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public final boolean getPopular() {
    return popular;
  }

  public final void setPopular(boolean popular) {
    this.popular = popular;
  }

  public long saveWithTimestamp() {
    createTime = System.currentTimeMillis();
    // Calls the model's save directly, because calling save() here would loop back into this
    // method.
    Long id = Keyword.super.save();
    Intrinsics.checkExpressionValueIsNotNull(id, "super.save()");
    return id;
  }

  @Override
  public boolean equals(Object other) {
    return (other instanceof Keyword) && Intrinsics.areEqual((Object) ((Keyword) other).keyword, (Object) keyword);
  }
}
