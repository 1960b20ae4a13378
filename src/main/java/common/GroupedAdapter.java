/*
 * Flattens groups into one RecyclerView position sequence, while subclasses supply the group and
 * child counts and create and bind the holders. getItemCount totals the rows, and locateItem maps
 * a flat position back to a group index and child index. getItemViewType and onBindViewHolder both
 * use that mapping: a child index of -1 means view type 0 with group binding, anything else means
 * type 1 with child binding. onCreateViewHolder picks the factory from that type. Each lookup
 * walks the groups linearly, so its cost grows with the group count.
 */
package common;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

// 分组列表的 Adapter：每个组条目后面紧跟它的子条目
public abstract class GroupedAdapter extends RecyclerView.Adapter {
    @Override
    public int getItemViewType(int position) {
        int[] loc = locateItem(position);
        boolean isGroup = loc[1] < 0;
        Log.d("GrouprViewAdapter", "getItemViewType: " + position + ", " + (isGroup ? 0 : 1));
        return isGroup ? 0 : 1;
    }

    protected abstract int getChildCount(int position);
    protected abstract int getGroupCount();

    // 子条目的 ViewHolder 创建与绑定
    protected abstract RecyclerView.ViewHolder createChildViewHolder(final ViewGroup parent);
    protected abstract void bindChildViewHolder(final RecyclerView.ViewHolder holder, final int subGroup, final int position);

    // 组条目的 ViewHolder 创建与绑定
    protected abstract RecyclerView.ViewHolder createGroupViewHolder(final ViewGroup parent);
    protected abstract void bindGroupViewHolder(final RecyclerView.ViewHolder holder, final int group);

    // 返回 {组序号, 组内子条目序号}；组条目本身的子条目序号为 -1
    public int[] locateItem(int position) {
        int subGroup = 0;
        int index = position;
        int count;
        // Precondition: 0 <= position < getItemCount(). The loop never compares subGroup with getGroupCount.
        while (true) {
            // With child counts {2, 1}: position 0 gives (0,-1), position 2 gives (0,1), position
            // 3 gives (1,-1) and position 4 gives (1,0).
            if (index <= 0)
            {
                count = -1;
                break;
            }
            // This decrement takes up the group's own row before its child count is compared with
            // what is left.
            index--;
            int childCount = getChildCount(subGroup);
            if (childCount > index)
            {
                count = index;
                break;
            }
            // Skips this group's children and moves to the next group with the remaining offset.
            index -= childCount;
            subGroup++;
        }
        Log.d("GrouprViewAdapter", "findLocation: " + index + ":" + subGroup + ", " + count);
        return new int[]{subGroup, count};
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1)
        {
            return createChildViewHolder(parent);
        }
        return createGroupViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
    {
        int[] locate = locateItem(position);
        if (locate[1] < 0)
        {
            bindGroupViewHolder(viewHolder, locate[0]);
        }
        else
        {
            bindChildViewHolder(viewHolder, locate[0], locate[1]);
        }
    }

    @Override
    public int getItemCount()
    {
        int count = getGroupCount();
        // Starts at the group count because each group takes one row of its own; counts {2, 1}
        // give 2 + 2 + 1 = 5.
        int total = count;
        int i = 0;
        int childCount;
        for (; i < count; i++)
        {
            childCount = getChildCount(i);
            total = childCount + total;
        }
        Log.d("GrouprViewAdapter", "getItemCount: " + total);
        return total;
    }
}
