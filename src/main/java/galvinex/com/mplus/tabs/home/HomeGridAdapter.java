package galvinex.com.mplus.tabs.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import galvinex.com.mplus.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Grid adapter for the home items, laid out in four columns. Slide-in and fade-in are both off
 * when constructed.
 */
public class HomeGridAdapter extends BaseAdapter {

    private final int animationDuration = 300;
    private final int staggerDelay = 50;
    private final int columnCount = 4;
    private int horizontalOffset;
    private boolean slideInEnabled;
    private boolean fadeInEnabled;
    private ArrayList<HomeItem> items;
    private Context context;

    public HomeGridAdapter(Context context) {
        this.context = context;
        items = new ArrayList<HomeItem>();
        slideInEnabled = false;
        fadeInEnabled = false;
    }

    /**
     * Replaces the contents but does not notify the grid; the caller must call
     * notifyDataSetChanged.
     */
    public void setItems(Collection<HomeItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        // items is set in the constructor, so the null branch never triggers from this class.
        int size = items == null ? 0 : items.size();
        System.out.println("getCount:" + size);
        return size;
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item across setItems.
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters defined in the cell's
     * layout to the View at index, which can be overriden by the setLayoutParams(LayoutParams)
     * method.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view we want.
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to.
     * @return A View corresponding to the data at the specified position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // A null parent means the layout_ params on the item's root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_grid_large, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.home_grid_icon);
            holder.label = (TextView) convertView.findViewById(R.id.home_grid_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled views may still carry an animation from their previous position.
        if (convertView.getAnimation() != null) {
            convertView.clearAnimation();
        }

        HomeItem item = getItemAt(position);
        // icon and title are resource ids.
        holder.icon.setImageResource(item.icon);
        holder.label.setText(item.title);

        // If both flags are set, the fade-in replaces the slide-in, because startAnimation
        // replaces the current animation.
        if (slideInEnabled) {
            animateSlideIn(convertView, position);
        }
        if (fadeInEnabled) {
            animateFadeIn(convertView, position);
        }
        return convertView;
    }

    private void animateSlideIn(View view, int position) {
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(3f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(animationDuration);
        animationSet.setInterpolator(decelerateInterpolator);
        // Each position starts 50 ms after the one before, so position 5 waits 250 ms.
        animationSet.setStartOffset(position * staggerDelay);

        // Example: position 6 gives column 2 and row 1, so translateX = -2 × width +
        // horizontalOffset and translateY = 4 - 1 = 3 view heights.
        int columnPosition = position % columnCount;
        int rowPosition = position / columnCount;

        // getWidth is 0 before layout, which leaves only horizontalOffset.
        int translateX = (-view.getWidth() * columnPosition) + horizontalOffset;
        int translateY = columnCount - rowPosition;

        // Moves from the view's place to the offset while fading out. fillAfter keeps that end
        // state.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, translateX,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, translateY);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        view.startAnimation(animationSet);
    }

    private void animateFadeIn(View view, int position) {
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(animationDuration);
        animationSet.setInterpolator(decelerateInterpolator);
        animationSet.setStartOffset(position * staggerDelay);


        int columnPosition = position % columnCount;
        int rowPosition = position / columnCount;

        int translateX = (-view.getWidth() * columnPosition) + horizontalOffset;
        int translateY = columnCount - rowPosition;

        // Starts at the offset and moves back into place while fading in, which is the reverse of
        // animateSlideIn.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, translateX,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, translateY,
                Animation.RELATIVE_TO_SELF, 0);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        view.startAnimation(animationSet);
    }


    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public HomeItem getItemAt(int position) {
        return items.get(position);
    }

    class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
