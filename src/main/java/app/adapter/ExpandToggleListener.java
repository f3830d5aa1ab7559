/*
 * Handles clicks on a ProductAdapter group header and collapses or expands that group. The state
 * lives in group.children: null means expanded, with the products in adapter.items. A list means
 * collapsed, holding the products that were taken out. Collapsing moves the consecutive viewType 1
 * rows below the header into children. Expanding puts them back in order and nulls children. Each
 * toggle swaps the arrow icon, saves the collapsed flag keyed by group.lastModified through
 * CategoryDao (colorMode 0) or LocationDao (any other value), and reports the change to
 * itemListener.onGroupToggled, whose first argument is true for the category case.
 */
package app.adapter;

import android.view.View;

import app.data.CategoryDao;
import app.data.LocationDao;

import com.lantevio.bestbefore.R;

import java.util.ArrayList;

public class ExpandToggleListener implements View.OnClickListener {
    public final ProductAdapter adapter;
    public final ProductAdapter.ProductItem group;
    public final ProductAdapter.HeaderViewHolder headerHolder;
    public final int darkTheme;

    @Override
    public void onClick(View v) {
        if (group.children == null) {
            //Collapse

            //Save product in a list
            group.children = new ArrayList<ProductAdapter.ProductItem>();
            // The header is looked up by its current index because other groups toggling shift
            // positions. If the header is missing, index is -1 and the scan starts at 0.
            int index = adapter.items.indexOf(headerHolder.headerItem);
            int i = index + 1;
            //Remove products below
            int count = 0;
            // Each remove at i shifts the next row into i, so i never advances. The scan stops at
            // the first non-product row or at the end of the list. For example, with a header at
            // 3, products at 4, 5 and 6 and a header at 7, three removals happen at 4, count is 3
            // and the range (4,3) is reported.
            while (adapter.items.size() > i && adapter.items.get(i).viewType == 1) {
                group.children.add(adapter.items.remove(i));
                count++;
            }
            adapter.notifyItemRangeRemoved(index + 1, count);

            // darkTheme 0 selects white icons and any other value selects black. The expand-more
            // arrow marks a collapsed group.
            if (darkTheme == 0) {
                headerHolder.toggleIcon.setImageResource(R.drawable.ic_expand_more_white);
            } else {
                headerHolder.toggleIcon.setImageResource(R.drawable.ic_expand_more_black);
            }
            //Update in databse the personalization of group
            if (adapter.colorMode == 0) {
                CategoryDao categoryDao = new CategoryDao(adapter.context);
                categoryDao.open();
                // 1 stores the group as collapsed, so the state is kept across reloads.
                categoryDao.updateCollapsed(group.lastModified, 1);
                if (adapter.itemListener != null) {
                    adapter.itemListener.onGroupToggled(true, group.lastModified, true);
                }
            } else {
                LocationDao locationDao = new LocationDao(adapter.context);
                locationDao.openWritable();
                locationDao.updateCollapsed(group.lastModified, 1);
                if (adapter.itemListener != null) {
                    adapter.itemListener.onGroupToggled(false, group.lastModified, true);
                }
            }

        } else {
            //expand
            int index = adapter.items.indexOf(headerHolder.headerItem);
            // Reinserts the children in their saved order right after the header. For example,
            // with index 3 and three children, they go to 4, 5 and 6, j ends at 7 and the range
            // (4,3) is reported.
            int j = index + 1;
            for (ProductAdapter.ProductItem p : group.children) {
                adapter.items.add(j, p);
                j++;
            }
            adapter.notifyItemRangeInserted(index + 1, j - index - 1);

            if (darkTheme == 0) {
                headerHolder.toggleIcon.setImageResource(R.drawable.ic_expand_less_white);
            } else {
                headerHolder.toggleIcon.setImageResource(R.drawable.ic_expand_less_black);
            }

            // Null marks the group as expanded again, so the next click collapses it.
            group.children = null;
            //Update in databse the personalization of group
            if (adapter.colorMode == 0) {
                CategoryDao categoryDao = new CategoryDao(adapter.context);
                categoryDao.open();
                // 0 stores the group as expanded.
                categoryDao.updateCollapsed(group.lastModified, 0);
                if (adapter.itemListener != null) {
                    adapter.itemListener.onGroupToggled(true, group.lastModified, false);
                }
            } else {
                LocationDao locationDao = new LocationDao(adapter.context);
                locationDao.openWritable();
                locationDao.updateCollapsed(group.lastModified, 0);
                if (adapter.itemListener != null) {
                    adapter.itemListener.onGroupToggled(false, group.lastModified, false);
                }
            }
        }
    }

    public ExpandToggleListener(ProductAdapter adapter, ProductAdapter.ProductItem group, ProductAdapter.HeaderViewHolder headerHolder, int darkTheme) {
        this.adapter = adapter;
        this.group = group;
        this.headerHolder = headerHolder;
        this.darkTheme = darkTheme;
    }
}
