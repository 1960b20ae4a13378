/*
 * Item contract whose props value BaseListFragment passes to loadData as the paging key.
 */
package galvinex.com.common.fragment;

import unnamed.ListItem;

public interface PropsHolder<T> extends ListItem {
	T getProps();
}
