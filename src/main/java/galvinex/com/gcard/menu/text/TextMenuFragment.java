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
import sticker.d;
import sticker.g;

/**
 * Menu for card text. It creates a new g when opened without one and sends colour and font choices
 * to the current g.
 */
public final class TextMenuFragment extends BaseMenuFragment {

    public static final Factory Factory = new Factory();

    private int color = Color.BLACK;

    private g sticker;

    private HashMap<Integer, View> viewCache;

    public final void setSticker(g sticker) {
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
        if (getArguments() != null) {
            // Looks the sticker up by the "id" argument, with -1 when it is absent, and casts
            // whatever findStickerById returns to g.
            sticker = (g) getCardFragment().findStickerById(getArguments().getInt("id", -1));
        }
        // An existing sticker supplies the starting colour. Without one, a fresh sticker is added,
        // so the field is non-null once this step finishes.
        if (sticker != null) {
            color = sticker.b();
        } else {
            addSticker();
        }
        // Track the selected sticker while it is a text sticker
        getCardFragment().getStickerView().a(new StickerView.c() {
            @Override
            public void a(d selected) {
                // A cleared selection drops the reference. Selecting an item that is not a g
                // leaves the previous reference in place.
                if (selected == null) {
                    TextMenuFragment.this.setSticker(null);
                }
                if (selected instanceof g) {
                    TextMenuFragment.this.setSticker((g) selected);
                }
            }
        });
        ((ImageView) findCachedViewById(R.id.btn_color)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the last applied colour, and every change goes through
                // applyColor.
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
                // Refreshes the target from the sticker view just before the picker opens, so
                // colour changes go to whatever it returns at click time.
                TextMenuFragment.this.setSticker(TextMenuFragment.this.getCardFragment().getStickerView().e());
                TextMenuFragment.this.getCardFragment().showMenu(fragment);
            }
        });
        // Reopen the font menu for the newly selected sticker
        getCardFragment().getStickerView().a(new StickerView.c() {
            @Override
            public void a(d selected) {
                // Rebuilds the font menu only when it is already the open menu, so a selection
                // change never opens it by itself.
                if (TextMenuFragment.this.getCardFragment().getCurrentMenu() instanceof TextFontFragment) {
                    TextMenuFragment.this.showFontMenu();
                }
            }
        });
        ((ImageView) findCachedViewById(R.id.btn_font)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextMenuFragment.this.setSticker(TextMenuFragment.this.getCardFragment().getStickerView().e());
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
     * Passes the sticker's l() value, or null when there is no sticker, into the font menu.
     */
    public final void showFontMenu() {
        g current = sticker;
        Float textSize = current != null ? Float.valueOf(current.l()) : null;
        TextFontFragment fragment = TextFontFragment.Factory.newInstance(new TextFontFragment.OnFontSelectedListener() {
            @Override
            public void onFontSelected(String path) {
                TextMenuFragment.this.applyFont(path);
            }
        }, textSize);
        getCardFragment().showMenu(fragment);
    }

    /**
     * The colour is stored even with no sticker, so the next added sticker and the next picker use
     * it. The card is refreshed in either case.
     */
    public final void applyColor(int color) {
        this.color = color;
        g current = sticker;
        if (current != null) {
            current.b(this.color);
        }
        g updated = sticker;
        if (updated != null) {
            updated.d();
        }
        getCardFragment().refresh();
    }

    public final void applyFont(String path) {
        // "default" is reserved for the system default typeface. Any other value is treated as a
        // file path, and Typeface.createFromFile throws when the file can't be read as a font.
        if ("default".equals(path)) {
            g current = sticker;
            if (current != null) {
                current.a(Typeface.DEFAULT);
            }
        } else {
            g current = sticker;
            if (current != null) {
                current.a(Typeface.createFromFile(path));
            }
        }
        g updated = sticker;
        if (updated != null) {
            updated.d();
        }
        getCardFragment().refresh();
    }

    /**
     * Replaces the field with a new empty sticker in the current colour before handing it to the
     * card, so later colour and font edits apply to it.
     */
    public final void addSticker() {
        sticker = new g(getContext(), null);
        sticker.a("");
        sticker.b(color);
        sticker.d();
        GreetingCardFragment cardFragment = getCardFragment();
        cardFragment.addSticker(sticker);
    }

    /**
     * Per-view id cache like the one in the colour menu. It is cleared in onDestroyView.
     */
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
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    public TextMenuFragment() {
        super();
    }

    public static final class Factory {

        public final TextMenuFragment newInstance(int id) {
            TextMenuFragment fragment = new TextMenuFragment();
            Bundle bundle = new Bundle();
            // Read back in onViewCreated with -1 as the fallback.
            bundle.putInt("id", id);
            fragment.setArguments(bundle);
            return fragment;
        }

        private Factory() {
            super();
        }
    }
}
