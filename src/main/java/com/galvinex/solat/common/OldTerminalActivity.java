/*
 * Hosts one detail screen chosen by intent extras. onCreate inflates the terminal layout, makes
 * the status bar transparent or translucent depending on the Android version, and sets the title
 * bar text from "extra_title". It then reads a data list, an item index, a fragment type and a
 * chapter index from the intent and starts the matching fragment in the placeholder whose id y_
 * returns. close finishes the activity.
 */
package com.galvinex.solat.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.common.quran.QuranDetailFragment;
import com.galvinex.solat.doa.DoaDetailContainerFragment;
import com.galvinex.solat.juz.JuzFragment;
import com.galvinex.solat.popular.PopularFragment;
import com.galvinex.solat.prayer.PrayerDetailFragment;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

public class OldTerminalActivity extends SupportActivity {

  private TextView titleView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_terminal);

    // From Lollipop the layout extends under a transparent status bar, and on KitKat the
    // translucent status flag is set on the window attributes. On older versions, where neither
    // branch applies, the status spacer view base_title_status is hidden.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Window window = getWindow();
      WindowManager.LayoutParams winParams = window.getAttributes();
      final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      winParams.flags |= bits;
    } else {
      findViewById(R.id.base_title_status).setVisibility(View.GONE);
    }

    Intent intent = getIntent();

    titleView = (TextView) findViewById(R.id.title_bar_title);
    String title = intent.getStringExtra("extra_title");
    // Without the extra, the title view keeps the text from its layout.
    if (title != null) {
      titleView.setText(title);
    }

    // The list is null when the caller passes no "extra_data", and both indexes default to 0; the
    // key "extra_chater" is read as it stands, and only the Quran case uses it.
    List dataList = (List) intent.getSerializableExtra("extra_data");
    int fragmentIndex = intent.getIntExtra("extra_index", 0);

    int fragmentTypeIndex = intent.getIntExtra("extra_fragment", 0);
    int chapterIndex = intent.getIntExtra("extra_chater", 0);
    // The cases are 1 for doa, 2 for Quran, 3 for popular, 4 for prayer and 5 for juz. Any other value, including
    // the default 0, leaves the placeholder empty.
    switch (fragmentTypeIndex) {
      case 1:
        start(DoaDetailContainerFragment.Factory.newInstance(dataList, fragmentIndex));
        break;
      case 2:
        start(QuranDetailFragment.newInstance(dataList, fragmentIndex, chapterIndex));
        break;
      case 3:
        start(new PopularFragment());
        break;
      case 4:
        start(PrayerDetailFragment.newInstance(dataList, fragmentIndex));
        break;
      case 5:
        start(JuzFragment.newInstance());
        break;
      default:
        break;
    }
  }

  /**
   * Returns the id of the placeholder view that the fragments started below are placed into.
   */
  @Override protected int y_() {
    return R.id.terminal_place_holder;
  }

  /**
   * Ignores the view it is given and finishes the activity.
   */
  public void close(View v) {
    finish();
  }
}
