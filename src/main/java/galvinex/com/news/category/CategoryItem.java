/*
 * Persists a news category to the TCategory table through ActiveAndroid. The id, language, name
 * and url are fixed at construction, and the selected and needUpdate flags can change. update and
 * markAsNeedUpdate each write one column with an SQL UPDATE keyed on CId instead of saving the
 * whole model. Every row with that id is changed, and every other column is left as stored.
 */
package galvinex.com.news.category;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Update;

import java.io.Serializable;

@Table(name = "TCategory")
public final class CategoryItem extends Model implements Serializable {
  /**
   * CompanionHelper has no members, so this instance carries no behaviour.
   */
  public static final CategoryItem.CompanionHelper Companion = new CategoryItem.CompanionHelper();
  @Column(name = "CId")
  private final String id;
  @Column(name = "CLang")
  private final String lang;
  @Column(name = "CName")
  private final String name;
  @Column(name = "CUrl")
  private final String url;
  @Column(name = "CSelected")
  private boolean selected;
  @Column(name = "CNeedUpdate")
  private boolean needUpdate;

  public final String getId() {
    return this.id;
  }

  public final String getLang() {
    return this.lang;
  }

  public final String getName() {
    return this.name;
  }

  public final String getUrl() {
    return this.url;
  }

  public final boolean getSelected() {
    return this.selected;
  }

  public final void setSelected(boolean selected) {
    this.selected = selected;
  }

  public final boolean getNeedUpdate() {
    return this.needUpdate;
  }

  public final void setNeedUpdate(boolean needUpdate) {
    this.needUpdate = needUpdate;
  }

  /**
   * The no-argument constructor fills all four strings with empty strings.
   */
  public CategoryItem() {
    this("", "", "", "");
  }

  public CategoryItem(String id, String lang, String name, String url) {
    super();
    this.id = id;
    this.lang = lang;
    this.name = name;
    this.url = url;
  }

  /**
   * Writes only CSelected, as 1 or 0, taken from the in-memory flag.
   */
  public final void update() {
    (new Update(CategoryItem.class)).set("CSelected = ?", new Object[]{Integer.valueOf((int)(this.selected ? 1 : 0))}).where("CId = ?", new Object[]{this.id}).execute();
  }

  /**
   * Writes the argument rather than the field, so the in-memory needUpdate is not changed by this
   * call.
   */
  public final void markAsNeedUpdate(boolean needUpdate) {
    (new Update(CategoryItem.class)).set("CNeedUpdate = ?", new Object[]{Integer.valueOf((int)(needUpdate ? 1 : 0))}).where("CId = ?", new Object[]{this.id}).execute();
  }

  public static final class CompanionHelper {
    private CompanionHelper() {
    }
  }
}
