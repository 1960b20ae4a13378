/*
 * Supplies a bottom-menu entry that opens a verse picker for the current chapter. createView
 * inflates the entry and remembers the fragment; a click shows the picker and dismisses the popup.
 * The picker has one row per verse of the chapter returned by VerseSelector.getCurrentChapter, and
 * tapping a row passes its zero-based position to selectVerse and closes the dialog. The fragment
 * given to createView must implement VerseSelector, because it is cast when the entry is clicked.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.common.quran.QuranVerse;

public class VerseMenuItem implements MenuComponent {

    /**
     * Set by createView; showVerseChooser reads it, so a click can only work after createView has
     * run.
     */
    private Fragment fragment;

    @Override
    public View createView(Fragment fragment, ViewGroup parent, final PopupWindow popupWindow) {
        this.fragment = fragment;

        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_bottom_menu, parent, false);
        ((ImageView) view.findViewById(R.id.item_bottom_menu_icon)).setImageResource(R.drawable.ic_verse_new);
        ((TextView) view.findViewById(R.id.item_bottom_menu_label)).setText(R.string.sentence);
        
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showVerseChooser();
                // The dialog is built from the fragment's context, so closing the popup afterwards
                // leaves the dialog open.
                popupWindow.dismiss();
            }
        });

        return view;
    }

    private void showVerseChooser() {
        // A fragment that does not implement VerseSelector fails here with ClassCastException.
        final VerseSelector selector = ((VerseSelector) fragment);
        final QuranVerse chapter = selector.getCurrentChapter();
        final int chapterNumber = chapter.getChapter();

        // Inflated without a parent because the dialog takes it as its content view.
        ListView listView = (ListView) LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_simple_verse, null);
        listView.setAdapter(new BaseAdapter() {
            @Override public int getCount() {
                // One row per verse, so positions run from 0 to the total minus 1.
                return chapter.getTotalVerse();
            }

            @Override public Object getItem(int position) {
                // The row's item is simply its position.
                return position;
            }

            @Override public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Rows are reused when convertView is given; the layout's root must be a
                    // TextView because of the cast below.
                    convertView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.simple_verse_item, parent, false);
                }

                TextView textView = (TextView) convertView;
                // Shows a 1-based verse number, e.g. position 0 in chapter 2 formats the string
                // with 2 and 1.
                String verseName = convertView.getContext().getString(R.string.verse, chapterNumber, position + 1);
                textView.setText(verseName);

                return convertView;
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(fragment.getContext())
                .setView(listView)
                .create();
        dialog.show();

        // Attached after show, which is fine because taps can only arrive later.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the zero-based position, not the displayed verse number.
                selector.selectVerse(position);
                dialog.dismiss();
            }
        });
    }
}
