/*
 * Shows one doa, prayer or Quran item from a list, with audio playback, adjustable text size and a
 * translation that depends on the language. onCreate reads the item list and the language and
 * loads the Arabic font. onCreateView picks the item at index, records it as last read, binds it
 * to a BaseQuranItemHolder and fills the title, Arabic, romaji and translation views. applyLang
 * and onScroll2 then update the translation text and the text sizes, so both need the views from
 * onCreateView. Subclasses supply the chapter title and new pages through the two abstract
 * methods.
 */
package com.galvinex.solat.common.doa;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvinex.solat.Analytics;
import com.galvinex.solat.R;
import com.galvinex.solat.common.entity.Favouritable;
import com.galvinex.solat.common.fragment.BaseHeadControlFragment;
import com.galvinex.solat.common.quran.BaseQuranItemHolder;
import com.galvinex.solat.doa.entity.DoaItem;
import com.galvinex.solat.playable.AudioPlayer;
import com.galvinex.solat.quran.entity.QuranItem;
import com.galvinex.solat.quran.entity.QuranTranslation;
import com.galvinex.solat.quran.entity.TranslationList;
import com.galvinex.solat.storage.GeneralStorage;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import galvinex.com.common.AppInfo;
import unnamed.LanguageAware;
import unnamed.QuranDao;
import unnamed.QuranRequests;
import unnamed.RemoteCallbacks;

public abstract class BaseDoaDetailFragment extends BaseHeadControlFragment
    implements LanguageAware {
  private List<IDoaItem> items;
  private IDoaItem currentItem;
  private AudioPlayer player;
  private Typeface arabicTypeface;

  protected TextView titleText;
  protected TextView arabicText;
  protected TextView romajiText;
  protected TextView translationText;

  protected int lang;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Each fragment instance gets one player, and onDestroyView releases it.
    player = new AudioPlayer(getContext());

    Bundle arguments = getArguments();
    // If the font asset cannot be loaded, the error is only printed and the Arabic text keeps the
    // default typeface.
    try {
      arabicTypeface = Typeface.createFromAsset(getContext().getAssets(), "arabic.ttf");
    } catch (Exception e) {
      e.printStackTrace();
    }

    // onCreateView indexes into this list with index, so a missing "extra_data" list or an
    // out-of-range index fails there.
    items = (List<IDoaItem>) arguments.getSerializable("extra_data");

    lang = storage.getLang();
  }

  protected boolean isRomajiVisible() {
    return !"id".equals(AppInfo.getLanguage());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_doa_detail, container, false);
    this.currentItem = items.get(index);

    // Any type other than TYPE_DOA, including Quran items, is stored as the last read prayer.
    if (currentItem.getType() == Favouritable.TYPE_DOA) {
      storage.setLastReadDoa(currentItem.getTitle(lang));
    } else {
      storage.setLastReadPrayer(currentItem.getTitle(lang));
    }

    // A play tap on a doa item toggles the fragment's shared player with that item's mp3 URL.
    final BaseQuranItemHolder holder = new BaseQuranItemHolder(root) {
      @Override protected void onDoaItemPlay(DoaItem item) {
        super.onDoaItemPlay(item);
        player.togglePlayback(item.mp3Url());
      }
    };

    holder.setShareContainer(root);
    holder.bind(currentItem);
    root.findViewById(R.id.base_quran_item_view).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        holder.toggleButtons();
      }
    });

    String chapter = chapterTitle(currentItem);
    // The chapter title is reported with the "DoaRead" event and also shown as the header.
    Analytics.reportWithDetails(getContext(), "DoaRead", "chapter", chapter);

    titleText = (TextView) root.findViewById(R.id.quran_head_title);
    titleText.setText(chapter);

    arabicText = (TextView) root.findViewById(R.id.base_quran_item_arabic_tv);
    if (arabicTypeface != null) {
      arabicText.setTypeface(arabicTypeface);
    }

    translationText = (TextView) root.findViewById(R.id.base_quran_item_translation_tv);

    romajiText = (TextView) root.findViewById(R.id.base_quran_item_romaji_tv);
    arabicText.setText(currentItem.getArabic());
    romajiText.setText(currentItem.getRomaji());

    // Romaji is hidden only when the app language is "id".
    if (isRomajiVisible()) {
      romajiText.setVisibility(View.VISIBLE);
    } else {
      romajiText.setVisibility(View.GONE);
    }

    // These calls run last because both write into the text views found above; onScroll2 applies
    // the stored text size scale.
    applyLang(storage.getLang());
    onScroll2(storage.getTextSizeChange());

    return attachToSwipeBack(root);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    if (player != null) {
      player.release();
    }
  }

  /**
   * The bundle is ignored, and each new page comes from the subclass's createDetailFragment.
   */
  @Override protected SupportFragment newFragment(Bundle bundle) {
    return createDetailFragment();
  }

  protected abstract String chapterTitle(IDoaItem item);

  protected abstract BaseDoaDetailFragment createDetailFragment();

  /**
   * Each size is the scale times the resource integer, in dip: with a scale of 1.5 and a resource
   * value of 20, the text becomes 30 dip.
   */
  @Override public void onScroll2(float scale) {
    Resources resources = getResources();
    arabicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
        scale * resources.getInteger(R.integer.text_size_arabic));
    romajiText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
        scale * resources.getInteger(R.integer.text_size_romaji));
    translationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
        scale * resources.getInteger(R.integer.text_size_englis));
  }

  @Override protected List<?> getItems() {
    return items;
  }

  @Override public int getMenuResId() {
    return R.menu.base_menu;
  }

  /**
   * lang indexes GeneralStorage.LanguageList.languageCodes. A Quran item takes its translation
   * from local storage, or, when none is stored, from the server, and the callback sets the text
   * later. Other items switch language themselves and return their translation directly.
   */
  @Override public void applyLang(int lang) {
    if (currentItem instanceof QuranItem) {
      QuranItem quranItem = (QuranItem) currentItem;
      String langCode = GeneralStorage.LanguageList.languageCodes[lang];
      if (loadTranslation(quranItem, langCode)) {
        translationText.setText(quranItem.translateText);
      }
    } else {
      currentItem.setLang(lang);
      translationText.setText(currentItem.getTranslate());
    }
  }

  /**
   * Returns true if the translation is already stored locally; otherwise requests it
   * from the server and returns false.
   */
  private boolean loadTranslation(final QuranItem item, final String lang) {
    QuranDao dao = new QuranDao();

    QuranTranslation translation = dao.getTranslation(item, lang);

    if (translation == null) {
      QuranRequests requests = new QuranRequests();
      // The request asks for one translation at item.index using the stored language string. The
      // reply is used only when it holds exactly one entry; otherwise the item and the view stay
      // unchanged.
      requests.fetchTranslations(storage.getLangString(), item.index, 1,
          new RemoteCallbacks.ResponseListener<TranslationList>() {
            @Override public void onResponse(TranslationList response) {
              dismissProgressDialog();
              if (response == null || response.contents == null || response.contents.size() != 1) {
                return;
              }

              QuranTranslation tl = response.contents.get(0);
              // The fetched record is tagged with the requested code and saved, so the next
              // getTranslation for this item and code finds it locally.
              tl.lang = lang;
              tl.save();

              item.translateText = tl.translateText;
              item.shareUrl = tl.shareUrl;

              translationText.setText(item.translateText);
            }
          });
      return false;
    } else {
      item.translateText = translation.translateText;
      item.shareUrl = translation.shareUrl;
      return true;
    }
  }
}
