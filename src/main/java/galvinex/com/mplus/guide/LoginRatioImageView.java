/*
 * Image view whose height follows its measured width at a fixed width-to-height ratio, 600:1500 by
 * default. The superclass measures first, then onMeasure rescales only the height. Setters
 * validate a value before storing it, so both ratio parts stay positive and the division never
 * sees zero.
 */
package galvinex.com.mplus.guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class LoginRatioImageView extends AppCompatImageView {

  /**
   * Only the quotient of the two parts matters, so 600:1500 behaves the same as 2:5.
   */
  private int widthRatio = 600;
  private int heightRatio = 1500;

  public LoginRatioImageView(Context context) {
    super(context);
    initAttributes(context, null, 0, 0);
  }

  public LoginRatioImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs, 0, 0);
  }

  public LoginRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs, defStyleAttr, 0);
  }

  private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    if (attrs == null) {
      return;
    }
    // Runs only when inflated with attributes; the defaults are positive, so these checks pass.
    validateRatio(widthRatio);
    validateRatio(heightRatio);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int width = getMeasuredWidth();
    // Dividing as float before multiplying keeps fractions: a width of 300 gives 300 / 600 * 1500
    // = 750 pixels tall.
    int height = Math.round((float) width / widthRatio * heightRatio);
    setMeasuredDimension(width, height);
  }

  public int getWidthRatio() {
    return widthRatio;
  }

  public void setWidthRatio(int widthRatio) {
    validateRatio(widthRatio);
    this.widthRatio = widthRatio;
  }

  public int getHeightRatio() {
    return heightRatio;
  }

  public void setHeightRatio(int heightRatio) {
    validateRatio(heightRatio);
    this.heightRatio = heightRatio;
  }

  private void validateRatio(int ratio) {
    if (ratio <= 0) {
      throw new IllegalArgumentException("ratio > 0");
    }
  }
}
