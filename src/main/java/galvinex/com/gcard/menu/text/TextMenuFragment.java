/*
 * Works through the card fragment returned by getGCardFragment. It adds stickers to that
 * fragment's StickerView, listens to its selection changes and opens the colour and font menus
 * with showMenu. The chosen colour and font come back through callbacks into applyColor and
 * applyFont, which change whichever TextSticker the sticker field holds at that moment. The color
 * field is shared state: it goes to the colour picker and to each new sticker, and is taken from a
 * sticker found at start-up. Both selection listeners are added in onViewCreated and removed in
 * onDestroyView.
 */
package galvinex.com.gcard.menu.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import galvinex.com.gcard.GreetingCardFragment;
import galvinex.com.gcard.R;
import galvinex.com.gcard.menu.BaseMenuFragment;

import java.util.HashMap;

import sticker.StickerView;
import sticker.Sticker;
import sticker.TextSticker;

/**
 * Menu for card text. It creates a new TextSticker when opened without one and sends colour and font choices
 * to the current TextSticker.
 */
public final class TextMenuFragment extends BaseMenuFragment {

    public static final Factory Factory = new Factory();

    /**
     * Starts black and keeps the last chosen colour even when no sticker is held, so the next
     * added sticker uses it.
     */
    private int color = Color.BLACK;

    /**
     * The sticker that colour and font choices go to; it may be null, and each read checks for
     * that.
     */
    private TextSticker sticker;

    private HashMap<Integer, View> viewCache;

    /**
     * Both listeners are kept in fields so onDestroyView can remove the same instances.
     */
    private StickerView.OnSelectionChangedListener selectionListener;

    private StickerView.OnSelectionChangedListener fontSelectionListener;

    public final void setSticker(TextSticker sticker) {
        this.sticker = sticker;
    }

    public final int getColor() {
        return color;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater != null ? inflater.inflate(R.layout.fragment_menu_text, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, a sticker set earlier through setSticker is kept.
        if (getArguments() != null) {
            // Looks the sticker up by the "id" argument, with -1 when it is absent, and casts
            // whatever getStickerAt returns to TextSticker.
            sticker = (TextSticker) getGCardFragment().getStickerAt(getArguments().getInt("id", -1));
        }
        // A found sticker supplies the menu's colour; with none, the menu starts by adding an
        // empty sticker in the current colour.
        if (sticker != null) {
            color = sticker.getTextColor();
        } else {
            addSticker();
        }
        // Track the selected sticker while it is a text sticker
        selectionListener = new StickerView.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(Sticker selected) {
                // A cleared selection drops the reference. Selecting an item that is not a TextSticker
                // leaves the previous reference in place.
                if (selected == null) {
                    TextMenuFragment.this.setSticker(null);
                }
                if (selected instanceof TextSticker) {
                    TextMenuFragment.this.setSticker((TextSticker) selected);
                }
            }
        };
        getGCardFragment().getStickerView().addOnSelectionChangedListener(selectionListener);
        ((ImageView) findCachedViewById(R.id.btn_color)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at the menu's current colour and sends only user drags to
                // applyColor; the start and stop of a drag are ignored.
                TextColorFragment fragment = TextColorFragment.Factory.newInstance(TextMenuFragment.this.getColor(),
                        new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
                    @Override
                    public void onColorChanged(SeekBar seekbar, int color, boolean fromUser) {
                        TextMenuFragment.this.applyColor(color);
                    }

                    @Override
                    public void onColorChangeStart(SeekBar seekbar) {
                    }

                    @Override
                    public void onColorChangeStop(SeekBar seekbar) {
                    }
                });
                // Re-reads the selected text sticker just before the picker opens, so colour
                // choices go to what is selected now rather than to the sticker found at start-up.
                TextMenuFragment.this.setSticker(TextMenuFragment.this.getGCardFragment().getStickerView().getCurrentTextSticker());
                TextMenuFragment.this.getGCardFragment().showMenu(fragment);
            }
        });
        // Reopen the font menu for the newly selected sticker
        fontSelectionListener = new StickerView.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(Sticker selected) {
                // Acts only while the font menu is the primary menu, rebuilding it so its size
                // reflects the newly selected sticker.
                if (TextMenuFragment.this.getGCardFragment().getPrimaryMenu() instanceof TextFontFragment) {
                    TextMenuFragment.this.showFontMenu();
                }
            }
        };
        getGCardFragment().getStickerView().addOnSelectionChangedListener(fontSelectionListener);
        ((ImageView) findCachedViewById(R.id.btn_font)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextMenuFragment.this.setSticker(TextMenuFragment.this.getGCardFragment().getStickerView().getCurrentTextSticker());
                TextMenuFragment.this.showFontMenu();
            }
        });
        ((ImageView) findCachedViewById(R.id.btn_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextMenuFragment.this.addSticker();
            }
        });
    }

    /**
     * Passes the held sticker's current scale as the text size, or null when no sticker is held,
     * and routes the picked font path to applyFont.
     */
    public final void showFontMenu() {
        TextSticker current = sticker;
        Float textSize = current != null ? Float.valueOf(current.getCurrentScale()) : null;
        TextFontFragment fragment = TextFontFragment.Companion.newInstance(new TextFontFragment.FontListener() {
            @Override
            public void onFontSelected(String path) {
                TextMenuFragment.this.applyFont(path);
            }
        }, textSize);
        getGCardFragment().showMenu(fragment);
    }

    /**
     * Stores the colour first so it survives when no sticker is held. A held sticker gets the
     * colour and then resizeText, and invalidateStickers runs on every path.
     */
    public final void applyColor(int color) {
        this.color = color;
        TextSticker current = sticker;
        if (current != null) {
            current.setTextColor(this.color);
        }
        TextSticker updated = sticker;
        if (updated != null) {
            updated.resizeText();
        }
        getGCardFragment().invalidateStickers();
    }

    /**
     * The path "default" selects Typeface.DEFAULT; any other value is loaded as a font file with
     * Typeface.createFromFile. resizeText and invalidateStickers then follow as in applyColor.
     */
    public final void applyFont(String path) {
        if ("default".equals(path)) {
            TextSticker current = sticker;
            if (current != null) {
                current.setTypeface(Typeface.DEFAULT);
            }
        } else {
            TextSticker current = sticker;
            if (current != null) {
                current.setTypeface(Typeface.createFromFile(path));
            }
        }
        TextSticker updated = sticker;
        if (updated != null) {
            updated.resizeText();
        }
        getGCardFragment().invalidateStickers();
    }

    /**
     * Replaces the held reference with the new sticker, so later colour and font choices go to it.
     * Each call, including each press of the add button, adds one more sticker, which starts with
     * empty text in the current colour.
     */
    public final void addSticker() {
        sticker = new TextSticker(getContext(), null);
        sticker.setText("");
        sticker.setTextColor(color);
        sticker.resizeText();
        GreetingCardFragment cardFragment = getGCardFragment();
        cardFragment.getStickerView().addSticker(sticker);
    }

    @Override
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        // Removes both listeners before the view goes away, so the sticker view stops calling into
        // this menu after it closes, for example to reopen the font menu.
        StickerView stickerView = getGCardFragment().getStickerView();
        stickerView.removeOnSelectionChangedListener(selectionListener);
        stickerView.removeOnSelectionChangedListener(fontSelectionListener);
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    public TextMenuFragment() {
        super();
    }

    public static final class Factory {

        /**
         * The id is read back in onViewCreated to look up an existing sticker.
         */
        public final TextMenuFragment newInstance(int id) {
            TextMenuFragment fragment = new TextMenuFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            fragment.setArguments(bundle);
            return fragment;
        }

        private Factory() {
            super();
        }
    }
}
